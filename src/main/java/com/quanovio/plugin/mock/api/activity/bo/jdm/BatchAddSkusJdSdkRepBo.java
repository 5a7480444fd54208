/*
 * Groups a list of SKU id strings under a group code and a bcode for linking them in one batch.
 * The setters store values as passed, so the list may be null, empty or hold repeats. Equality,
 * hashing and toString cover all three fields.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.util.List;

/**
 * 商品的批量关联相关
 */
public class BatchAddSkusJdSdkRepBo {

    public String getGroupCode() {
        return this.groupCode;
    }

    public String getBcode() {
        return this.bcode;
    }

    public List<String> getSkuIdList() {
        return this.skuIdList;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setBcode(String bcode) {
        this.bcode = bcode;
    }

    public void setSkuIdList(List<String> skuIdList) {
        this.skuIdList = skuIdList;
    }

    /**
     * Compares groupCode, then bcode, then the SKU list, stopping at the first mismatch. A null
     * field matches only a null.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BatchAddSkusJdSdkRepBo)) return false;
        BatchAddSkusJdSdkRepBo other = (BatchAddSkusJdSdkRepBo) o;
        if (!other.canEqual(this)) return false;
        Object this$groupCode = getGroupCode(), other$groupCode = other.getGroupCode();
        if (this$groupCode == null) { if (other$groupCode != null) return false; } else if (!this$groupCode.equals(other$groupCode)) return false;
        Object this$bcode = getBcode(), other$bcode = other.getBcode();
        if (this$bcode == null) { if (other$bcode != null) return false; } else if (!this$bcode.equals(other$bcode)) return false;
        // List equality is by element and order, so ["1","2"] and ["2","1"] are not equal here. A
        // null list is also not equal to an empty one.
        Object this$skuIdList = getSkuIdList(), other$skuIdList = other.getSkuIdList();
        return this$skuIdList == null ? other$skuIdList == null : this$skuIdList.equals(other$skuIdList);
    }
    protected boolean canEqual(Object other) { return other instanceof BatchAddSkusJdSdkRepBo; }
    /**
     * Uses result*59 plus each field's hash, with 43 for null. With all three fields null this
     * gives 102, then 6061, then 6061*59+43 = 357642.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $groupCode = getGroupCode();
        result = result * 59 + ($groupCode == null ? 43 : $groupCode.hashCode());
        Object $bcode = getBcode();
        result = result * 59 + ($bcode == null ? 43 : $bcode.hashCode());
        Object $skuIdList = getSkuIdList();
        return result * 59 + ($skuIdList == null ? 43 : $skuIdList.hashCode());
    }
    public String toString() { return "BatchAddSkusJdSdkRepBo(groupCode=" + getGroupCode() + ", bcode=" + getBcode() + ", skuIdList=" + getSkuIdList() + ")"; }
    //  规格组编码
    private String groupCode;

    //  父活动id
    private String bcode;

    //  商品SKU编号列表
    private List<String> skuIdList;
}
