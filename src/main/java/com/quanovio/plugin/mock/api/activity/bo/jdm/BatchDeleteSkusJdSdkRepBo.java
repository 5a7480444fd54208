/*
 * Holds a group code, a bcode and a list of SKU id strings for a batch removal. It has the same
 * shape and the same equality rules as BatchAddSkusJdSdkRepBo, yet it is a separate type, so an
 * add request and a delete request with identical fields never compare equal. The setters store
 * values as passed.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.util.List;

/**
 * 活动商品批量删除请求相关
 */
public class BatchDeleteSkusJdSdkRepBo {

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
     * Rejects objects of any other class, including BatchAddSkusJdSdkRepBo, before comparing
     * groupCode, bcode and the list in that order.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BatchDeleteSkusJdSdkRepBo)) return false;
        BatchDeleteSkusJdSdkRepBo other = (BatchDeleteSkusJdSdkRepBo) o;
        if (!other.canEqual(this)) return false;
        Object this$groupCode = getGroupCode(), other$groupCode = other.getGroupCode();
        if (this$groupCode == null) { if (other$groupCode != null) return false; } else if (!this$groupCode.equals(other$groupCode)) return false;
        Object this$bcode = getBcode(), other$bcode = other.getBcode();
        if (this$bcode == null) { if (other$bcode != null) return false; } else if (!this$bcode.equals(other$bcode)) return false;
        // A null list matches only null, while an empty list matches any other empty list. Element
        // order counts.
        Object this$skuIdList = getSkuIdList(), other$skuIdList = other.getSkuIdList();
        return this$skuIdList == null ? other$skuIdList == null : this$skuIdList.equals(other$skuIdList);
    }
    protected boolean canEqual(Object other) { return other instanceof BatchDeleteSkusJdSdkRepBo; }
    /**
     * Uses the same order as equals, with result*59 plus each hash and 43 for null. With all
     * fields null this gives 357642: 102, then 6061, then 6061*59+43.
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
    public String toString() { return "BatchDeleteSkusJdSdkRepBo(groupCode=" + getGroupCode() + ", bcode=" + getBcode() + ", skuIdList=" + getSkuIdList() + ")"; }
    //  规格组编码
    private String groupCode;

    //  父活动id
    private String bcode;

    //  商品SKU编号列表
    private List<String> skuIdList;
}
