package com.taltevo.rest.techpark.expansion;

public class DeleteLeasePromotionCommand {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
