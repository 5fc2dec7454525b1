/*
 * Input for making a QR code: an action type and its data, a description and a logo URI, all
 * stored as set with no checks.
 */
package com.taltevo.rest.qrcode;

public class NewQRCodeCommand {
    private String actionData;
    /**
     * A nullable Byte, so an unset type stays null rather than 0.
     */
    private Byte actionType;
    private String description;
    private String logoUri;

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public void setActionType(Byte actionType) {
        this.actionType = actionType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogoUri(String logoUri) {
        this.logoUri = logoUri;
    }
}
