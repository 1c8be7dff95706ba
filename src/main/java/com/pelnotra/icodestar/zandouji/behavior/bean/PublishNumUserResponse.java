/*
 * Wraps one PublishNumBean under its User field, exposed through getUser and setUser.
 */
package com.pelnotra.icodestar.zandouji.behavior.bean;

public class PublishNumUserResponse {
    private PublishNumBean User;

    public PublishNumBean getUser() {
        return User;
    }

    public void setUser(PublishNumBean user) {
        User = user;
    }
}
