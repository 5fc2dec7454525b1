package com.android.everhomes.compat.launchpad;

public class InstanceConfig {
    private String itemGroup;
    private String position;

    public String getItemGroup() {
        return itemGroup;
    }

    public String getPosition() {
        return position;
    }
}
