package com.taltevo.android.app;

import com.taltevo.android.R;

/**
 * Values shared by the screens (BaseFragmentActivity and BaseFragment implement it).
 */
public interface Constant {
    /**
     * Background colours of default avatars, picked by id.
     */
    int[] BACKGROUNDS = {R.color.sdk_color_theme, R.color.sdk_color_orange, R.color.sdk_color_red, R.color.sdk_color_link};
}
