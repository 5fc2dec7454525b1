package com.taltevo.android.group.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice of a club text chooser (an industry, a registered capital range).
 */
public class ClubTextItem {
    private final String text;

    public ClubTextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The registered capital ranges offered to a guild applicant. */
    public static List<ClubTextItem> getRegisterList() {
        List<ClubTextItem> list = new ArrayList<>();
        list.add(new ClubTextItem("100万以下"));
        list.add(new ClubTextItem("100万-500万"));
        list.add(new ClubTextItem("500万-1000万"));
        list.add(new ClubTextItem("1000万以上"));
        return list;
    }
}
