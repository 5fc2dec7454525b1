/*
 * Describes one mask entry by id, a tips string and a byte image type, all read-only here.
 */
package com.taltevo.rest.namespace;

public class MaskDTO {
    private Long id;
    private String tips;
    private Byte imageType;

    public Long getId() {
        return id;
    }

    public String getTips() {
        return tips;
    }

    public Byte getImageType() {
        return imageType;
    }
}
