/*
 * A company choice with its id and name. The company picker turns it to and from JSON, and its id
 * marks the selected row.
 */
package com.taltevo.android.modual.activity.entity;

public class ActivityCompanyEntity {
    private long id;
    private String name;

    public ActivityCompanyEntity() {
    }

    public ActivityCompanyEntity(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
