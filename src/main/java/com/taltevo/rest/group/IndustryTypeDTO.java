/*
 * Holds a single industry type name, read through its getter.
 */
package com.taltevo.rest.group;

public class IndustryTypeDTO {
    private String name;

    public String getName() {
        return name;
    }
}
