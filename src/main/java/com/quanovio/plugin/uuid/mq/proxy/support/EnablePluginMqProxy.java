package com.quanovio.plugin.uuid.mq.proxy.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 启用插件化的{@link EnablePluginMqProxy}
 *
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Import({PluginMqProxyConfiguration.class})
public @interface EnablePluginMqProxy {

    /**
     * 消息处理类所在包数组,和basePackages功能一样
     *
     * @return
     */
    String[] value() default {};

    /**
     * 消息处理类所在包数组，系统会扫描其下的所有子包；未配置时使用被注解类所在的包
     *
     * @return
     */
    String[] basePackages() default {};
}
