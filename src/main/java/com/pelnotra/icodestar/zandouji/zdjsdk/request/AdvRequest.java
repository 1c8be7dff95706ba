/*
 * Carries a single advertisement id as a plain settable value.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.request;

public class AdvRequest {

    private int advId;

    public int getAdvId() {
        return advId;
    }

    public void setAdvId(int advId) {
        this.advId = advId;
    }
    
}
