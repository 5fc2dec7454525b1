/*
 * Read-only pair of a force-flag byte and a target VersionDTO; the class never assigns either.
 */
package com.taltevo.rest.version;

public class UpgradeInfoResponse {
    private Byte forceFlag;
    private VersionDTO targetVersion;

    public Byte getForceFlag() {
        return forceFlag;
    }

    public VersionDTO getTargetVersion() {
        return targetVersion;
    }
}
