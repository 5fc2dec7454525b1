/*
 * Pairs a LaunchPadItemDTO with a NavItem derived from it for the navigator grid. wrap reads the
 * item's width, a height/width ratio parsed from the pxw and pxh values in the icon URL, a
 * background palette index, the label, the scale type and the delete and edit flags, using
 * defaults when fields are null. The list form wraps each non-null DTO in order. The static Random
 * is shared by every call that falls back to a random color.
 */
package com.taltevo.android.modual.launchpad.modual;

import com.taltevo.android.R;
import com.taltevo.android.modual.launchpad.LaunchPadConstant;
import com.taltevo.android.modual.launchpad.navigator.NavItem;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.launchpad.DeleteFlagType;
import com.taltevo.rest.launchpad.EditFlagType;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.launchpad.ScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LaunchpadItem {

    public LaunchPadItemDTO launchPadItemDTO;
    public NavItem navItem;
    private static Random mRandom = new Random();

    public static LaunchpadItem wrap(LaunchPadItemDTO launchPadItemDTO) {
        LaunchpadItem launchpadItem = new LaunchpadItem();
        launchpadItem.launchPadItemDTO = launchPadItemDTO;
        // A null scale type becomes ScaleType.NONE's code; the delete and edit flags count as set
        // only when present and equal to the YES code.
        NavItem navItem = new NavItem(
                launchPadItemDTO.getItemWidth(),
                getHeightWidthScale(launchPadItemDTO.getIconUrl()),
                R.mipmap.ic_launcher,
                generateBgColor(launchPadItemDTO),
                launchPadItemDTO.getItemLabel(),
                launchPadItemDTO.getScaleType() == null ? ScaleType.NONE.getCode() : launchPadItemDTO.getScaleType().byteValue(),
                launchPadItemDTO.getDeleteFlag() != null && launchPadItemDTO.getDeleteFlag().byteValue() == DeleteFlagType.YES.getCode(),
                launchPadItemDTO.getEditFlag() != null && launchPadItemDTO.getEditFlag().byteValue() == EditFlagType.YES.getCode()
        );

        launchpadItem.navItem = navItem;
        return launchpadItem;
    }

    public static List<LaunchpadItem> wrap(List<LaunchPadItemDTO> launchPadItemDTOs) {
        List<LaunchpadItem> items = null;
        // A null list gives null, not an empty list; null elements are dropped, so the result can
        // be shorter than the input.
        if (null == launchPadItemDTOs)
            return items;
        items = new ArrayList<LaunchpadItem>();
        for (LaunchPadItemDTO launchPadItemDTO : launchPadItemDTOs) {
            if (null != launchPadItemDTO) {
                items.add(wrap(launchPadItemDTO));
            }
        }
        return items;
    }

    /**
     * Returns an index into BACKGROUND_COLOR_METRO, not a color. A positive bgcolor is 1-based:
     * bgcolor 1 gives index 0, and with a palette of 8 entries bgcolor 10 gives 1. Otherwise a
     * positive id is reduced modulo the length, so id 10 gives 2 with 8 entries. With neither, or
     * a null DTO, the index is random and may differ on each wrap.
     */
    private static int generateBgColor(LaunchPadItemDTO launchPadItemDTO) {
        if (launchPadItemDTO != null) {

            //some item has been set bgcolor already
            if (launchPadItemDTO.getBgcolor() != null && launchPadItemDTO.getBgcolor() > 0) {
                return (launchPadItemDTO.getBgcolor() - 1) % LaunchPadConstant.BACKGROUND_COLOR_METRO.length;
            }

            //assign bgcolor by item id
            if (launchPadItemDTO.getId() != null && launchPadItemDTO.getId() > 0) {
                return (int) (launchPadItemDTO.getId() % LaunchPadConstant.BACKGROUND_COLOR_METRO.length);
            }
        }

        return mRandom.nextInt(LaunchPadConstant.BACKGROUND_COLOR_METRO.length);
    }

    /**
     * 获取图片的高宽比
     */
    private static double getHeightWidthScale(String url) {
        double result = 1.0d;
        if (!Utils.isNullString(url)) {
            // Uses the first match in the URL; for "...&pxw=200&pxh=100" the ratio is 100/200 =
            // 0.5. With no match, or when Utils.isNullString is true for the URL, the ratio stays
            // 1.0.
            Pattern p = Pattern.compile("&pxw=(\\d*)&pxh=(\\d*)");
            Matcher matcher = p.matcher(url);
            if (matcher.find()) {
                try {
                    // Either group may match no digits, and parsing an empty string throws
                    // NumberFormatException; the catch then leaves the ratio at 1.0.
                    double pxw = Double.parseDouble(matcher.group(1));
                    double pxh = Double.parseDouble(matcher.group(2));
                    // A zero side is treated as 1 to avoid dividing by zero, so pxw=0&pxh=300
                    // gives a ratio of 300.
                    if (pxw == 0)
                        pxw = 1.0d;
                    if (pxh == 0)
                        pxh = 1.0d;
                    result = pxh / pxw;

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
