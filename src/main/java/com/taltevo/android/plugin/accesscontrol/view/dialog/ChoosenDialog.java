/*
 * Builds the AlertDialog once in the constructor from the items: each item's storey info becomes
 * one row label, and the flagged item becomes the pre-checked row. Tapping a row dismisses the
 * dialog and passes that item's storey info, which may be null, to the callback; show only
 * displays the prebuilt dialog.
 */
package com.taltevo.android.plugin.accesscontrol.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltevo.rest.aclink.DoorLinglingAuthStoreyInfo;

import java.util.ArrayList;

/**
 * A single-choice list of the lift storeys of a key; the chosen storey goes to the callback.
 */
public class ChoosenDialog {

    public interface ChoosenCallback {
        void choosenChange(DoorLinglingAuthStoreyInfo info);
    }

    public static class ChoosenItem {
        private boolean choosen;
        private DoorLinglingAuthStoreyInfo storeyInfo;
        private Object obj;

        public void setChoosen(boolean choosen) {
            this.choosen = choosen;
        }

        public void setStoreyInfo(DoorLinglingAuthStoreyInfo storeyInfo) {
            this.storeyInfo = storeyInfo;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }
    }

    private final AlertDialog mDialog;

    public ChoosenDialog(Context context, String title, final ArrayList<ChoosenItem> items, final ChoosenCallback callback) {
        String[] names = new String[items.size()];
        // A value of -1 leaves no row checked when no item is flagged; if several are flagged, the
        // last one wins.
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            DoorLinglingAuthStoreyInfo info = items.get(i).storeyInfo;
            // The label falls back from the display name to the storey number, and to an empty
            // string when the item has no storey info.
            names[i] = info == null ? "" : info.getDisplayName() != null ? info.getDisplayName() : String.valueOf(info.getStorey());
            if (items.get(i).choosen) {
                checked = i;
            }
        }
        mDialog = new AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.choosenChange(items.get(which).storeyInfo);
                        }
                    }
                }).create();
    }

    public void show() {
        mDialog.show();
    }
}
