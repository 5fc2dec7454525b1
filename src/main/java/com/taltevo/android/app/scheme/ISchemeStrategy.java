package com.taltevo.android.app.scheme;

public interface ISchemeStrategy {
    /**
     * @return true when the url was handled
     */
    boolean schemeStrategy();
}
