/*
 * Event with no fields; only its type distinguishes it for listeners.
 */
package com.taltevo.android.modual.auth.enterpriseauth2.event;

public class EnterpriseAuthFinishEvent {
}
