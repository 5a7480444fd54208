package com.zenronix.umc.security.idempotent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * <b>功能描述：</b>  幂等性注解。<br>
 */

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Idempotent {

    /**
     *  <b>功能描述：</b> 缓存key请求参数名称<br>
     */
    String[] params() default {};

    /**
     *  <b>功能描述：</b> 缓存过期时间，默认3小时 <br>
     */
    int expire() default 10800;

    /**
     *  <b>功能描述：</b> 注解描述 <br>
     */
    String desc() default "";
}
