package com.taltevo.android.vendor.modual.workflow.model;

/**
 * One chosen handler: a user or a whole selection, with its entity type code.
 */
public class ChoosenStaff {
    private Long id;
    private String name;
    private String type;
    private Long parentId;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
