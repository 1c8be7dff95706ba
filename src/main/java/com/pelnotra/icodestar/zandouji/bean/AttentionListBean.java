/*
 * Wrapper holding a single list of AttentionBean entries under the field named User.
 */
package com.pelnotra.icodestar.zandouji.bean;

import java.util.List;

public class AttentionListBean {
    private List<AttentionBean> User;

    public List<AttentionBean> getUser() {
        return User;
    }

    public void setUser(List<AttentionBean> User) {
        this.User = User;
    }
}
