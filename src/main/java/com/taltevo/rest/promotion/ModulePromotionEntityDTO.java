/*
 * Describes one promotion entity: an id, a subject, a poster link, a free-form metadata string and
 * a list of info entries.
 */
package com.taltevo.rest.promotion;

import java.util.List;

public class ModulePromotionEntityDTO {
    private Long id;
    /**
     * Read through getInfoList only. No method of this class assigns it, so a fresh instance
     * returns null.
     */
    private List<ModulePromotionInfoDTO> infoList;
    /**
     * Opaque text that nothing here parses.
     */
    private String metadata;
    private String posterUrl;
    private String subject;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<ModulePromotionInfoDTO> getInfoList() {
        return infoList;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
