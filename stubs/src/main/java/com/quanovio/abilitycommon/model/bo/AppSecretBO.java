package com.quanovio.abilitycommon.model.bo;


import lombok.Data;

/**
 * Stand-in for the gateway library's app credentials.
 */
@Data
public class AppSecretBO {

    private String appSecret;

    private String publicSecrets;

}
