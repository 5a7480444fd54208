package com.quanovio.plugin.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 自动封装后端统一返回结果集
 */
// 此注解使用在类上 方法上
@Target({ElementType.TYPE,ElementType.METHOD})
// @Retention注解用于指定某个自定义注解的生命周期
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BusiResponseBody {
}
