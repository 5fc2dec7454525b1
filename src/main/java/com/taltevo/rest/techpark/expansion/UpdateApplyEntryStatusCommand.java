package com.taltevo.rest.techpark.expansion;

public class UpdateApplyEntryStatusCommand {
    private Long id;
    private Byte status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }
}
