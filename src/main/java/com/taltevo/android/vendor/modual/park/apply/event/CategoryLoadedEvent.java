package com.taltevo.android.vendor.modual.park.apply.event;

/**
 * The brand list loaded (isEmpty: no brands).
 */
public class CategoryLoadedEvent {
    public boolean isEmpty;

    public CategoryLoadedEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
