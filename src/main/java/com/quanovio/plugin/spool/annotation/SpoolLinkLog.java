package com.quanovio.plugin.spool.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 链路日志
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SpoolLinkLog {

    /**
     * 方法描述
     *
     * @return
     */
    String desc() default "";

    /**
     * 入参-继承SpoolCheckBaseBo的入参不需要开
     *
     * @return
     */
    boolean reqBoOpen() default false;

    /**
     * 出参-返回值默认开
     *
     * @return
     */
    boolean rspBoOpen() default true;

    /**
     * 其它参数入参描述
     * @return
     */
    String others() default "";

}
