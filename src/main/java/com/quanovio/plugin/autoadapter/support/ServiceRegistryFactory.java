/*
 * Returns a new DubboServiceRegistryStrategy when dubboFlag is true, otherwise a new
 * HsfServiceRegistryStrategy, passing the custom flag to either.
 */
package com.quanovio.plugin.autoadapter.support;

public class ServiceRegistryFactory {

    public static ServiceRegistryStrategy createRegistryStrategy(boolean dubboFlag, boolean custom) {
        if (dubboFlag) {
            return new DubboServiceRegistryStrategy(custom);
        } else {
            return new HsfServiceRegistryStrategy(custom);
        }
    }
}
