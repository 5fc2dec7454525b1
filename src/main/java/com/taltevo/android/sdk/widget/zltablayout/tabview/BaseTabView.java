package com.taltevo.android.sdk.widget.zltablayout.tabview;

/**
 * A custom tab view of ZLTabLayout, told when its tab is selected.
 */
public interface BaseTabView {

    void onSelected();

    void onUnselected();
}
