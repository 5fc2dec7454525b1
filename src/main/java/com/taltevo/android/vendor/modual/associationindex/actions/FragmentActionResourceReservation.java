/*
 * Builds the resource reservation default page fragment from rental action data parsed out of the
 * JSON string.
 */
package com.taltevo.android.vendor.modual.associationindex.actions;

import android.support.v4.app.Fragment;

import com.taltevo.android.vendor.modual.resourcereservation.fragment.ResourceDefaultPageFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.RentalActionData;
import com.google.gson.JsonSyntaxException;

public class FragmentActionResourceReservation extends FragmentActionBase {

    public FragmentActionResourceReservation(String actionName, byte actionType, String actionData) {
        super(actionName, actionType, actionData);
    }

    @Override
    public Fragment newInstance(boolean delayInit) {
        RentalActionData actionData = null;
        // Malformed JSON is caught and turned into null, so the fragment is still created and
        // receives null data.
        try {
            actionData = GsonHelper.fromJson(this.actionData, RentalActionData.class);
        } catch (JsonSyntaxException e) {
            actionData = null;
        }

        // delayInit is not read here; either value returns the fragment built directly.
        return ResourceDefaultPageFragment.newInstance(actionData);
    }
}
