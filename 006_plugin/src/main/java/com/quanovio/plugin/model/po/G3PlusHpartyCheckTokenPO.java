package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description 政务Token表
 */
@Data
@EqualsAndHashCode
public class G3PlusHpartyCheckTokenPO implements Serializable {
    /**
     * The callProtocol field uses "0" for JSON and "1" for form, the same codes as
     * G3PlusHpartyCheckConstants.callProtocol.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 插件id
     */
    private Long pluginId;
    /**
     * 认证分配编码
     */
    private String regionCode;
    /**
     * 认证用户名ID
     */
    private String clientId;
    /**
     * 访问Token
     */
    private String accessToken;
    /**
     * 调用协议 0,json 1,form
     */
    private String callProtocol;
}
