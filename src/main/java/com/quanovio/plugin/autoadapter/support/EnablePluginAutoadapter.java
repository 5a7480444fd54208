/*
 * Marker annotation for configuration classes: through @Import, Spring runs the
 * PluginAutoadapterConfiguration registrar wherever this annotation is present.
 */
package com.quanovio.plugin.autoadapter.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({PluginAutoadapterConfiguration.class})
public @interface EnablePluginAutoadapter {
}
