/*
 * A user id with a contractName text, both read-only here; nothing in this class assigns them.
 */
package com.taltevo.rest.remind;

public class SharingPersonDTO {
    private String contractName;
    private Long userId;

    public String getContractName() {
        return contractName;
    }

    public Long getUserId() {
        return userId;
    }
}
