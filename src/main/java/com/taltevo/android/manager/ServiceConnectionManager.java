package com.taltevo.android.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ServiceConnectionManager {

    /**
     * The intent aimed at the one service of this app that answers its action; null when none or
     * several do.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (services == null || services.size() != 1) {
            return null;
        }
        ResolveInfo service = services.get(0);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        return explicitIntent;
    }
}
