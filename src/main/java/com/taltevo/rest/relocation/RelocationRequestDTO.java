/*
 * Exposes a QR code URL for a relocation request, and nothing here assigns it.
 */
package com.taltevo.rest.relocation;

public class RelocationRequestDTO {
    private String qrCodeUrl;

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
