/*
 * Holds one lock device's scan and key data (address, name, signal strength, key, validity window,
 * ids, versions and permission bytes) for device lists. Equality and hash code depend only on
 * deviceAddress, so two instances with the same address count as one device in sets and list
 * lookups. compareTo sorts by deviceType ascending and, within the same type, by deviceRssi
 * descending, so the strongest signal comes first.
 */
package com.taltevo.android.plugin.accesscontrol.model;

public class LockDevice implements Comparable<LockDevice>{
    private String displayName;
    private String deviceAddress;
    private String btName;
    /**
     * Signal strength; within the same deviceType a higher value sorts earlier, for example -40
     * before -70.
     */
    private int deviceRssi;
    private String deviceKey;
    private long startTimeMills;
    private long endTimeMills;
    private long doorId;
    private long authId;
    private long keyId;
    private byte keyType;
    private boolean isOpening;
    private String newVersion;
    private String lockVersion;
    private byte upgradePermissions;
    private boolean isConnectNet;

    /**
     * Byte constants 1 to 8; when one of them is used as deviceType, a smaller code sorts earlier
     * in compareTo.
     */
    public static final byte TYPE_HAVE_PERMISSIONS_NO_ACTIVED = 1;

    public static final byte TYPE_KEY_FOREVER = 2;

    public static final byte TYPE_KEY_TEMPORARY = 3;

    public static final byte TYPE_HAVE_PERMISSIONS_NO_KEY = 4;

    public static final byte TYPE_UNKOWN_PERMISSIONS_ACTIVE = 5;

    public static final byte TYPE_UNKOWN_PERMISSIONS_NO_ACTIVE = 6;

    public static final byte TYPE_NO_PERMISSIONS_NO_KEY = 7;

    public static final byte TYPE_NO_PERMISSIONS_NO_ACTIVE = 8;
    private byte deviceType;
    private byte role;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBtName() {
        return btName;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public boolean isConnectNet() {
        return isConnectNet;
    }

    public byte getRole() {
        return role;
    }

    public void setRole(byte role) {
        this.role = role;
    }

    public byte getUpgradePermissions() {
        return upgradePermissions;
    }

    public void setUpgradePermissions(byte upgradePermissions) {
        this.upgradePermissions = upgradePermissions;
    }

    public String getLockVersion() {
        return lockVersion;
    }

    public void setLockVersion(String lockVersion) {
        this.lockVersion = lockVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setConnectNet(boolean connectNet) {
        isConnectNet = connectNet;
    }

    public boolean isOpening() {
        return isOpening;
    }

    public void setOpening(boolean opening) {
        isOpening = opening;
    }

    public byte getKeyType() {
        return keyType;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public long getStartTimeMills() {
        return startTimeMills;
    }

    public void setStartTimeMills(long startTimeMills) {
        this.startTimeMills = startTimeMills;
    }

    public long getEndTimeMills() {
        return endTimeMills;
    }

    public void setEndTimeMills(long endTimeMills) {
        this.endTimeMills = endTimeMills;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }

    public void setDeviceRssi(int deviceRssi) {
        this.deviceRssi = deviceRssi;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public long getDoorId() {
        return doorId;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public long getAuthId() {
        return authId;
    }

    public void setAuthId(long authId) {
        this.authId = authId;
    }

    public long getKeyId() {
        return keyId;
    }

    public void setKeyId(long keyId) {
        this.keyId = keyId;
    }

    /**
     * For LockDevice arguments only deviceAddress is compared; for null or any other type,
     * instanceof fails and Object.equals returns false, because such an object cannot be this
     * instance.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LockDevice){
            LockDevice lockDevice = (LockDevice)obj;
            return deviceAddress.equals(lockDevice.getDeviceAddress());
        }
        return super.equals(obj);

    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal devices share a hash; a null
        // address hashes to 0.
        return deviceAddress != null ? deviceAddress.hashCode() : 0;
    }

    @Override
    public int compareTo(LockDevice device) {
        int result = 0;
        if(device != null){
            if(deviceType == device.getDeviceType()){
                if(deviceRssi != device.getDeviceRssi()){
                    if(deviceRssi < device.getDeviceRssi())
                        result = 1;
                    else if(deviceRssi > device.getDeviceRssi())
                        result = -1;
                }
            }else{
                if(deviceType < device.getDeviceType())
                    result = -1;
                else if(deviceType > device.getDeviceType())
                    result = 1;
            }

        }
        return result;
    }
}
