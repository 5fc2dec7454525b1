/*
 * Request naming the owner, by id and a type string, whose file catalogs are listed.
 */
package com.taltevo.rest.filemanagement;

public class ListFileCatalogsCommand {
    private Long ownerId;
    private String ownerType;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }
}
