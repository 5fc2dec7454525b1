package com.taltevo.android.vendor.modual.park.model;

/**
 * The parameters of a flow case's current node (its JSON "currNodeParams").
 */
public class NodeParam {
    private String nodeType;

    public String getNodeType() {
        return nodeType;
    }
}
