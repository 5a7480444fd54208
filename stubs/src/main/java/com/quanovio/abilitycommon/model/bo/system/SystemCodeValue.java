package com.quanovio.abilitycommon.model.bo.system;


import lombok.Data;

/**
 * Stand-in for the gateway library's system code value.
 */
@Data
public class SystemCodeValue {

    private String dicValue;

}
