/*
 * Plain read-only value class: it has only getters and no setters or constructor, so each field
 * keeps its default (0 for the numbers, null for the string and the lists) unless something
 * outside fills it, such as a JSON parser.
 */
package com.taltevo.android.plugin.accesscontrol.model;

import com.taltevo.rest.aclink.DoorLinglingAuthStoreyInfo;

import java.util.List;

/**
 * The extra JSON of a LINGLING QR key: storeys and keys.
 */
public class QrKeyExtra {
    private long authStorey;
    private int authLevel;
    private String linglingId;
    private List<String> keys;
    private List<Integer> storeyAuthList;
    private List<DoorLinglingAuthStoreyInfo> storeyInfos;

    public long getAuthStorey() {
        return authStorey;
    }

    public int getAuthLevel() {
        return authLevel;
    }

    public String getLinglingId() {
        return linglingId;
    }

    public List<String> getKeys() {
        return keys;
    }

    public List<Integer> getStoreyAuthList() {
        return storeyAuthList;
    }

    public List<DoorLinglingAuthStoreyInfo> getStoreyInfos() {
        return storeyInfos;
    }
}
