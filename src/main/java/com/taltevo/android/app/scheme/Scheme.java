/*
 * Maps a link string to the strategy class that should handle it, by prefix matching against the
 * scheme text of each enabled entry and falling back to the unsupported strategy.
 */
package com.taltevo.android.app.scheme;

import com.taltevo.android.app.scheme.impl.ActivityScheme;
import com.taltevo.android.app.scheme.impl.BrowserScheme;
import com.taltevo.android.app.scheme.impl.MessageScheme;
import com.taltevo.android.app.scheme.impl.UnsupportScheme;
import com.taltevo.android.tools.Utils;

public enum Scheme {

    UNSUPPORT(1, "--", UnsupportScheme.class, true),

    ZL_BROWSER(4, "zl://browser", BrowserScheme.class, true),
    ZL_ACTIVITY(6, "zl-999965://activity/", ActivityScheme.class, true),
    ZL_MESSAGE(7, "zl-999965://message/", MessageScheme.class, true),
    ;

    private boolean switcher = false;

    private String scheme;
    private Class<? extends SchemeStrategyBase> schemeImpl;

    Scheme(int code, String title, Class<? extends SchemeStrategyBase> clazz, boolean on) {
        this.scheme = title;
        this.schemeImpl = clazz;
        switcher = on;
    }

    public String getScheme() {
        return scheme;
    }

    public static Class<? extends SchemeStrategyBase> fromScheme(String scheme) {
        if (Utils.isNullString(scheme)) {
            return UnsupportScheme.class;
        }

        for (Scheme type : Scheme.values()) {
            if (scheme.startsWith(type.scheme) && type.switcher) {
                return type.schemeImpl;
            }
        }

        return UnsupportScheme.class;
    }
}
