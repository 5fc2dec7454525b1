/*
 * Names the HTTP methods a script may ask for, each paired with the integer code handed to the
 * request layer.
 */
package com.taltevo.android.browser.ajax;

public enum MethodType {
    get(0),
    post(1),
    put(2),
    delete(3);

    private int method;
    MethodType(int method){
        this.method = method;
    }

    public int getMethod(){
        return method;
    }

    /**
     * Matches by enum name ignoring case, and returns null rather than throwing for an unknown or
     * null code.
     */
    public static MethodType fromCode(String code){
        for (MethodType type: MethodType.values()) {
            if(type.name().equalsIgnoreCase(code)){
                return type;
            }
        }
        return null;
    }
}
