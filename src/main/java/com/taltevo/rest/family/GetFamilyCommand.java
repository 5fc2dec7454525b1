/*
 * Request holding the id of the family to fetch.
 */
package com.taltevo.rest.family;

public class GetFamilyCommand {
    private Long id;

    public void setId(Long id) {
        this.id = id;
    }
}
