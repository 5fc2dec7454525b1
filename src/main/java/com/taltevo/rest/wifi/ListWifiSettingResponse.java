/*
 * One page of WifiSettingDTO entries in requests, with a Long nextPageAnchor; getRequests returns
 * the stored list itself.
 */
package com.taltevo.rest.wifi;

import java.util.List;

public class ListWifiSettingResponse {
    private Long nextPageAnchor;
    private List<WifiSettingDTO> requests;

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public List<WifiSettingDTO> getRequests() {
        return requests;
    }
}
