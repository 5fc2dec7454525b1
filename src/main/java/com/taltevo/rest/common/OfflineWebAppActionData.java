/*
 * Read-only entry url and realm string, filled only reflectively since no setters exist.
 */
package com.taltevo.rest.common;

public class OfflineWebAppActionData {
    private String entryUrl;
    private String realm;

    public String getEntryUrl() {
        return entryUrl;
    }

    public String getRealm() {
        return realm;
    }
}
