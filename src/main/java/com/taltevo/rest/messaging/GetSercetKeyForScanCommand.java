/*
 * Carries one argument string, args, stored unchanged by its setter.
 */
package com.taltevo.rest.messaging;

public class GetSercetKeyForScanCommand {
    private String args;

    public void setArgs(String args) {
        this.args = args;
    }
}
