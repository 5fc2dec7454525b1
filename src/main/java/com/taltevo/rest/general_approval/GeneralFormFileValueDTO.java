/*
 * Describes one attached file by its name plus separate uri and url strings, all read-only.
 */
package com.taltevo.rest.general_approval;

public class GeneralFormFileValueDTO {
    private String fileName;
    private String uri;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }
}
