/*
 * A process-wide holder that builds one GuideIndicate from addView calls, shows it, and records
 * the shown state in SharedPreferenceManager. Call getInstance first, because it stores the
 * Context used by the other members, and each call replaces that Context. destroy() drops the
 * guide and the Context but keeps the singleton, so a later getInstance followed by addView starts
 * a fresh guide.
 */
package com.taltevo.android.vendor.modual.guide;

import android.content.Context;
import android.view.View;

import com.taltevo.android.manager.SharedPreferenceManager;

public class GuideIndicateManager {
    private static GuideIndicateManager instance;
    private static Context mContext;

    private GuideIndicate mGuideIndicate;

    private GuideIndicateManager() {
    }

    public static GuideIndicateManager getInstance(Context context) {
        if (instance == null) {
            instance = new GuideIndicateManager();
        }
        mContext = context;
        return instance;
    }

    public GuideIndicateManager addView(View view, int shape, int size, boolean isNeedIndicate, int indicate, String describe) {
        if (mGuideIndicate == null) {
            mGuideIndicate = new GuideIndicate(mContext);
        }
        // The size argument becomes the ElementBean position type, so POSITION_TYPE_BIG enlarges
        // the hole.
        ElementBean hole = new ElementBean(view, shape, size, isNeedIndicate, indicate, describe);
        mGuideIndicate.addHighLightView(hole);
        return this;
    }

    public void show() {
        if (mGuideIndicate != null) {
            mGuideIndicate.show();
            SharedPreferenceManager.saveGuideConfig(mContext, true);
        }
    }

    /**
     * Sets the change listener and shows the guide.
     *
     */
    public void showWithListener(GuideIndicate.OnGuideChangedListener onGuideChangedListener) {
        // Needs a prior addView, since mGuideIndicate is created only there; otherwise this throws
        // NullPointerException.
        mGuideIndicate.setOnGuideChangedListener(onGuideChangedListener);
        show();
    }

    private boolean isShowed() {
        return SharedPreferenceManager.getGuideConfig(mContext);
    }

    public boolean checkShow(Context context) {
        // True only while GuideConst.maskFlag is 0 and no shown flag is stored for the given
        // context.
        return GuideConst.maskFlag == 0 && !SharedPreferenceManager.getGuideConfig(context);
    }

    public void destroy() {
        if (mGuideIndicate != null) {
            mGuideIndicate = null;
        }
        mContext = null;
    }
}
