package com.quanovio.abilitycommon.config.system;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the gateway library's admin-side address: gateway.admin-path (base URL of the admin
 * side, read at each call so a placeholder on the running port resolves) and gateway.admin-context.
 */
@Component
public class SystemParam {

    private final Environment environment;

    public SystemParam(Environment environment) {
        this.environment = environment;
    }

    public String getAdminPath() {
        return environment.getRequiredProperty("gateway.admin-path");
    }

    public String getContext() {
        return environment.getProperty("gateway.admin-context", "");
    }
}
