package com.quanovio.plugin.model.bo.req;

/**
 * 修改插件请求封装实体
 *
 */
public class ModPluginExtReqBO {

    private static final long serialVersionUID = 6072159646104944982L;
    /**
     * Long型appId 接入方ID
     */
    private Long appId;
    /**
     * String型appCode 接入方Code
     */
    private String appCode;
    /**
     * Long型clusterId 集群ID
     */
    private Long clusterId;
    /**
     * Integer型enhancedValidation 是否加强校验
     */
    private Integer enhancedValidation;
    /**
     * String型publicSecrets publicSecrets接口
     */
    private String publicSecrets;
    /**
     * Long型pluginJwtId 对应扩展id
     */
    private Long pluginJwtId;

    /**
     * Getter method for property <tt>appId</tt>.
     *
     * @return property value of appId
     */
    public Long getAppId() {
        return appId;
    }

    /**
     * Getter method for property <tt>appCode</tt>.
     *
     * @return property value of appCode
     */
    public String getAppCode() {
        return appCode;
    }

    /**
     * Getter method for property <tt>clusterId</tt>.
     *
     * @return property value of clusterId
     */
    public Long getClusterId() {
        return clusterId;
    }

    /**
     * Getter method for property <tt>enhancedValidation</tt>.
     *
     * @return property value of enhancedValidation
     */
    public Integer getEnhancedValidation() {
        return enhancedValidation;
    }

    /**
     * Getter method for property <tt>publicSecrets</tt>.
     *
     * @return property value of publicSecrets
     */
    public String getPublicSecrets() {
        return publicSecrets;
    }

    /**
     * Getter method for property <tt>pluginJwtId</tt>.
     *
     * @return property value of pluginJwtId
     */
    public Long getPluginJwtId() {
        return pluginJwtId;
    }

    /**
     * Set method for property <tt>appId</tt>.
     *
     * @param appId value to be assigned to property appId
     */
    public void setAppId(Long appId) {
        this.appId = appId;
    }

    /**
     * Set method for property <tt>appCode</tt>.
     *
     * @param appCode value to be assigned to property appCode
     */
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    /**
     * Set method for property <tt>clusterId</tt>.
     *
     * @param clusterId value to be assigned to property clusterId
     */
    public void setClusterId(Long clusterId) {
        this.clusterId = clusterId;
    }

    /**
     * Set method for property <tt>enhancedValidation</tt>.
     *
     * @param enhancedValidation value to be assigned to property enhancedValidation
     */
    public void setEnhancedValidation(Integer enhancedValidation) {
        this.enhancedValidation = enhancedValidation;
    }

    /**
     * Set method for property <tt>publicSecrets</tt>.
     *
     * @param publicSecrets value to be assigned to property publicSecrets
     */
    public void setPublicSecrets(String publicSecrets) {
        this.publicSecrets = publicSecrets;
    }

    /**
     * Set method for property <tt>pluginJwtId</tt>.
     *
     * @param pluginJwtId value to be assigned to property pluginJwtId
     */
    public void setPluginJwtId(Long pluginJwtId) {
        this.pluginJwtId = pluginJwtId;
    }

    /**
     * All six fields are compared by value, with null equal to null. appCode is compared as a
     * String here, so "007" and "7" are different, although AbilityPluginJwtBO holds appCode as a
     * Long, where both would be the same value 7.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ModPluginExtReqBO)) return false;
        final ModPluginExtReqBO other = (ModPluginExtReqBO) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$appId = this.getAppId();
        final Object other$appId = other.getAppId();
        if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
        final Object this$appCode = this.getAppCode();
        final Object other$appCode = other.getAppCode();
        if (this$appCode == null ? other$appCode != null : !this$appCode.equals(other$appCode)) return false;
        final Object this$clusterId = this.getClusterId();
        final Object other$clusterId = other.getClusterId();
        if (this$clusterId == null ? other$clusterId != null : !this$clusterId.equals(other$clusterId)) return false;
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
     * Subclasses adding fields should override this to accept only their own type, so a parent
     * never equals a child with extra state.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ModPluginExtReqBO;
    }

    /**
     * The hash uses the same six fields as equals, in the same order. A null field contributes 43,
     * and the multiplication by 59 wraps on int overflow. With all six fields null, the result is
     * 437864549, the same value as an all-null AbilityPluginJwtExtRspBO. Hashes from different
     * classes can therefore collide.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $appId = this.getAppId();
        result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
        final Object $appCode = this.getAppCode();
        result = result * PRIME + ($appCode == null ? 43 : $appCode.hashCode());
        final Object $clusterId = this.getClusterId();
        result = result * PRIME + ($clusterId == null ? 43 : $clusterId.hashCode());
        final Object $enhancedValidation = this.getEnhancedValidation();
        result = result * PRIME + ($enhancedValidation == null ? 43 : $enhancedValidation.hashCode());
        final Object $publicSecrets = this.getPublicSecrets();
        result = result * PRIME + ($publicSecrets == null ? 43 : $publicSecrets.hashCode());
        final Object $pluginJwtId = this.getPluginJwtId();
        result = result * PRIME + ($pluginJwtId == null ? 43 : $pluginJwtId.hashCode());
        return result;
    }

    /**
     * publicSecrets is printed exactly as stored, so logging this request object writes that value
     * to the log.
     */
    @Override
    public String toString() {
        return "ModPluginExtReqBO(appId=" + this.getAppId() + ", appCode=" + this.getAppCode() + ", clusterId=" + this.getClusterId() + ", enhancedValidation=" + this.getEnhancedValidation() + ", publicSecrets=" + this.getPublicSecrets() + ", pluginJwtId=" + this.getPluginJwtId() + ")";
    }
}
