/*
 * Write-only request holder for a current VersionDTO plus locale and realm strings.
 */
package com.taltevo.rest.version;

public class VersionRequestCommand {
    private VersionDTO currentVersion;
    private String locale;
    private String realm;

    /**
     * Stores the given reference itself, not a copy.
     */
    public void setCurrentVersion(VersionDTO currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }
}
