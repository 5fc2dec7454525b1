/*
 * Holds two static helpers: a null check that throws NullPointerException or returns its argument,
 * and a fragment add.
 */
package com.taltevo.android.nirvana.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ActivityUtils {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        // Adds and commits in one transaction, with no back-stack entry.
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }
}
