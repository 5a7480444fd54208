/*
 * Turns a serializable getter method reference into its property name. It calls the lambda's
 * generated writeReplace method to obtain a SerializedLambda and then reads the implementing
 * method's name.
 */
package com.quanovio.plugin.spool.utils;

import java.beans.Introspector;
import java.io.Serializable;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.function.Function;

/**
 * 由 getter 方法引用取得字段名, 如 Bo::getTaskId 得到 "taskId"
 */
public final class RefField {

    private RefField() {
    }

    @FunctionalInterface
    public interface SerializableFunction<T, R> extends Function<T, R>, Serializable {
    }

    public static <T> String delay(SerializableFunction<T, ?> getter) {
        try {
            Method writeReplace = getter.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            String name = ((SerializedLambda) writeReplace.invoke(getter)).getImplMethodName();
            // Strips a leading "is", otherwise the first three characters, and then decapitalizes.
            // So getTaskId gives "taskId" and isRetry gives "retry", while getURL stays "URL"
            // because decapitalize leaves names whose first two letters are capitals.
            return Introspector.decapitalize(name.startsWith("is") ? name.substring(2) : name.substring(3));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
