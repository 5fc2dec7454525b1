/*
 * Holds a selectValue list of strings for a drop-box field, readable through a getter.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class GeneralFormDropBoxDTO {
    private List<String> selectValue;

    public List<String> getSelectValue() {
        return selectValue;
    }
}
