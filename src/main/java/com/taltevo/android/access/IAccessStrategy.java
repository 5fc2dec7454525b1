package com.taltevo.android.access;

public interface IAccessStrategy {
    /**
     * @return true when the user may go on
     */
    boolean accessStrategy();
}
