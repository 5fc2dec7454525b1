/*
 * Opens the door-access QR screen after checking the access capability cached by CacheDoorKey. If
 * nothing is cached or QR support is 0, it shows a short toast and finishes. Otherwise, on first
 * creation only, it places a QrAccessFragment over the whole content area, with the display type
 * and highlight taken from the launch intent.
 */
package com.taltevo.android.plugin.accesscontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.plugin.accesscontrol.common.AccessControlQrDisplayType;
import com.taltevo.android.plugin.accesscontrol.fragment.QrAccessFragment;
import com.taltevo.android.plugin.accesscontrol.model.AccessCapability;
import com.taltevo.android.plugin.accesscontrol.utils.CacheDoorKey;

/**
 * The door-access screen: the QR keys, when the cached capability of the entry supports QR.
 */
public class AccesscontrolActivity extends BaseFragmentActivity {

    private static final String KEY_QR_TYPE = "qr_type";
    private static final String KEY_HIGHLIGHT = "highlight";

    public static void actionActivity(Context context, String displayName, int qrType, int isHighlight) {
        Intent intent = new Intent(context, AccesscontrolActivity.class);
        intent.putExtra("displayName", displayName);
        intent.putExtra(KEY_QR_TYPE, qrType);
        intent.putExtra(KEY_HIGHLIGHT, isHighlight);
        // A caller without an activity, such as the shake listener with its application context,
        // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mActionBarTitle);
        AccessCapability capability = CacheDoorKey.loadAccessCapability(this);
        // Any non-zero isSupportQR counts as support.
        if (capability == null || capability.getIsSupportQR() == 0) {
            ToastManager.showToastShort(this, getString(R.string.unsupport));
            finish();
            // Returns right after finish so no fragment is added to a closing screen.
            return;
        }
        // On recreation the fragment manager restores the fragment already added; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // A cached isHighlight of 1 forces highlighting on. Otherwise the launch extra
            // decides, and it defaults to 0.
            int highlight = capability.getIsHighlight() == 1 ? 1 : getIntent().getIntExtra(KEY_HIGHLIGHT, 0);
            QrAccessFragment fragment = QrAccessFragment.newInstance(
                    AccessControlQrDisplayType.fromCode(getIntent().getIntExtra(KEY_QR_TYPE, 0)), highlight);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
