/*
 * Pairs a cached file with its version and renders both as one label; all fields are public and
 * can be changed after construction.
 */
package com.taltevo.android.vendor.main.model;

import com.taltevo.rest.version.VersionDTO;

import java.io.File;

public class OfflineCache {
	public File cacheFile;
	public String cacheName;
	public VersionDTO cacheVersion;

	public OfflineCache(File f, VersionDTO version) {
		this.cacheFile = f;
        // A null file yields an empty name, so toString never builds its buffer from null.
        this.cacheName = (this.cacheFile == null) ? "" : this.cacheFile.getName();
		this.cacheVersion = version;
	}

	@Override
	public String toString() {
        StringBuffer desc = new StringBuffer(this.cacheName);
        // For a file named pack.zip with major 1, minor 2 and revision 3 the label is pack.zip
        // v1.2.3; without a version it is just the name.
        if (this.cacheVersion != null) {
            desc.append(" v")
                .append(this.cacheVersion.getMajor())
                .append(".")
                .append(this.cacheVersion.getMinor())
                .append(".")
                .append(this.cacheVersion.getRevision());
        }
        return desc.toString();
	}
}
