/*
 * Passes an item click on to onMildItemClick only when more than RESPONSE_GAP_TIME ms have passed
 * since the last click that was passed on. Dropped clicks do not restart the wait.
 */
package com.taltevo.android.sdk.widget.mildlistener;

import android.view.View;
import android.widget.AdapterView;

import com.taltevo.android.sdk.widget.MildClickListener;

/**
 * Item click listener that ignores a repeat click within {@link MildClickListener#RESPONSE_GAP_TIME} ms.
 */
public abstract class OnMildItemClickListener implements AdapterView.OnItemClickListener {

    private long mLastClickTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = System.currentTimeMillis();
        // The comparison is strictly greater, so a click exactly at the gap is dropped.
        if (now - mLastClickTime > MildClickListener.RESPONSE_GAP_TIME) {
            mLastClickTime = now;
            onMildItemClick(parent, view, position, id);
        }
    }

    public abstract void onMildItemClick(AdapterView<?> parent, View view, int position, long id);
}
