/*
 * Carries the outcome of a device call as a success flag plus a description, which is empty on
 * success and holds the error message on failure.
 */
package com.taltevo.android.pos;

public class PosCallResult {

    private boolean isSuc;
    private String desc;

    public static PosCallResult sucResult(){
        return new PosCallResult(true,"");
    }

    public static PosCallResult failResult(String desc){
        return new PosCallResult(false,desc);
    }

    /**
     * Both fields stay mutable through the setters, so a caller can change a result after it is
     * built.
     */
    public PosCallResult(boolean isSuc, String desc){
        this.isSuc = isSuc;
        this.desc = desc;
    }

    public boolean isSuc() {
        return isSuc;
    }

    public void setSuc(boolean suc) {
        isSuc = suc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
