/*
 * Marker annotation with no members; it can go on classes or methods and is kept at runtime, so
 * reflection can detect it.
 */
package com.quanovio.plugin.uuid.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BusiResponseBody {
}
