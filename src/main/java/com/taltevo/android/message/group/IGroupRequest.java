package com.taltevo.android.message.group;

/**
 * Marks the group screens and helpers that drive the group requests of GroupRequestManager.
 */
public interface IGroupRequest {
}
