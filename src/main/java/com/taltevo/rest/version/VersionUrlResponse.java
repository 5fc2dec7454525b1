/*
 * Read-only pair of a download URL and an upgrade description string, neither assigned by the
 * class.
 */
package com.taltevo.rest.version;

public class VersionUrlResponse {
    private String downloadUrl;
    private String upgradeDescription;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpgradeDescription() {
        return upgradeDescription;
    }
}
