/*
 * Runs the auth strategy for a community type code. It resolves the Auth constant, picks its
 * registration or regular class, builds that class by reflection with the activity and an empty
 * data string, and returns its auth() result. Unknown codes, missing classes or failed
 * construction all yield false.
 */
package com.taltevo.android.modual.auth;

import android.app.Activity;

import java.lang.reflect.Constructor;

public class AuthController {
    public static boolean auth(Activity context, String namespaceCommunityType) {
        return auth(context, namespaceCommunityType, false);
    }

    public static boolean auth(Activity context, String namespaceCommunityType, boolean isRegist) {
        boolean result = false;
        Auth type = Auth.fromCode(namespaceCommunityType);
        if(type == null) {
            return result;
        }
        Class<? extends AuthStrategyBase> cls = null;
        if(isRegist) {
            cls = type.getRegistAuthImpl();
        } else {
            cls = type.getAuthImpl();
        }
        if(cls == null) {
            return result;
        }
        AuthStrategyBase authStrategy = null;
        try {
            // getConstructor finds only public constructors; any reflection failure is printed and
            // treated as false.
            Constructor<? extends AuthStrategyBase> constructor = cls.getConstructor(Activity.class, String.class);
            authStrategy = constructor.newInstance(context, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(authStrategy == null) {
            return result;
        }
        return authStrategy.auth();
    }
}
