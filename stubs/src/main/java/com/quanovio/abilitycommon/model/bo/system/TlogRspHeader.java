package com.quanovio.abilitycommon.model.bo.system;


import lombok.Data;

/**
 * Stand-in for the gateway library's supplier's answer.
 */
@Data
public class TlogRspHeader {

    private String rspDataString;

}
