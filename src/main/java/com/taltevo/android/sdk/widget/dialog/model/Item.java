package com.taltevo.android.sdk.widget.dialog.model;

/**
 * One icon with a label in a BottomGridDialog column. The label is textId unless text is set.
 */
public class Item {

    private int id;
    private int iconId;
    private int textId;
    private String text;

    public Item(int id, int iconId, int textId) {
        this.id = id;
        this.iconId = iconId;
        this.textId = textId;
    }

    public Item(int id, int iconId, String text) {
        this.id = id;
        this.iconId = iconId;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTextId() {
        return textId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
