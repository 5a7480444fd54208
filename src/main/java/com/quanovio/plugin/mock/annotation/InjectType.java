/*
 * Chooses which resolution strategy AutoinjectHandle applies to an Autoinject field.
 */
package com.quanovio.plugin.mock.annotation;

/**
 * 程序中必须用对应的枚举即可
 *
 * WIRED：装配逻辑，优先从Spring容器中查找impl实现，找不到再从mock包下查找
 * MOCK：装配逻辑，从mock包下查找
 */
public enum InjectType {
    WIRED,
    MOCK
}
