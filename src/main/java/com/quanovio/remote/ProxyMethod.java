/*
 * Declares an element-less marker annotation for types, kept at runtime and carrying Spring's
 * @Component, so marked classes become scan candidates.
 */
package com.quanovio.remote;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface ProxyMethod {
	// marker annotation for classes

}
