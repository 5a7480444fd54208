/*
 * Holds the OBS connection settings and the default object ACL that ObsFileClient reads on each
 * call. Lombok's @Data generates the accessors, equals and hashCode.
 */
package com.quanovio.plugin.file.obs;

import com.obs.services.model.AccessControlList;
import com.quanovio.plugin.file.constant.ObsFileAccessAuthEnum;

import lombok.Data;
import lombok.ToString;

import org.springframework.util.StringUtils;

/**
 * <p>
 * 华为云OBS配置类
 * </p>
 */
@Data
@ToString
public class ObsConfig {

    /**
     * 服务节点
     */
    private String endPoint;

    /**
     * obs-ak
     */
    private String ak;

    /**
     * obs-sk
     */
    private String sk;

    /**
     * 桶名
     */
    private String bucketName;

    /**
     * 访问地址
     */
    private String accessUrl;

    /**
     * 默认访问权限
     */
    private AccessControlList obsAccessAuth;

    public ObsConfig(){}

    /**
     * Resolves a non-blank access code to an ACL once, at construction. A blank or null code
     * leaves obsAccessAuth null, so uploads then get an ACL only if one is passed per call.
     */
    public ObsConfig(String endPoint, String ak, String sk, String bucketName, String accessUrl, String accessAuth) {
        this.endPoint = endPoint;
        this.ak = ak;
        this.sk = sk;
        this.bucketName = bucketName;
        this.accessUrl = accessUrl;
        if (StringUtils.hasText(accessAuth)){
            this.obsAccessAuth = ObsFileAccessAuthEnum.getAccessControlByCode(accessAuth);
        }else {
            this.obsAccessAuth = null;
        }
    }

    /**
     * Gives false when any of endPoint, ak, sk or bucketName is null, empty or whitespace.
     * accessUrl and obsAccessAuth are not checked.
     */
    public boolean check(){
        if (org.apache.commons.lang3.StringUtils.isBlank(this.endPoint) ||
                org.apache.commons.lang3.StringUtils.isBlank(this.ak) ||
                org.apache.commons.lang3.StringUtils.isBlank(this.sk) ||
                org.apache.commons.lang3.StringUtils.isBlank(this.bucketName)) {
            return false;
        }
        return true;
    }

}
