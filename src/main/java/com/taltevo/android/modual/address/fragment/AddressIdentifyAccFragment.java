package com.taltevo.android.modual.address.fragment;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.modual.report.ReportConstant;

/**
 * Asks for a family membership to be verified: the user states who they are, sent as feedback on
 * that family's address entry (target: the family id).
 */
public class AddressIdentifyAccFragment extends AddressComplaintFragment {

    public static void action(Activity activity, long familyId) {
        launch(activity, AddressIdentifyAccFragment.class, familyId, ReportConstant.FEEDBACK_TYPE_RIGHT,
                R.string.address_identify_title);
    }
}
