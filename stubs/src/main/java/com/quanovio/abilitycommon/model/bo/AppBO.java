package com.quanovio.abilitycommon.model.bo;


import lombok.Data;

/**
 * Stand-in for the gateway library's calling app.
 */
@Data
public class AppBO {

    private Long appId;

    private String appCode;

}
