package com.quanovio.plugin.common.strategy;

/**
 * 异常处理抽象策略
 */
public abstract class ExceptionStrategy extends RuntimeException{

    /**
     * 异常处理方法
     */
    public abstract String resolverException();
}
