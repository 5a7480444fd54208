/*
 * Runtime-retained annotation for fields. It carries a key that defaults to "000000" and a
 * description that defaults to "SUCCESS", both readable through reflection.
 */
package com.quanovio.plugin.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
public @interface BusiRequest {

    String key() default "000000";

    String desc() default "SUCCESS";
}
