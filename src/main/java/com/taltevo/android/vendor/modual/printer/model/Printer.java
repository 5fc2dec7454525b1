/*
 * Mutable bean for one Bluetooth printer entry whose identity is its MAC address compared without
 * regard to case, so lists and sets treat "aa:bb" and "AA:BB" as one printer.
 */
package com.taltevo.android.vendor.modual.printer.model;

/**
 * A Bluetooth printer in the chooser; two entries are the same printer when their addresses match.
 */
public class Printer {
    private String name;
    private String macAddress;
    private boolean inNew;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isInNew() {
        return inNew;
    }

    public void setInNew(boolean inNew) {
        this.inNew = inNew;
    }

    @Override
    public boolean equals(Object o) {
        // Name and inNew play no part in equality, and an entry whose address is null matches no
        // entry.
        return o instanceof Printer && macAddress != null && macAddress.equalsIgnoreCase(((Printer) o).macAddress);
    }

    @Override
    public int hashCode() {
        // Upper-casing keeps the hash in line with the case-blind equals, so equal entries always
        // hash alike.
        return macAddress == null ? 0 : macAddress.toUpperCase().hashCode();
    }
}
