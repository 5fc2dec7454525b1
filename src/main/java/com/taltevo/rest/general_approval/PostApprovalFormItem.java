/*
 * One submitted field value: the field name, its value as a single string and the field type
 * string, all set-only. The type is a plain string, so nothing here checks it against
 * GeneralFormFieldType.
 */
package com.taltevo.rest.general_approval;

public class PostApprovalFormItem {
    private String fieldName;
    private String fieldValue;
    private String fieldType;

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
