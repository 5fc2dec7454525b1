/*
 * Event carrying an integer id and a text content, both set by the sender.
 */
package com.taltevo.android.modual.activity.event;

public class ActivityDetailInputEvent {
    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
