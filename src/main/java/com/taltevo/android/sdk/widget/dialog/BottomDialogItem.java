/*
 * Value holder for one bottom-dialog button, set either from a string resource id or from a
 * literal title. The field that the chosen constructor does not set stays 0 or null, and style
 * defaults to 0.
 */
package com.taltevo.android.sdk.widget.dialog;

/**
 * One button of a {@link BottomDialog}. style: 0 normal, 1 accent, 2 grey and disabled.
 */
public class BottomDialogItem {

    public int id;
    public String title;
    public int textId;
    public int style;

    public BottomDialogItem(int id, int textId) {
        this(id, textId, 0);
    }

    public BottomDialogItem(int id, int textId, int style) {
        this.id = id;
        this.textId = textId;
        this.style = style;
    }

    public BottomDialogItem(int id, String title) {
        this(id, title, 0);
    }

    public BottomDialogItem(int id, String title, int style) {
        this.id = id;
        this.title = title;
        this.style = style;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
