/*
 * Request holding the id of the family to join.
 */
package com.taltevo.rest.family;

public class JoinFamilyCommand {
    private Long id;

    public void setId(Long id) {
        this.id = id;
    }
}
