/*
 * Carries a single tag name with a plain getter and setter.
 */
package com.taltevo.rest.hotTag;

public class TagDTO {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
