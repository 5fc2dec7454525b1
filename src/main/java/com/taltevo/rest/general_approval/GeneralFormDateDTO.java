/*
 * Carries a date field's type string through a getter; GeneralFormDateType.fromCode resolves it
 * when it is DATE, DATETIME or TIME.
 */
package com.taltevo.rest.general_approval;

public class GeneralFormDateDTO {
    private String type;

    public String getType() {
        return type;
    }
}
