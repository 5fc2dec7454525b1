/*
 * Exposes a poll and its item list through getters only; no code here assigns either field.
 */
package com.taltevo.rest.poll;

import java.util.List;

public class PollShowResultResponse {
    private List<PollItemDTO> items;
    private PollDTO poll;

    public List<PollItemDTO> getItems() {
        return items;
    }

    public PollDTO getPoll() {
        return poll;
    }
}
