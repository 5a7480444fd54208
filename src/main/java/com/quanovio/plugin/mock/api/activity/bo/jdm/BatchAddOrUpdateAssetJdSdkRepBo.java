/*
 * Wraps a list of AssetBatchExecuteBo items together with an appKey string so they can be handled
 * as one batch. Equality, hashing and toString cover both fields, and the list's part depends on
 * how the list compares and hashes its elements.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.util.List;

/**
 * 京东请求响应BO
 */
public class BatchAddOrUpdateAssetJdSdkRepBo {

    /**
     * The getter and setter pass this list reference through unchanged, so edits made through
     * either one reach the list this object holds.
     */
    private List<AssetBatchExecuteBo> addOrUpdateAssertReq;

    private String appKey;

    public List<AssetBatchExecuteBo> getAddOrUpdateAssertReq() {
        return addOrUpdateAssertReq;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAddOrUpdateAssertReq(List<AssetBatchExecuteBo> addOrUpdateAssertReq) {
        this.addOrUpdateAssertReq = addOrUpdateAssertReq;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Checks the list first and then appKey. With standard List implementations, lists are equal
     * when they hold equal elements in the same order, so a reordered batch does not compare
     * equal.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BatchAddOrUpdateAssetJdSdkRepBo)) return false;
        BatchAddOrUpdateAssetJdSdkRepBo other = (BatchAddOrUpdateAssetJdSdkRepBo) o;
        if (!other.canEqual(this)) return false;
        Object this$addOrUpdateAssertReq = getAddOrUpdateAssertReq(), other$addOrUpdateAssertReq = other.getAddOrUpdateAssertReq();
        if (this$addOrUpdateAssertReq == null) { if (other$addOrUpdateAssertReq != null) return false; } else if (!this$addOrUpdateAssertReq.equals(other$addOrUpdateAssertReq)) return false;
        Object this$appKey = getAppKey(), other$appKey = other.getAppKey();
        return this$appKey == null ? other$appKey == null : this$appKey.equals(other$appKey);
    }
    protected boolean canEqual(Object other) { return other instanceof BatchAddOrUpdateAssetJdSdkRepBo; }
    /**
     * With both fields null the hash is 6061, from 1*59+43 = 102 and then 102*59+43. A non-null
     * list adds its hash, which is based on its elements and their order.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $addOrUpdateAssertReq = getAddOrUpdateAssertReq();
        result = result * 59 + ($addOrUpdateAssertReq == null ? 43 : $addOrUpdateAssertReq.hashCode());
        Object $appKey = getAppKey();
        return result * 59 + ($appKey == null ? 43 : $appKey.hashCode());
    }
    public String toString() { return "BatchAddOrUpdateAssetJdSdkRepBo(addOrUpdateAssertReq=" + getAddOrUpdateAssertReq() + ", appKey=" + getAppKey() + ")"; }
}
