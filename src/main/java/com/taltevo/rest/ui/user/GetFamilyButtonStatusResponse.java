/*
 * Read-only state of a button: three text fields (title, button detail, blank detail) and four
 * boxed Byte flags for modify, families, QR code and delete. Because the flags are boxed,
 * comparing one with a primitive byte such as FamilyButtonStatusType.SHOW.getCode() unboxes it and
 * throws NullPointerException when the flag is null.
 */
package com.taltevo.rest.ui.user;

public class GetFamilyButtonStatusResponse {
    private String title;
    private String buttonDetail;
    private String blankDetail;
    private Byte modifyFlag;
    private Byte familiesFlag;
    private Byte qrcodeFlag;
    private Byte deleteFlag;

    public String getTitle() {
        return title;
    }

    public String getButtonDetail() {
        return buttonDetail;
    }

    public String getBlankDetail() {
        return blankDetail;
    }

    public Byte getModifyFlag() {
        return modifyFlag;
    }

    public Byte getFamiliesFlag() {
        return familiesFlag;
    }

    public Byte getQrcodeFlag() {
        return qrcodeFlag;
    }

    public Byte getDeleteFlag() {
        return deleteFlag;
    }
}
