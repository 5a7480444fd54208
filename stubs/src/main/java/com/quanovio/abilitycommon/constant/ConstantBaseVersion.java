package com.quanovio.abilitycommon.constant;

/**
 * Stand-in for the gateway library's key prefix of the platform's Redis entries; its bean is the
 * base library's subclass {@link com.quanovio.atp.base.constant.ConstantBaseVersion}.
 */
public class ConstantBaseVersion {

    public String getATP() {
        return "atp-";
    }
}
