/*
 * Resolves a feed view style string, such as "ListView", to the FeedBaseView subclass that draws
 * it. The constructor indexes each field of the runtime class that carries @FeedViewStyle under
 * its annotation value. getFeedViewClassByStyle reads that field through reflection at lookup
 * time.
 */
package com.taltevo.android.modual.launchpad.feedview;

import com.taltevo.android.modual.launchpad.feedview.view.FeedBaseView;
import com.taltevo.android.modual.launchpad.feedview.view.GalleryFeedView;
import com.taltevo.android.modual.launchpad.feedview.view.LargePicFeedView;
import com.taltevo.android.modual.launchpad.feedview.view.SmallPicFeedView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FeedViewStyleMapping {
    private Map<String, Field> mMap = new HashMap<>();

    @FeedViewStyle("HorizontalScrollView")
    public Class<? extends FeedBaseView> HorizontalScrollView = GalleryFeedView.class;

    @FeedViewStyle("LargeImageListView")
    public Class<? extends FeedBaseView> LargeImageListView = LargePicFeedView.class;

    @FeedViewStyle("ListView")
    public Class<? extends FeedBaseView> ListView = SmallPicFeedView.class;

    public FeedViewStyleMapping() {
        init();
    }

    public void init() {
        for (Field field : getClass().getDeclaredFields()) {
            FeedViewStyle annotation = field.getAnnotation(FeedViewStyle.class);
            if (annotation != null) {
                mMap.put(annotation.value(), field);
            }
        }
    }

    /**
     * Returns null for an unknown style, and also when reading the field fails, which is logged.
     */
    public Class<? extends FeedBaseView> getFeedViewClassByStyle(String style) {
        if (mMap == null) {
            return null;
        }
        Field f = mMap.get(style);
        if (f == null) {
            return null;
        }
        Class<? extends FeedBaseView> objClazz = null;
        try {
            objClazz = (Class<? extends FeedBaseView>) f.get(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return objClazz;
    }

}
