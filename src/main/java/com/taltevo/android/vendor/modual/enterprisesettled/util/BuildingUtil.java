/*
 * Stores three free-text names (lease project, building, apartment) through LocalPreferences and
 * reads them back, one key per name. Each getter passes an empty string as the fallback value.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.util;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;

public class BuildingUtil {
    /**
     * Each key is shared by its save/get pair, so renaming one leaves values already written under
     * the old key unreachable.
     */
    private static final String BUILDING_NAME_PREF_NAME = "buildingName";
    private static final String APARTMENT_NAME_PREF_NAME = "apartmentName";
    private static final String LEASE_PROJECT_NAME_PREF_NAME = "leaseProjectName";

    public static void saveLeaseProjectName(Context context, String name) {
        LocalPreferences.saveString(context, LEASE_PROJECT_NAME_PREF_NAME, name);
    }

    public static void saveBuildingName(Context context, String name) {
        LocalPreferences.saveString(context, BUILDING_NAME_PREF_NAME, name);
    }

    public static void saveApartmentName(Context context, String name) {
        LocalPreferences.saveString(context, APARTMENT_NAME_PREF_NAME, name);
    }

    public static String getLeaseProjectName(Context context) {
        return LocalPreferences.getString(context, LEASE_PROJECT_NAME_PREF_NAME, "");
    }

    public static String getBuildingName(Context context) {
        return LocalPreferences.getString(context, BUILDING_NAME_PREF_NAME, "");
    }

    public static String getApartmentName(Context context) {
        return LocalPreferences.getString(context, APARTMENT_NAME_PREF_NAME, "");
    }
}
