/*
 * Event carrying one visibility flag, held in a public mutable field that receivers read directly.
 */
package com.taltevo.android.modual.activity.event;

public class UpdateActivityDetailFloatingActionButtonEvent {
    public boolean floatingActionButtonVisible;

    public UpdateActivityDetailFloatingActionButtonEvent(boolean floatingActionButtonVisible) {
        this.floatingActionButtonVisible = floatingActionButtonVisible;
    }
}
