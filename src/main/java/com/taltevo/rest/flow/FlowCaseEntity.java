/*
 * Mutable key/value pair tagged with an entity type string, used in the entities lists of the flow
 * case views.
 */
package com.taltevo.rest.flow;

public class FlowCaseEntity {
    private String entityType;
    private String key;
    private String value;

    public FlowCaseEntity() {
    }

    /**
     * Arguments come as key, value, entityType, not in field order; all three are Strings, so
     * passing them in the wrong order swaps fields without any error.
     */
    public FlowCaseEntity(String key, String value, String entityType) {
        this.key = key;
        this.value = value;
        this.entityType = entityType;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
