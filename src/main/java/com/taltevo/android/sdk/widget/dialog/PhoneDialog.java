/*
 * A BottomDialog with two fixed items, ids 0 and 1, whose click listener dials or copies the
 * number passed to the constructor.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Offers to dial or copy a phone number found in a text.
 */
public class PhoneDialog extends BottomDialog {

    public PhoneDialog(final Context context, final String phone) {
        super(context, items());
        setMessage(phone);
        setOnBottomDialogClickListener(new OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem item) {
                if (item.id == 0) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                } else if (item.id == 1) {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null, phone));
                }
            }
        });
    }

    /**
     * These ids must match the branches in the click listener: 0 dials and 1 copies.
     */
    private static ArrayList<BottomDialogItem> items() {
        ArrayList<BottomDialogItem> items = new ArrayList<>();
        items.add(new BottomDialogItem(0, "呼叫"));
        items.add(new BottomDialogItem(1, "复制"));
        return items;
    }
}
