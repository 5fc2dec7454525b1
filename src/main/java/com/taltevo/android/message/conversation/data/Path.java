package com.taltevo.android.message.conversation.data;

/**
 * The key of a loaded object, e.g. "/ConversationMessage/42".
 */
public class Path {
    private final String value;

    private Path(String value) {
        this.value = value;
    }

    public static Path fromString(String value) {
        return new Path(value);
    }

    public Path getChild(int id) {
        return new Path(value + "/" + id);
    }
}
