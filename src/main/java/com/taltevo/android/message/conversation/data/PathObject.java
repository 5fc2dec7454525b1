package com.taltevo.android.message.conversation.data;

/**
 * An object loaded from the cache under its Path.
 */
public class PathObject {
    public Path path;
}
