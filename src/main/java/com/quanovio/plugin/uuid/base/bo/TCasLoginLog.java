/*
 * Serializable bean for one login record. It holds a staff number, the tgt and tgc values, and
 * creation and update times, all as plain strings with getters and setters and no validation.
 */
package com.quanovio.plugin.uuid.base.bo;

import java.io.Serializable;

public class TCasLoginLog implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String staffNo;

    private String tgt;

    private String tgc;

    /**
     * Times are stored as strings, so no date format is checked or enforced here.
     */
    private String createTime;

    private String updateTime;


    public String getStaffNo() {
        return staffNo;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public String getTgt() {
        return tgt;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }

    public String getTgc() {
        return tgc;
    }

    public void setTgc(String tgc) {
        this.tgc = tgc;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
