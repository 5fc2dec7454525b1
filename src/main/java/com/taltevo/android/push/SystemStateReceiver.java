/*
 * Relays broadcasts delivered to this receiver as PushService's local broadcast: the repeating
 * alarm action becomes the alarm ActionType, and any other action becomes kick.
 */
package com.taltevo.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.developer.ELog;

public class SystemStateReceiver extends BroadcastReceiver {

    public static final String BROADCAST_ACTION = "com.taltevo.android.alarm";

    private static final String TAG = SystemStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = new Intent(PushService.BROADCAST_ACTION);
        if(BROADCAST_ACTION.equals(intent.getAction())) {
            realIntent.putExtra(PushService.ACTION_TYPE, PushService.ActionType.alarm);
            ELog.d(3, TAG, " alarm ");
        } else {
            realIntent.putExtra(PushService.ACTION_TYPE, PushService.ActionType.kick);
            ELog.d(3, TAG, " kick ");
        }
        // A local broadcast reaches only receivers in this process, such as the one PushService
        // registers.
        LocalBroadcastManager.getInstance(context).sendBroadcast(realIntent);
    }

}
