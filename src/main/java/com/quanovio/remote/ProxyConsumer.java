/*
 * Declares a class-level annotation that is kept at runtime and meta-annotated with Spring's
 * @Component, so annotated classes are candidates for component scanning. Its elements carry
 * per-consumer settings with defaults: clientTimeout 60000, connectionNum 0, lazy true,
 * loadbalance "random", check false, and empty strings for the rest.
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
public @interface ProxyConsumer {

	/**
	 * bean 的 id
	 */
	String beanId() default "";

	/**
	 * 服务的版本号
	 */
	String version() default  "";

	/**
	 * 客户端超时时间
	 */
	long clientTimeout() default  60000;


	/**
	 * 连接数
	 */
	int connectionNum() default 0;

	/**
	 * 服务分组
	 */
	String group() default  "";

	/**
	 * 服务调用目标
	 */
	String target() default "";


	/**
	 * 是否延迟加载
	 */
	boolean lazy() default true;

	/**
	 * 调用方负载均衡算法
	 */
	String loadbalance() default "random";


	/**
	 * 是否检查
	 */
	boolean check() default false;

}
