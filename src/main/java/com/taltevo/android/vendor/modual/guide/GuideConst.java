package com.taltevo.android.vendor.modual.guide;

import com.taltevo.rest.namespace.MaskDTO;

import java.util.List;

/**
 * Guide settings of the namespace, set by DataInitialFragment from the namespace detail.
 */
public class GuideConst {
    public static int maskFlag;
    public static List<MaskDTO> pmMasks;
    public static String guideHeadTitle;
}
