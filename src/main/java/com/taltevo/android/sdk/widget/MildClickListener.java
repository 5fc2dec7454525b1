/*
 * Click listener that ignores a click on a view id arriving within 200 ms of the last accepted
 * click on that id and passes the rest to onMildClick. Times are kept per view id, so different
 * views do not throttle each other.
 */
package com.taltevo.android.sdk.widget;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class MildClickListener implements View.OnClickListener{

    public static final int RESPONSE_GAP_TIME = 200;


    private Map<Integer,Long> mClickTimeMap = new HashMap<>();

    @Override
    public void onClick(View v) {
        Long currentTime = System.currentTimeMillis();
        Long clickTime = 0l;
        if(mClickTimeMap.containsKey(v.getId()) && mClickTimeMap.get(v.getId()) != null){
            clickTime = mClickTimeMap.get(v.getId());
        }
        // The first click compares against 0 and always passes; e.g. accepted at 1000, a click at
        // 1150 is dropped without updating the time, and one at 1250 is accepted.
        if (currentTime - clickTime > RESPONSE_GAP_TIME) {
            mClickTimeMap.put(v.getId(),currentTime);
            onMildClick(v);
        }
    }

    public abstract void onMildClick(View v);

}
