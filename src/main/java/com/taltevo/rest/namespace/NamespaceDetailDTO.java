/*
 * Describes a namespace by a resource type string, a byte mask flag, a list of MaskDTO entries and
 * a byte auth popup setting, all exposed through getters only.
 */
package com.taltevo.rest.namespace;

import java.util.List;

public class NamespaceDetailDTO {
    private String resourceType;
    private Byte maskFlag;
    private List<MaskDTO> pmMasks;
    private Byte authPopupConfig;

    public String getResourceType() {
        return resourceType;
    }

    public Byte getMaskFlag() {
        return maskFlag;
    }

    public List<MaskDTO> getPmMasks() {
        return pmMasks;
    }

    public Byte getAuthPopupConfig() {
        return authPopupConfig;
    }
}
