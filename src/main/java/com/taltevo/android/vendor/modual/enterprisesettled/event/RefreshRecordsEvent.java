/*
 * An empty marker type: an instance carries no fields, only its type.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.event;

public class RefreshRecordsEvent {
}
