package com.taltevo.android.access;

import android.app.Activity;

import java.lang.reflect.Constructor;

/**
 * <p>access controller</p>
 */
public class AccessController {

    public static boolean verify(Activity activity, Access access) {
        return verify(activity, access, null);
    }

    /**
     * The strategy is built by reflection, so every strategy class needs a public (Activity,
     * String) constructor. If construction fails, the error is only printed and the result is
     * false. A null access throws.
     */
    public static boolean verify(Activity activity, Access access, String title) {
        //find strategy
        AccessStrategyBase strategyBase = null;
        Class<? extends AccessStrategyBase> strategy = access.getClazz();
        if (null != strategy) {
            try {
                Constructor<? extends AccessStrategyBase> constructor = strategy.getConstructor(Activity.class, String.class);
                strategyBase = constructor.newInstance(activity, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == strategyBase) {
            return false;
        } else {
            return strategyBase.verify();
        }
    }

    public static boolean verify(Activity activity, Access... accesses){
        return verify(activity, accesses, null);
    }

    /**
     * Every entry must pass, and the first failure stops the loop, so later strategies are never
     * built. Entries with no strategy are skipped. A null or empty array, or a skipped last entry,
     * returns false.
     */
    public static boolean verify(Activity activity, Access[] accesses, String title){
        if (null == accesses) {
            return false;
        }

        for (int i = 0; i < accesses.length; i++) {
            //find strategy
            AccessStrategyBase strategyBase = null;
            Class<? extends AccessStrategyBase> strategy = accesses[i].getClazz();
            if (null != strategy) {
                try {
                    Constructor<? extends AccessStrategyBase> constructor = strategy.getConstructor(Activity.class, String.class);
                    strategyBase = constructor.newInstance(activity, title);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null != strategyBase) {
                    // Only the last entry's result is returned directly.
                    if (i >= accesses.length - 1) {
                        return strategyBase.verify();
                    } else {
                        if (!strategyBase.verify()) {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }
}
