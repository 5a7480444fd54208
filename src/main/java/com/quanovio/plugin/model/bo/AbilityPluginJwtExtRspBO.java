/*
 * Serializable carrier of six nullable fields for a JWT plugin extension: a secret string, a
 * cluster id and name, an enhanced-validation flag, a publicSecrets string and the extension id.
 * The getters and setters only read and write the fields and do no validation. equals, hashCode
 * and toString each use all six fields, so two instances are equal only when every field matches,
 * with null matching only null.
 */
package com.quanovio.plugin.model.bo;

import java.io.Serializable;

/**
 * <p>
 *      插件返回对象扩展字段
 */
public class AbilityPluginJwtExtRspBO implements Serializable {

    /**
     * Fixed serialization id; it must stay unchanged for instances serialized earlier to keep
     * deserializing after compatible field changes.
     */
    private static final long serialVersionUID = 4991018846538878522L;

    /**
     * appSecret 秘钥
     */
    private String appSecret;
    /**
     * clusterId 集群ID
     */
    private Long clusterId;

    /**
     * clusterName 集群名称
     */
    private String clusterName;

    /**
     * enhancedValidation	是否加强校验
     */
    private Integer enhancedValidation;

    /**
     * publicSecrets	publicSecrets接口
     */
    private String publicSecrets;

    /**
     * pluginJwtId	对应扩展id
     */
    private Long pluginJwtId;

    public String getAppSecret() {
        return appSecret;
    }

    public Long getClusterId() {
        return clusterId;
    }

    public String getClusterName() {
        return clusterName;
    }

    /**
     * Boxed Integer, so null is a distinct state from every number; equals treats null as equal
     * only to another null.
     */
    public Integer getEnhancedValidation() {
        return enhancedValidation;
    }

    public String getPublicSecrets() {
        return publicSecrets;
    }

    public Long getPluginJwtId() {
        return pluginJwtId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setClusterId(Long clusterId) {
        this.clusterId = clusterId;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public void setEnhancedValidation(Integer enhancedValidation) {
        this.enhancedValidation = enhancedValidation;
    }

    public void setPublicSecrets(String publicSecrets) {
        this.publicSecrets = publicSecrets;
    }

    public void setPluginJwtId(Long pluginJwtId) {
        this.pluginJwtId = pluginJwtId;
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut that returns true before any field is compared.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false without throwing.
        if (!(o instanceof AbilityPluginJwtExtRspBO)) return false;
        final AbilityPluginJwtExtRspBO other = (AbilityPluginJwtExtRspBO) o;
        // Asking the other object's canEqual lets a subclass that overrides it refuse equality
        // with a plain instance, which keeps equals symmetric in both directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$appSecret = this.getAppSecret();
        final Object other$appSecret = other.getAppSecret();
        // Null-safe comparison: two nulls count as equal, and a null against a non-null does not;
        // every field below uses the same pattern.
        if (this$appSecret == null ? other$appSecret != null : !this$appSecret.equals(other$appSecret)) return false;
        final Object this$clusterId = this.getClusterId();
        final Object other$clusterId = other.getClusterId();
        if (this$clusterId == null ? other$clusterId != null : !this$clusterId.equals(other$clusterId)) return false;
        final Object this$clusterName = this.getClusterName();
        final Object other$clusterName = other.getClusterName();
        if (this$clusterName == null ? other$clusterName != null : !this$clusterName.equals(other$clusterName))
            return false;
        final Object this$enhancedValidation = this.getEnhancedValidation();
        final Object other$enhancedValidation = other.getEnhancedValidation();
        if (this$enhancedValidation == null ? other$enhancedValidation != null : !this$enhancedValidation.equals(other$enhancedValidation))
            return false;
        final Object this$publicSecrets = this.getPublicSecrets();
        final Object other$publicSecrets = other.getPublicSecrets();
        if (this$publicSecrets == null ? other$publicSecrets != null : !this$publicSecrets.equals(other$publicSecrets))
            return false;
        final Object this$pluginJwtId = this.getPluginJwtId();
        final Object other$pluginJwtId = other.getPluginJwtId();
        if (this$pluginJwtId == null ? other$pluginJwtId != null : !this$pluginJwtId.equals(other$pluginJwtId))
            return false;
        return true;
    }

    /**
     * A subclass that adds fields should override this to require its own type; otherwise a parent
     * and a child with the same six values compare equal.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AbilityPluginJwtExtRspBO;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 + fieldHash, with 43 used for null, in the same
        // field order as equals. For example, with all fields null the result goes 1*59+43 = 102,
        // then 102*59+43 = 6061, and so on for six steps.
        final int PRIME = 59;
        int result = 1;
        final Object $appSecret = this.getAppSecret();
        result = result * PRIME + ($appSecret == null ? 43 : $appSecret.hashCode());
        final Object $clusterId = this.getClusterId();
        result = result * PRIME + ($clusterId == null ? 43 : $clusterId.hashCode());
        final Object $clusterName = this.getClusterName();
        result = result * PRIME + ($clusterName == null ? 43 : $clusterName.hashCode());
        final Object $enhancedValidation = this.getEnhancedValidation();
        result = result * PRIME + ($enhancedValidation == null ? 43 : $enhancedValidation.hashCode());
        final Object $publicSecrets = this.getPublicSecrets();
        result = result * PRIME + ($publicSecrets == null ? 43 : $publicSecrets.hashCode());
        final Object $pluginJwtId = this.getPluginJwtId();
        result = result * PRIME + ($pluginJwtId == null ? 43 : $pluginJwtId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order; a null field prints as the text null.
        return "AbilityPluginJwtExtRspBO(appSecret=" + this.getAppSecret() + ", clusterId=" + this.getClusterId() + ", clusterName=" + this.getClusterName() + ", enhancedValidation=" + this.getEnhancedValidation() + ", publicSecrets=" + this.getPublicSecrets() + ", pluginJwtId=" + this.getPluginJwtId() + ")";
    }
}
