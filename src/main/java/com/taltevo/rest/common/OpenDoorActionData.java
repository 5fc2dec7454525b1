/*
 * Read-only holder of one Long field named vender, with no setter.
 */
package com.taltevo.rest.common;

public class OpenDoorActionData {
    private Long vender;

    public Long getVender() {
        return vender;
    }
}
