/*
 * Lists the form field kinds, from text, number, date, drop-box, image, file, subform and contact
 * inputs to leave, business-trip, overtime, going-out and abnormal-punch entries, each coded by a
 * string equal to its own name.
 */
package com.taltevo.rest.general_approval;

public enum GeneralFormFieldType {
    SINGLE_LINE_TEXT("SINGLE_LINE_TEXT"),
    MULTI_LINE_TEXT("MULTI_LINE_TEXT"),
    NUMBER_TEXT("NUMBER_TEXT"),
    INTEGER_TEXT("INTEGER_TEXT"),
    DATE("DATE"),
    DROP_BOX("DROP_BOX"),
    IMAGE("IMAGE"),
    FILE("FILE"),
    SUBFORM("SUBFORM"),
    CONTACT("CONTACT"),
    ASK_FOR_LEAVE("ASK_FOR_LEAVE"),
    BUSINESS_TRIP("BUSINESS_TRIP"),
    OVERTIME("OVERTIME"),
    GO_OUT("GO_OUT"),
    ABNORMAL_PUNCH("ABNORMAL_PUNCH");

    private String code;

    GeneralFormFieldType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the constant whose code equals the argument exactly. Because every code matches the
     * constant name, "IMAGE" returns IMAGE, while null, lowercase or unknown strings return null.
     */
    public static GeneralFormFieldType fromCode(String code) {
        if (code == null) {
            return null;
        }
        for (GeneralFormFieldType v : values()) {
            if (v.code.equals(code)) {
                return v;
            }
        }
        return null;
    }
}
