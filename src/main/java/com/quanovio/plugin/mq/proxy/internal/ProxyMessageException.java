/*
 * Unchecked exception whose message is subType, with e kept as its cause.
 */
package com.quanovio.plugin.mq.proxy.internal;

public class ProxyMessageException  extends  RuntimeException{
    private static final long serialVersionUID = -7955044966043287412L;

    public ProxyMessageException(String subType, Throwable e) {
        super(subType, e);
    }

}
