package com.taltevo.android.vendor.modual.servicealliance;

/**
 * The action data of a service alliance entry (launchpad item, route, tab).
 */
public class ServiceAllianceActionData {
    public long type;
    public long parentId;
    public String displayType;
    public String title;
}
