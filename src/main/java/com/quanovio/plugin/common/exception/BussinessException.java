/*
 * Unchecked exception whose resolverException returns the message given at construction;
 * getMessage stays null because the superclass receives no message.
 */
package com.quanovio.plugin.common.exception;

import com.quanovio.plugin.common.strategy.ExceptionStrategy;

/**
 * 异常处理策略
 */
public class BussinessException extends ExceptionStrategy {

    private static final long serialVersionUID = 1L;

    private String msg;

    public BussinessException(String msg) {
        this.msg = msg;
    }

    @Override
    public String resolverException() {
        return this.msg;
    }
}
