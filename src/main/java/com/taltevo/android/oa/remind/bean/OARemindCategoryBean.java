/*
 * Holds one reminder category as plain fields with getters and setters. The main screen receives
 * it from the category chooser: its id becomes the list filter and its name the bar text, while a
 * null bean stands for all categories.
 */
package com.taltevo.android.oa.remind.bean;

import com.taltevo.rest.remind.ShareMemberDTO;
import java.util.List;

/**
 * A reminder category (mirror of RemindCategoryDTO).
 */
public class OARemindCategoryBean {
    private String colour;
    private Integer defaultOrder;
    /**
     * Becomes the own-list category filter and the remind_category_id search extra; a null id
     * means no filter, and search then receives 0L.
     */
    private Long id;
    private String name;
    private String shareShortDisplay;
    private List<ShareMemberDTO> shareToMembers;

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public Integer getDefaultOrder() {
        return defaultOrder;
    }

    public void setDefaultOrder(Integer defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShareShortDisplay() {
        return shareShortDisplay;
    }

    public void setShareShortDisplay(String shareShortDisplay) {
        this.shareShortDisplay = shareShortDisplay;
    }

    public List<ShareMemberDTO> getShareToMembers() {
        return shareToMembers;
    }

    public void setShareToMembers(List<ShareMemberDTO> shareToMembers) {
        this.shareToMembers = shareToMembers;
    }
}
