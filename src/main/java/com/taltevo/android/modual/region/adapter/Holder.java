package com.taltevo.android.modual.region.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * The text of a RegionSectionListAdapter row: a header (tvDisplayName) or a region (tvCityName).
 */
class Holder {
    TextView tvDisplayName;
    TextView tvCityName;

    Holder(View v) {
        tvDisplayName = (TextView) v.findViewById(android.R.id.text1);
        tvCityName = tvDisplayName;
    }
}
