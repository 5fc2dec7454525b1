/*
 * Read-only name and value pair whose content type is a plain string; FieldContentType.fromCode
 * can resolve that string, and it returns null for unknown values.
 */
package com.taltevo.rest.user;

public class RequestFieldDTO {
    private String fieldName;
    private String fieldValue;
    private String fieldContentType;

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public String getFieldContentType() {
        return fieldContentType;
    }
}
