package com.taltevo.android.modual.launchpad.navigator;

/**
 * How the navigator grid draws its items (from the layout group's style).
 */
public enum NavSupportType {
    DEFAULT, METRO, LIGHT, GALLERY, UNSUPPORT
}
