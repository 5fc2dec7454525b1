/*
 * Holds the metro tile colour resources. NavItem.bgColor indexes this array, so valid indexes run
 * from 0 to 7.
 */
package com.taltevo.android.modual.launchpad;

import com.taltevo.android.R;

public class LaunchPadConstant {
    /** Tile colours of the metro navigator style. */
    public static final int[] BACKGROUND_COLOR_METRO = {
            R.color.launchpad_metro_1, R.color.launchpad_metro_2, R.color.launchpad_metro_3, R.color.launchpad_metro_4,
            R.color.launchpad_metro_5, R.color.launchpad_metro_6, R.color.launchpad_metro_7, R.color.launchpad_metro_8
    };
}
