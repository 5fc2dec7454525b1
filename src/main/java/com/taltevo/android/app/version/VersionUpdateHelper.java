/*
 * Shows the result of a version check as either a toast or a single update dialog. A static field
 * holds the dialog currently shown, so a call while it is visible does nothing, and the dismiss
 * listener clears it. Forced updates cannot be cancelled, and their update button also posts an
 * exit state and finishes the activity; normal updates add a later button.
 */
package com.taltevo.android.app.version;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.events.AppVersionCheckerEvent;
import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.AuthorizationState;

import org.greenrobot.eventbus.EventBus;

public class VersionUpdateHelper {

    /**
     * Shared across all activities; reset to null only by the dismiss listener of the dialog it
     * points to.
     */
    private static AlertDialog alertDialog = null;

    public static void showUpdateDialog(final Activity activity, final AppVersionCheckerEvent appVersionCheckerEvent) {

        if (activity == null || appVersionCheckerEvent == null) {
            return;
        }

        // 更新框正在显示时，不再弹出
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        // A non-empty no-update message means there is nothing to install, so it is toasted and no
        // dialog is built.
        if (!Utils.isNullString(appVersionCheckerEvent.noUpdateMessage)) {
            ToastManager.showToastShort(activity, appVersionCheckerEvent.noUpdateMessage);
            return;
        }

        final boolean isForced = appVersionCheckerEvent.isForced;
        final String newVersion = appVersionCheckerEvent.targetVersion;

        alertDialog = new AlertDialog.Builder(activity).create();

        if (isForced) { // 强制更新
            alertDialog.setTitle(activity.getString(R.string.version_update_dialog_title_compat));
            alertDialog.setMessage(activity.getString(R.string.version_update_dialog_message_compat, newVersion, appVersionCheckerEvent.updateDescription));
            // With no negative button and no cancelling, the update button is the only way out of
            // a forced dialog.
            alertDialog.setCancelable(false);

        } else {    // 普通更新
            alertDialog.setTitle(activity.getString(R.string.version_update_dialog_title_new, newVersion));
            alertDialog.setMessage(activity.getString(R.string.version_update_dialog_message_new, appVersionCheckerEvent.updateDescription));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.version_update_later), (DialogInterface.OnClickListener) null);
            alertDialog.setCanceledOnTouchOutside(true);
        }

        // 立即更新
        DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With no download link the click opens nothing and, for a forced update, does not
                // exit either.
                if (Utils.isNullString(appVersionCheckerEvent.downloadLink)) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(appVersionCheckerEvent.downloadLink));
                intent = new Intent(intent);
                activity.startActivity(intent);

                // 如果是强制更新，需要退出
                if (isForced) {
                    // Posts the exit state on the event bus, then finishes this activity, since a
                    // forced update must not leave the user in this version.
                    EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.EXIT.code));
                    activity.finish();
                }

            }
        };

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.version_update_now), updateListener);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("shared_prefs_app_version", Context.MODE_PRIVATE);
                // Records the offered version as soon as the dialog appears, whether or not the
                // user goes on to update.
                sharedPreferences.edit().putString("current_update_version", newVersion).apply();
            }
        });

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Compares identity so that dismissing an older dialog cannot clear a newer one
                // already stored.
                if (alertDialog == dialog) {
                    alertDialog = null;
                }
            }
        });

        alertDialog.show();
    }

}
