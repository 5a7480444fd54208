/*
 * Business exception whose resolverException result is simply the message given at construction.
 */
package com.quanovio.plugin.base.exception;

import com.quanovio.plugin.base.exception.strategy.ExceptionStrategy;

/**
 * @Description: 业务异常
 */
public class ZTBusinessException extends ExceptionStrategy {

    private static final long serialVersionUID = 1L;

    public ZTBusinessException(String msg) {
        super(msg);
    }

    @Override
    public String resolverException() {
        return getMessage();
    }
}
