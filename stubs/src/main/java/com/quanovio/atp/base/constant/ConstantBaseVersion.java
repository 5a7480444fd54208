package com.quanovio.atp.base.constant;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform base library's versioned key prefixes (Redis keys shared by the admin
 * side and the gateway). It is also the bean of the gateway library's class of the same name,
 * which it extends.
 */
@Component("constantBaseVersion")
public class ConstantBaseVersion extends com.quanovio.abilitycommon.constant.ConstantBaseVersion {

    private static final String VERSION = "1.0";

    public String getVersion() {
        return VERSION;
    }

    public String getCONTAIN_TOKEN_HPC() {
        return "containTokenHPC-" + VERSION;
    }

    public String getABILITY_PLATFORM_ERROR() {
        return getATP() + "abilityPlatformError-";
    }
}
