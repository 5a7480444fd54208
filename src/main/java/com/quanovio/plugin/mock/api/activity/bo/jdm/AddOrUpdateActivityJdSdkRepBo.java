/*
 * Carries the input for creating or updating one activity: code, name, Integer state, start and
 * end dates, plus nested payment, invoice and extension beans. It extends BaseEntity, but the
 * equality, hashing and toString written here read only the eight fields declared in this class.
 * Comparing or hashing this object calls equals and hashCode on each nested bean in turn. The
 * setters store references as passed, with no checks, so callers must handle date order and valid
 * state codes.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import com.quanovio.plugin.mock.api.BaseEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * 优惠活动创建入参相关</br>
 */
public class AddOrUpdateActivityJdSdkRepBo extends BaseEntity implements Serializable {

    public String getActivityCode() {
        return this.activityCode;
    }

    public String getActivityName() {
        return this.activityName;
    }

    public ActivityPayInfoJdSdkBo getPayInfo() {
        return this.payInfo;
    }

    public Integer getActivityState() {
        return this.activityState;
    }

    public ActivityInvoiceJdSdkBo getInvoiceInfo() {
        return this.invoiceInfo;
    }

    public ActivityExtendJdSdkBo getExtend() {
        return this.extend;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setPayInfo(ActivityPayInfoJdSdkBo payInfo) {
        this.payInfo = payInfo;
    }

    public void setActivityState(Integer activityState) {
        this.activityState = activityState;
    }

    public void setInvoiceInfo(ActivityInvoiceJdSdkBo invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    public void setExtend(ActivityExtendJdSdkBo extend) {
        this.extend = extend;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Compares state, code, name, payInfo, invoiceInfo, extend, startDate and endDate in that
     * order, stopping at the first mismatch. No inherited BaseEntity fields take part, so two
     * objects that differ only there still compare equal.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AddOrUpdateActivityJdSdkRepBo)) return false;
        AddOrUpdateActivityJdSdkRepBo other = (AddOrUpdateActivityJdSdkRepBo) o;
        if (!other.canEqual(this)) return false;
        // The state is a boxed Integer compared with equals. A null state matches only another
        // null state, never 0 or 1.
        Object this$activityState = getActivityState(), other$activityState = other.getActivityState();
        if (this$activityState == null) { if (other$activityState != null) return false; } else if (!this$activityState.equals(other$activityState)) return false;
        Object this$activityCode = getActivityCode(), other$activityCode = other.getActivityCode();
        if (this$activityCode == null) { if (other$activityCode != null) return false; } else if (!this$activityCode.equals(other$activityCode)) return false;
        Object this$activityName = getActivityName(), other$activityName = other.getActivityName();
        if (this$activityName == null) { if (other$activityName != null) return false; } else if (!this$activityName.equals(other$activityName)) return false;
        // The nested beans are compared through their own equals, so ActivityPayInfoJdSdkBo's
        // equality rules decide this step. ActivityInvoiceJdSdkBo and ActivityExtendJdSdkBo
        // compare all their fields field by field.
        Object this$payInfo = getPayInfo(), other$payInfo = other.getPayInfo();
        if (this$payInfo == null) { if (other$payInfo != null) return false; } else if (!this$payInfo.equals(other$payInfo)) return false;
        Object this$invoiceInfo = getInvoiceInfo(), other$invoiceInfo = other.getInvoiceInfo();
        if (this$invoiceInfo == null) { if (other$invoiceInfo != null) return false; } else if (!this$invoiceInfo.equals(other$invoiceInfo)) return false;
        Object this$extend = getExtend(), other$extend = other.getExtend();
        if (this$extend == null) { if (other$extend != null) return false; } else if (!this$extend.equals(other$extend)) return false;
        // Date.equals compares the millisecond instant. Two dates on the same day but at different
        // times are therefore not equal here.
        Object this$startDate = getStartDate(), other$startDate = other.getStartDate();
        if (this$startDate == null) { if (other$startDate != null) return false; } else if (!this$startDate.equals(other$startDate)) return false;
        Object this$endDate = getEndDate(), other$endDate = other.getEndDate();
        return this$endDate == null ? other$endDate == null : this$endDate.equals(other$endDate);
    }
    /**
     * Overrides BaseEntity's version so that, in equals, other.canEqual(this) accepts only objects
     * of this type or its subclasses. This keeps equality symmetric across the class hierarchy.
     */
    @Override
    protected boolean canEqual(Object other) { return other instanceof AddOrUpdateActivityJdSdkRepBo; }
    /**
     * Uses the same order as equals, with result*59 plus each field's hash, or 43 for null,
     * starting from 1. The nested beans add their own hashCode, so changing a field inside
     * invoiceInfo after storing this object in a hash set changes its hash.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $activityState = getActivityState();
        result = result * 59 + ($activityState == null ? 43 : $activityState.hashCode());
        Object $activityCode = getActivityCode();
        result = result * 59 + ($activityCode == null ? 43 : $activityCode.hashCode());
        Object $activityName = getActivityName();
        result = result * 59 + ($activityName == null ? 43 : $activityName.hashCode());
        Object $payInfo = getPayInfo();
        result = result * 59 + ($payInfo == null ? 43 : $payInfo.hashCode());
        Object $invoiceInfo = getInvoiceInfo();
        result = result * 59 + ($invoiceInfo == null ? 43 : $invoiceInfo.hashCode());
        Object $extend = getExtend();
        result = result * 59 + ($extend == null ? 43 : $extend.hashCode());
        Object $startDate = getStartDate();
        result = result * 59 + ($startDate == null ? 43 : $startDate.hashCode());
        Object $endDate = getEndDate();
        return result * 59 + ($endDate == null ? 43 : $endDate.hashCode());
    }
    /**
     * Builds the string from each field's own toString, so the nested beans and the dates appear
     * in their own formats and null fields print as null.
     */
    public String toString() { return "AddOrUpdateActivityJdSdkRepBo(activityCode=" + getActivityCode() + ", activityName=" + getActivityName() + ", payInfo=" + getPayInfo() + ", activityState=" + getActivityState() + ", invoiceInfo=" + getInvoiceInfo() + ", extend=" + getExtend() + ", startDate=" + getStartDate() + ", endDate=" + getEndDate() + ")"; }
    //  活动编码
    private String activityCode;

    //  活动名称
    private String activityName;

    //  支付相关
    private ActivityPayInfoJdSdkBo payInfo;

    /**
     * 活动状态
     * 0 代表停用
     * 1 代表启用/删除
     */
    private Integer activityState;

    //  发票相关
    private ActivityInvoiceJdSdkBo invoiceInfo;

    //  扩展相关
    private ActivityExtendJdSdkBo extend;

    //  活动生效时间
    private Date startDate;

    //  活动失效时间
    private Date endDate;
}
