/*
 * A runtime-visible class annotation meta-annotated with Spring's @Component, so classes marked
 * with it are found by component scanning; value names the bean.
 */
package com.quanovio.plugin.db.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
@Documented
@Component
public @interface MyBatisRepo {

	/**
	 * spring bean name
	 */
	String value() default "";
}
