package com.taltevo.rest;

/**
 * The envelope of every answer of the server:
 * {"errorCode":200,"errorDescription":"...","response":...}.
 * Subclasses add the typed "response" field.
 */
public class RestResponseBase {
    private Integer errorCode;
    private String errorDescription;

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
