/*
 * Abstract unchecked exception base; each subclass builds its own error response text in
 * resolverException, with or without a message.
 */
package com.quanovio.plugin.base.exception.strategy;

/**
 * @Description: 统一管理异常
 */
public abstract class ExceptionStrategy extends RuntimeException{


    public ExceptionStrategy(String msg){
        super(msg);
    }

    public ExceptionStrategy(){
        super();
    }

    /**
     * 响应错误异常类
     * @return 具体错误异常
     */
    public abstract String resolverException();
}
