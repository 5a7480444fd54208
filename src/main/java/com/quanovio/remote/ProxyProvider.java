/*
 * A runtime annotation for classes that is meta-annotated with @Component, so annotated classes
 * are found by component scanning; it carries exposure settings for a remote service: delay,
 * version, group, retries and client timeout.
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
// on class level
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface ProxyProvider {

	/**
	 * 服务延迟暴露时间
	 */
	int delay() default -1;

	/**
	 * 服务的版本号
	 */
	String version() default "";

	/**
	 * 服务分组
	 */
	String group() default "";

	/**
	 * 服务重试次数
	 */
	int retries() default 3;

	/**
	 * 客户端超时时间
	 */
	long clientTimeout() default 60000;

}
