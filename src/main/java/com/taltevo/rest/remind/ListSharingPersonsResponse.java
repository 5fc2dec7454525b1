/*
 * Read-only list of SharingPersonDTO entries, and no method here assigns it.
 */
package com.taltevo.rest.remind;

import java.util.List;

public class ListSharingPersonsResponse {
    private List<SharingPersonDTO> persons;

    public List<SharingPersonDTO> getPersons() {
        return persons;
    }
}
