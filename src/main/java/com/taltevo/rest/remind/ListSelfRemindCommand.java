/*
 * Query for an owner's own reminders, narrowed by keyword, category and status, and paged by
 * offset and size.
 */
package com.taltevo.rest.remind;

public class ListSelfRemindCommand {
    private String keyWord;
    private Long ownerId;
    /**
     * These are boxed Integers, so offset and size may be null. No default, range or overflow
     * check is made here.
     */
    private Integer pageOffset;
    private Integer pageSize;
    private Long remindCategoryId;
    /**
     * A nullable Byte. RemindStatus uses 0 and 1, but any byte or null is accepted.
     */
    private Byte status;

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setPageOffset(Integer pageOffset) {
        this.pageOffset = pageOffset;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Long getRemindCategoryId() {
        return remindCategoryId;
    }

    public void setRemindCategoryId(Long remindCategoryId) {
        this.remindCategoryId = remindCategoryId;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }
}
