/*
 * Section header row of the service address list, with a title and a hint, both fixed at
 * construction.
 */
package com.taltevo.android.modual.address4service;

public class ServiceHeaderInfo implements IServiceAddressItem {
    private String title;
    private String hint;

    public ServiceHeaderInfo(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }
}
