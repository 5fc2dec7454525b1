/*
 * A category id and name, read through getters only.
 */
package com.taltevo.rest.category;

public class CategoryDTO {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
