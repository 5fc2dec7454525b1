/*
 * Share request that carries the payload as a String and the kind as a byte code, each set through
 * a setter.
 */
package com.taltevo.rest.share;

public class ShareCommand {
    private String shareData;
    private Byte shareType;

    public void setShareData(String shareData) {
        this.shareData = shareData;
    }

    public void setShareType(Byte shareType) {
        this.shareType = shareType;
    }
}
