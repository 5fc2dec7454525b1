/*
 * Request holder pairing a Long id with a template type string; both fields are set-only.
 */
package com.taltevo.rest.user;

public class GetRequestInfoCommand {
    private Long id;
    private String templateType;

    public void setId(Long id) {
        this.id = id;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }
}
