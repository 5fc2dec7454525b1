/*
 * Empty constants interface for the activity module; it declares no members.
 */
package com.taltevo.android.modual.activity;

public interface ActivityConstants {
}
