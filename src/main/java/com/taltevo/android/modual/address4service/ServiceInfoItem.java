package com.taltevo.android.modual.address4service;

/**
 * An address row. sourceType: 1 custom service address, 2 company, 3 family; targetId is the id
 * of that address, company or family.
 */
public class ServiceInfoItem implements IServiceAddressItem {
    public String name;
    public String cellphone;
    public String address;
    public int sourceType;
    public long targetId;
    public String addressTag;

    public ServiceInfoItem(String name, String cellphone, String address, int sourceType, long targetId) {
        this.name = name;
        this.cellphone = cellphone;
        this.address = address;
        this.sourceType = sourceType;
        this.targetId = targetId;
    }
}
