/*
 * Request object that updatePluginToken in AbilityTokenController fills from the JSON body and
 * passes to PluginService.handleModify. It carries an extension id, a list of deploy ids, an app
 * code, three extraction-path strings (timestamp, transId, token), a cluster id, creator and
 * updater ids with dates, and an enhanced-validation flag. Setters store and getters return the
 * same references, so the list and the Date objects are shared with callers. equals, hashCode and
 * toString each cover all twelve fields.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 插件JWT认证扩展对象
 *
 */
public class AbilityPluginJwtBO implements Serializable {
    /**
     * Fixed serialization id; changing it stops instances serialized earlier from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Nullable, and nothing in this class requires it, so a body that omits it arrives with null.
     */
    private Long pluginJwtId;//  	主键id
    /**
     * A null list and an empty list are different values here: equals returns false between them,
     * and hashCode uses 43 for null but the empty list's own hash otherwise.
     */
    private List<Long> abilityPluginDeployIds;// 	部署实例列表
    private Long appCode;//  	appCode 接入方Code
    /**
     * Held as plain text; no format or syntax check is made on the path strings in this class.
     */
    private String timestampPath;//  	timestamp	时间戳提取路径
    private String transIdPath;//  	transId	请求交易号提取路径
    private String tokenPath;//  	token	token提取路径
    private Long clusterId;//  	clusterId	集群ID
    private Long createUserId;//  	创建人Id
    /**
     * java.util.Date is mutable, and both the getter and the setter pass the same object through
     * without copying.
     */
    private Date createTime;//  	创建时间
    private Long updateUserId;//  	修改人Id
    private Date updateTime;//  	修改时间
    private Integer enhancedValidation;//  	是否加强校验

    public Long getPluginJwtId() {
        return pluginJwtId;
    }

    /**
     * Returns the stored list itself, so adding or removing ids through it changes this object's
     * equals and hashCode results.
     */
    public List<Long> getAbilityPluginDeployIds() {
        return abilityPluginDeployIds;
    }

    public Long getAppCode() {
        return appCode;
    }

    public String getTimestampPath() {
        return timestampPath;
    }

    public String getTransIdPath() {
        return transIdPath;
    }

    public String getTokenPath() {
        return tokenPath;
    }

    public Long getClusterId() {
        return clusterId;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Long getUpdateUserId() {
        return updateUserId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public Integer getEnhancedValidation() {
        return enhancedValidation;
    }

    public void setPluginJwtId(Long pluginJwtId) {
        this.pluginJwtId = pluginJwtId;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes the caller makes to it show up
     * here.
     */
    public void setAbilityPluginDeployIds(List<Long> abilityPluginDeployIds) {
        this.abilityPluginDeployIds = abilityPluginDeployIds;
    }

    public void setAppCode(Long appCode) {
        this.appCode = appCode;
    }

    public void setTimestampPath(String timestampPath) {
        this.timestampPath = timestampPath;
    }

    public void setTransIdPath(String transIdPath) {
        this.transIdPath = transIdPath;
    }

    public void setTokenPath(String tokenPath) {
        this.tokenPath = tokenPath;
    }

    public void setClusterId(Long clusterId) {
        this.clusterId = clusterId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    /**
     * Stores the given Date by reference; changing that Date afterwards changes this object's
     * createTime.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateUserId(Long updateUserId) {
        this.updateUserId = updateUserId;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setEnhancedValidation(Integer enhancedValidation) {
        this.enhancedValidation = enhancedValidation;
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut that returns true before any field is compared.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false without throwing.
        if (!(o instanceof AbilityPluginJwtBO)) return false;
        final AbilityPluginJwtBO other = (AbilityPluginJwtBO) o;
        // Calling canEqual on the other object lets a subclass that overrides it refuse equality,
        // which keeps the relation symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$pluginJwtId = this.getPluginJwtId();
        final Object other$pluginJwtId = other.getPluginJwtId();
        if (this$pluginJwtId == null ? other$pluginJwtId != null : !this$pluginJwtId.equals(other$pluginJwtId))
            return false;
        final Object this$abilityPluginDeployIds = this.getAbilityPluginDeployIds();
        final Object other$abilityPluginDeployIds = other.getAbilityPluginDeployIds();
        // List.equals compares elements in order, so the ids [1, 2] and [2, 1] make two otherwise
        // identical objects unequal.
        if (this$abilityPluginDeployIds == null ? other$abilityPluginDeployIds != null : !this$abilityPluginDeployIds.equals(other$abilityPluginDeployIds))
            return false;
        final Object this$appCode = this.getAppCode();
        final Object other$appCode = other.getAppCode();
        if (this$appCode == null ? other$appCode != null : !this$appCode.equals(other$appCode)) return false;
        final Object this$timestampPath = this.getTimestampPath();
        final Object other$timestampPath = other.getTimestampPath();
        if (this$timestampPath == null ? other$timestampPath != null : !this$timestampPath.equals(other$timestampPath))
            return false;
        final Object this$transIdPath = this.getTransIdPath();
        final Object other$transIdPath = other.getTransIdPath();
        if (this$transIdPath == null ? other$transIdPath != null : !this$transIdPath.equals(other$transIdPath))
            return false;
        final Object this$tokenPath = this.getTokenPath();
        final Object other$tokenPath = other.getTokenPath();
        if (this$tokenPath == null ? other$tokenPath != null : !this$tokenPath.equals(other$tokenPath)) return false;
        final Object this$clusterId = this.getClusterId();
        final Object other$clusterId = other.getClusterId();
        if (this$clusterId == null ? other$clusterId != null : !this$clusterId.equals(other$clusterId)) return false;
        final Object this$createUserId = this.getCreateUserId();
        final Object other$createUserId = other.getCreateUserId();
        if (this$createUserId == null ? other$createUserId != null : !this$createUserId.equals(other$createUserId))
            return false;
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        // Date.equals compares the millisecond time values, so two Date objects for the same
        // instant are equal.
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
            return false;
        final Object this$updateUserId = this.getUpdateUserId();
        final Object other$updateUserId = other.getUpdateUserId();
        if (this$updateUserId == null ? other$updateUserId != null : !this$updateUserId.equals(other$updateUserId))
            return false;
        final Object this$updateTime = this.getUpdateTime();
        final Object other$updateTime = other.getUpdateTime();
        if (this$updateTime == null ? other$updateTime != null : !this$updateTime.equals(other$updateTime))
            return false;
        final Object this$enhancedValidation = this.getEnhancedValidation();
        final Object other$enhancedValidation = other.getEnhancedValidation();
        if (this$enhancedValidation == null ? other$enhancedValidation != null : !this$enhancedValidation.equals(other$enhancedValidation))
            return false;
        return true;
    }

    /**
     * A subclass adding fields should override this to require its own type, or a parent and a
     * child with the same twelve values compare equal.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AbilityPluginJwtBO;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + fieldHash, with 43 for null, over the same
        // twelve fields as equals so equal objects hash alike. For example, with every field null
        // it starts 1*59+43 = 102, then 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $pluginJwtId = this.getPluginJwtId();
        result = result * PRIME + ($pluginJwtId == null ? 43 : $pluginJwtId.hashCode());
        final Object $abilityPluginDeployIds = this.getAbilityPluginDeployIds();
        // The list's hash depends on element order and values, so mutating the list after storing
        // this object in a hash-based collection leaves it under a stale hash.
        result = result * PRIME + ($abilityPluginDeployIds == null ? 43 : $abilityPluginDeployIds.hashCode());
        final Object $appCode = this.getAppCode();
        result = result * PRIME + ($appCode == null ? 43 : $appCode.hashCode());
        final Object $timestampPath = this.getTimestampPath();
        result = result * PRIME + ($timestampPath == null ? 43 : $timestampPath.hashCode());
        final Object $transIdPath = this.getTransIdPath();
        result = result * PRIME + ($transIdPath == null ? 43 : $transIdPath.hashCode());
        final Object $tokenPath = this.getTokenPath();
        result = result * PRIME + ($tokenPath == null ? 43 : $tokenPath.hashCode());
        final Object $clusterId = this.getClusterId();
        result = result * PRIME + ($clusterId == null ? 43 : $clusterId.hashCode());
        final Object $createUserId = this.getCreateUserId();
        result = result * PRIME + ($createUserId == null ? 43 : $createUserId.hashCode());
        final Object $createTime = this.getCreateTime();
        // Date's hash comes from its millisecond value, so mutating a shared Date also changes
        // this result.
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        final Object $updateUserId = this.getUpdateUserId();
        result = result * PRIME + ($updateUserId == null ? 43 : $updateUserId.hashCode());
        final Object $updateTime = this.getUpdateTime();
        result = result * PRIME + ($updateTime == null ? 43 : $updateTime.hashCode());
        final Object $enhancedValidation = this.getEnhancedValidation();
        result = result * PRIME + ($enhancedValidation == null ? 43 : $enhancedValidation.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints all twelve fields in declaration order; the deploy-id list and the Dates appear
        // through their own toString, and nulls print as null.
        return "AbilityPluginJwtBO(pluginJwtId=" + this.getPluginJwtId() + ", abilityPluginDeployIds=" + this.getAbilityPluginDeployIds() + ", appCode=" + this.getAppCode() + ", timestampPath=" + this.getTimestampPath() + ", transIdPath=" + this.getTransIdPath() + ", tokenPath=" + this.getTokenPath() + ", clusterId=" + this.getClusterId() + ", createUserId=" + this.getCreateUserId() + ", createTime=" + this.getCreateTime() + ", updateUserId=" + this.getUpdateUserId() + ", updateTime=" + this.getUpdateTime() + ", enhancedValidation=" + this.getEnhancedValidation() + ")";
    }
}
