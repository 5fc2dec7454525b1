/*
 * Carries only the id of the service address to delete.
 */
package com.taltevo.rest.address;

public class DeleteServiceAddressCommand {
    private Long id;

    public void setId(Long id) {
        this.id = id;
    }
}
