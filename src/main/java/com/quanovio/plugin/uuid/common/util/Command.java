/*
 * Generic two-argument operation that returns an int status code.
 */
package com.quanovio.plugin.uuid.common.util;

public interface Command<S,T> {

    public static final int SUCCESS = 0;
    public static final int ERROR   = 1;
    int operate(S s,T t);
}
