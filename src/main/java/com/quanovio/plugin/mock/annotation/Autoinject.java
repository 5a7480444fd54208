package com.quanovio.plugin.mock.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 测试装配: marks a field that AutoinjectHandle fills, from the Spring context (WIRED) or the mock package (MOCK)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Autoinject {

    InjectType value() default InjectType.WIRED;
}
