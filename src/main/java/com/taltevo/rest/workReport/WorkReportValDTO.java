/*
 * Holds one report value: applier id, detail id, name and avatar, creation, report and update
 * times, receivers both as a list and a single name string, read status, type, title, owner token
 * and the GeneralFormFieldDTO values. Only readStatus has a setter, so it is the one field the
 * class lets callers change.
 */
package com.taltevo.rest.workReport;

import com.taltevo.rest.general_approval.GeneralFormFieldDTO;
import com.taltevo.rest.ui.user.SceneContactDTO;
import java.sql.Timestamp;
import java.util.List;

public class WorkReportValDTO {
    private Long applierDetailId;
    private String applierName;
    private String applierUserAvatar;
    private Long applierUserId;
    /**
     * createTime, reportTime and updateTime are mutable java.sql.Timestamp objects returned by
     * reference, unlike the Long reportTime of PostWorkReportValCommand.
     */
    private Timestamp createTime;
    private String ownerToken;
    /**
     * readStatus is a nullable Byte; a value of 0 matches WorkReportReadStatus.UNREAD.
     */
    private Byte readStatus;
    /**
     * receiverNames is one String alongside the receivers list; nothing in the class keeps the two
     * in step.
     */
    private String receiverNames;
    private List<SceneContactDTO> receivers;
    private Long reportId;
    private Timestamp reportTime;
    private Byte reportType;
    private Long reportValId;
    private String title;
    private Timestamp updateTime;
    private List<GeneralFormFieldDTO> values;

    public Long getApplierDetailId() {
        return applierDetailId;
    }

    public String getApplierName() {
        return applierName;
    }

    public String getApplierUserAvatar() {
        return applierUserAvatar;
    }

    public Long getApplierUserId() {
        return applierUserId;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public String getOwnerToken() {
        return ownerToken;
    }

    public Byte getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(Byte readStatus) {
        this.readStatus = readStatus;
    }

    public String getReceiverNames() {
        return receiverNames;
    }

    public List<SceneContactDTO> getReceivers() {
        return receivers;
    }

    public Long getReportId() {
        return reportId;
    }

    public Timestamp getReportTime() {
        return reportTime;
    }

    public Byte getReportType() {
        return reportType;
    }

    public Long getReportValId() {
        return reportValId;
    }

    public String getTitle() {
        return title;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public List<GeneralFormFieldDTO> getValues() {
        return values;
    }
}
