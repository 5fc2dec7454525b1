package com.taltevo.android.browser;

/**
 * The error code a page gets when locating fails, from the locator's result type.
 */
public class JsLocateErrorCode {

    /** 1: no position could be found (62, e.g. no permission), 2: network error (63, 67), 3: other. */
    public static int generateErrorCode(int locateType) {
        switch (locateType) {
            case 62:
                return 1;
            case 63:
            case 67:
                return 2;
            default:
                return 3;
        }
    }
}
