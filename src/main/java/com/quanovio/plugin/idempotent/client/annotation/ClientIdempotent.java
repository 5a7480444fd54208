package com.quanovio.plugin.idempotent.client.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 客户端幂等注解(面向所有业务方)
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ClientIdempotent {

    /**
     * 业务类型标识(用于区分不同业务,为空时默认使用 类名:方法名)
     * 例如: "demo:createOrder", "payment:processPayment"
     *
     * @return 业务类型
     */
    String bizType() default "";

    /**
     * 结果缓存时间(秒)
     * 默认1小时,用于完全相同请求的结果复用
     *
     * @return 缓存时间(秒)
     */
    int cacheSeconds() default 3600;
}
