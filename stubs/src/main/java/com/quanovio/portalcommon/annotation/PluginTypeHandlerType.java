package com.quanovio.portalcommon.annotation;

import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the portal library's handler marker: a plugin handler bean is registered for the
 * plugin type {@link #value()} at the extension point {@link #position()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface PluginTypeHandlerType {

    String value();

    ExtensionPointPositionEnum position();
}
