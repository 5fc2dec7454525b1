package com.taltevo.android.modual.poll;

/**
 * Constants of the poll module (none are read at present).
 */
public interface PollConstants {
}
