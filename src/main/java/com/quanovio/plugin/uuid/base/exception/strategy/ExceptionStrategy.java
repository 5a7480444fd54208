/*
 * Abstract unchecked exception whose concrete subclasses must implement resolverException to
 * return a String, with or without a message.
 */
package com.quanovio.plugin.uuid.base.exception.strategy;

/**
 * 自定义异常策略
 */
public abstract class ExceptionStrategy extends RuntimeException {

    public ExceptionStrategy(String msg) {
        super(msg);
    }

    public ExceptionStrategy() {
        super();
    }

    public abstract String resolverException();
}
