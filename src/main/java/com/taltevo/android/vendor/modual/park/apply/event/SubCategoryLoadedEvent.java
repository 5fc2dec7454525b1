package com.taltevo.android.vendor.modual.park.apply.event;

/**
 * The series list loaded (isEmpty: no series).
 */
public class SubCategoryLoadedEvent {
    public boolean isEmpty;

    public SubCategoryLoadedEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
