/*
 * Read-only list of phone number strings; the getter hands back the stored list itself.
 */
package com.taltevo.rest.common;

import java.util.List;

public class PhoneCallActionData {
    private List<String> callPhones;

    public List<String> getCallPhones() {
        return callPhones;
    }
}
