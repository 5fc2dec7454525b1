/*
 * Read-only description of one form field: its type code, name, current value, display name,
 * description, extra data, and Byte flags for required and visibility. The fieldType string can be
 * resolved with GeneralFormFieldType.fromCode and the visibleType byte with
 * GeneralFormDataVisibleType.fromCode. Both lookups return null for unmatched values.
 */
package com.taltevo.rest.general_approval;

public class GeneralFormFieldDTO {
    private String fieldType;
    private String fieldName;
    private String fieldValue;
    private Byte requiredFlag;
    private Byte visibleType;
    private String fieldDisplayName;
    private String fieldDesc;
    /**
     * Extra field settings are kept as an opaque string; this class does not parse them.
     */
    private String fieldExtra;

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public Byte getRequiredFlag() {
        return requiredFlag;
    }

    public Byte getVisibleType() {
        return visibleType;
    }

    public String getFieldDisplayName() {
        return fieldDisplayName;
    }

    public String getFieldDesc() {
        return fieldDesc;
    }

    public String getFieldExtra() {
        return fieldExtra;
    }
}
