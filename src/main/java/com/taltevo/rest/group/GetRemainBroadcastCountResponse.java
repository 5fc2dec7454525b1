/*
 * Holds a count as a response payload, typed as a String rather than a number.
 */
package com.taltevo.rest.group;

public class GetRemainBroadcastCountResponse {
    private String count;

    public String getCount() {
        return count;
    }
}
