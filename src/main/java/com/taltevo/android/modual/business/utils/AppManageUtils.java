package com.taltevo.android.modual.business.utils;

import android.view.Gravity;

import com.taltevo.android.modual.launchpad.modual.LaunchpadItem;
import com.taltevo.rest.launchpad.ItemDisplayFlag;

public class AppManageUtils {

    /** An app is on the launchpad when its display flag says DISPLAY. */
    public static boolean isAppChecked(LaunchpadItem item) {
        return item != null && item.launchPadItemDTO != null && item.launchPadItemDTO.getDisplayFlag() != null
                && item.launchPadItemDTO.getDisplayFlag().byteValue() == ItemDisplayFlag.DISPLAY.getCode();
    }

    /** Title alignment code of a layout group or category: 1 centre, 2 right, else left. */
    public static int transformTitleGravity(Byte align) {
        if (align != null && align.byteValue() == 1) {
            return Gravity.CENTER;
        }
        if (align != null && align.byteValue() == 2) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }
}
