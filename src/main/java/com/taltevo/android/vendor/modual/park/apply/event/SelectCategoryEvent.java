package com.taltevo.android.vendor.modual.park.apply.event;

/**
 * A brand was picked in the brand list; its series load.
 */
public class SelectCategoryEvent {
    public Long id;

    public SelectCategoryEvent(Long id) {
        this.id = id;
    }
}
