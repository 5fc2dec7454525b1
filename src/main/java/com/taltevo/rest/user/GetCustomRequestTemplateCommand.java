/*
 * Request holder for one template type string, exposed only through a setter.
 */
package com.taltevo.rest.user;

public class GetCustomRequestTemplateCommand {
    private String templateType;

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }
}
