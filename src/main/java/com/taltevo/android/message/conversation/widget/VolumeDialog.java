package com.taltevo.android.message.conversation.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The recording volume dialog a RecordButton may be started with.
 */
public class VolumeDialog extends Dialog {

    public VolumeDialog(Context context) {
        super(context);
    }
}
