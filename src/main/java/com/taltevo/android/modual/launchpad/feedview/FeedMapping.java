/*
 * Resolves a feed style string to a BaseFeed subclass. The constructor indexes every field of the
 * runtime class that carries @Feed under that annotation's value. getFeedClass then reads the
 * matched field's current value through reflection.
 */
package com.taltevo.android.modual.launchpad.feedview;

import com.taltevo.android.modual.launchpad.feedview.datasource.ActivityFeed;
import com.taltevo.android.modual.launchpad.feedview.datasource.BaseFeed;
import com.taltevo.android.modual.launchpad.feedview.datasource.BizFeed;
import com.taltevo.android.modual.launchpad.feedview.datasource.ServiceAllianceFeed;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FeedMapping {
    private Map<String, Field> mMap = new HashMap<>();

    @Feed("OPPushActivity")
    private Class<? extends BaseFeed> activityFeedClass = ActivityFeed.class;

    @Feed("OPPushBiz")
    private Class<? extends BaseFeed> bizFeedClass = BizFeed.class;

    @Feed("Gallery")
    private Class<? extends BaseFeed> serviceAllianceFeedClass = ServiceAllianceFeed.class;

    public FeedMapping() {
        init();
    }

    private void init() {
        // getDeclaredFields covers only the runtime class, not its superclasses; mMap has no
        // annotation and is skipped. If two fields shared one value, the one visited last would
        // win.
        for (Field field : getClass().getDeclaredFields() ) {
            Feed annotation = field.getAnnotation(Feed.class);
            if (annotation != null) {
                mMap.put(annotation.value(), field);
            }
        }
    }

    public Class<? extends BaseFeed> getFeedClass(String style) {
        if (mMap == null) {
            return null;
        }
        Field f = mMap.get(style);
        if (f == null) {
            return null;
        }
        Class<? extends BaseFeed> objClazz = null;
        try {
            // An access failure is logged and yields null, just as an unknown style does.
            objClazz = (Class<? extends BaseFeed>) f.get(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return objClazz;
    }
}
