/*
 * Holds two nullable strings, a label code and a label value, as a mutable bean. Equality, hashing
 * and the string form are all built from just these two fields, read through their getters, so two
 * separate instances holding equal strings count as equal.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

/**
 * 拓展字段相关
 */
public class ActivityExtendJdSdkBo {

    public String getActivityLabelCode() {
        return this.activityLabelCode;
    }

    public String getActivityLabelValue() {
        return this.activityLabelValue;
    }

    public void setActivityLabelCode(String activityLabelCode) {
        this.activityLabelCode = activityLabelCode;
    }

    public void setActivityLabelValue(String activityLabelValue) {
        this.activityLabelValue = activityLabelValue;
    }

    /**
     * Compares the code first and then the value, returning false at the first mismatch. A null
     * field equals only a null field, so an unset code never matches a set one. The check
     * other.canEqual(this) keeps equality symmetric when a subclass narrows canEqual.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ActivityExtendJdSdkBo)) return false;
        ActivityExtendJdSdkBo other = (ActivityExtendJdSdkBo) o;
        if (!other.canEqual(this)) return false;
        Object this$activityLabelCode = getActivityLabelCode(), other$activityLabelCode = other.getActivityLabelCode();
        if (this$activityLabelCode == null) { if (other$activityLabelCode != null) return false; } else if (!this$activityLabelCode.equals(other$activityLabelCode)) return false;
        Object this$activityLabelValue = getActivityLabelValue(), other$activityLabelValue = other.getActivityLabelValue();
        return this$activityLabelValue == null ? other$activityLabelValue == null : this$activityLabelValue.equals(other$activityLabelValue);
    }
    protected boolean canEqual(Object other) { return other instanceof ActivityExtendJdSdkBo; }
    /**
     * Starts at 1 and, for each field, multiplies by 59 and adds the field's hash, or 43 for null.
     * With both fields null this gives 1*59+43 = 102, then 102*59+43 = 6061. Equal objects
     * therefore always hash alike.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $activityLabelCode = getActivityLabelCode();
        result = result * 59 + ($activityLabelCode == null ? 43 : $activityLabelCode.hashCode());
        Object $activityLabelValue = getActivityLabelValue();
        return result * 59 + ($activityLabelValue == null ? 43 : $activityLabelValue.hashCode());
    }
    public String toString() { return "ActivityExtendJdSdkBo(activityLabelCode=" + getActivityLabelCode() + ", activityLabelValue=" + getActivityLabelValue() + ")"; }
    /**  拓展字段**/
    private String activityLabelCode;

    /**
     * 预留字段名
     */
    private String activityLabelValue;
}
