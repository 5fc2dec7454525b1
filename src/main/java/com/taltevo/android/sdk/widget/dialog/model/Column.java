package com.taltevo.android.sdk.widget.dialog.model;

import java.util.ArrayList;

/**
 * One row of a BottomGridDialog: an optional title and its items.
 */
public class Column {

    private String title;
    private ArrayList<Item> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }
}
