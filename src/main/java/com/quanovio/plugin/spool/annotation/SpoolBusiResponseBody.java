package com.quanovio.plugin.spool.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可以放在controller方法上也可以放在业务类中；
 * 放在方法上只影响该方法本身，如果放在类上，则影响全类下的所有方法。
 */
@Target({ElementType.TYPE,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SpoolBusiResponseBody {
}
