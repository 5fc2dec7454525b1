package com.taltevo.rest;

/**
 * The envelope of every answer of the server:
 * {"errorCode":200,"errorDescription":"...","response":...}.
 * Subclasses add the typed "response" field.
 */
public class RestResponseBase {
    private Integer errorCode;
    private String errorDescription;

    /** A non-null answer whose errorCode is 200 or 0. */
    public static boolean isSuccess(RestResponseBase response) {
        return response != null && response.errorCode != null && (response.errorCode == 200 || response.errorCode == 0);
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
