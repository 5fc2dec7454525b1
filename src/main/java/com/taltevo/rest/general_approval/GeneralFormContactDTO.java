/*
 * Holds a single nullable Byte unAuthFlag that is exposed through a getter only.
 */
package com.taltevo.rest.general_approval;

public class GeneralFormContactDTO {
    private Byte unAuthFlag;

    public Byte getUnAuthFlag() {
        return unAuthFlag;
    }
}
