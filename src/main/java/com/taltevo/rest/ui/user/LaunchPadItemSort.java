/*
 * Write-only pair of an item id and its default order, both nullable.
 */
package com.taltevo.rest.ui.user;

public class LaunchPadItemSort {
    private Integer defaultOrder;
    private Long id;

    public void setDefaultOrder(Integer defaultOrder) {
        this.defaultOrder = defaultOrder;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
