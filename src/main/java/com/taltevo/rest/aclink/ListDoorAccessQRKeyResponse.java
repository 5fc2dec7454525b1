/*
 * Read-only list of DoorAccessQRKeyDTO entries, plus an intro text and a list-wide timeout that
 * sits beside each key's own image timeout.
 */
package com.taltevo.rest.aclink;

import java.util.List;

public class ListDoorAccessQRKeyResponse {
    private List<DoorAccessQRKeyDTO> keys;
    private String qrIntro;
    private Long qrTimeout;

    public List<DoorAccessQRKeyDTO> getKeys() {
        return keys;
    }

    public String getQrIntro() {
        return qrIntro;
    }

    public Long getQrTimeout() {
        return qrTimeout;
    }
}
