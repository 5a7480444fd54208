/*
 * Declares the runtime annotation that marks an interface method as a remote call, which the proxy
 * handler reads to choose the endpoint, configuration key and envelope mode.
 */
package com.quanovio.plugin.tapclient.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention is required because the handler looks the annotation up by reflection on each
 * call.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface TapMethod {
    /**
     * 服务编码
     *
     * @return
     */
    String serviceCode() default "";

    /**
     * path
     *
     * @return
     */
    String path();

    /**
     * 是否透传
     *
     * @return
     */
    boolean isTrans() default false;

    /**
     * 读取配置时使用的键
     *
     * @return
     */
    String propKey() default "key";

}
