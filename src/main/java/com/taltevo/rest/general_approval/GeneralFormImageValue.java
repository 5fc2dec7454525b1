/*
 * Holds an image field's value as separate lists of url and uri strings, each readable through a
 * getter.
 */
package com.taltevo.rest.general_approval;

import java.util.List;

public class GeneralFormImageValue {
    private List<String> urls;
    private List<String> uris;

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getUris() {
        return uris;
    }
}
