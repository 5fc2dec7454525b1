/*
 * Carries the result of choosing people for one selection row. It holds the chosen entries,
 * whether everything was chosen, and the position of the row they belong to, so a receiver can put
 * the result back on that row.
 */
package com.taltevo.android.vendor.modual.workflow.model;

import java.util.ArrayList;

/**
 * The result of the person chooser for one selection row (posted on the EventBus).
 */
public class ChoosenStaffData {
    private ArrayList<ChoosenStaff> choosenList;
    private boolean choosenAll;
    private int parentPosition;

    public ArrayList<ChoosenStaff> getChoosenList() {
        return choosenList;
    }

    public void setChoosenList(ArrayList<ChoosenStaff> choosenList) {
        this.choosenList = choosenList;
    }

    public boolean isChoosenAll() {
        return choosenAll;
    }

    public void setChoosenAll(boolean choosenAll) {
        this.choosenAll = choosenAll;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }
}
