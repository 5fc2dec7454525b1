/*
 * Lets any number of listeners follow the scroll position. Each scroll change first runs the
 * normal ScrollView handling, then passes the new and old offsets to every listener in the order
 * they were added.
 */
package com.taltevo.android.oa.enterprisenotice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scroll view that reports its scroll position to listeners.
 */
public class EnterpriseNoticeDetailScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Adding the same listener twice makes it get called twice for each change.
     */
    private final List<OnScrollChangedListener> mListeners = new ArrayList<>();

    public EnterpriseNoticeDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs first, so listeners see the view already in its new scroll state.
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangedListener listener : mListeners) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
