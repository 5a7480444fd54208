/*
 * Turns an interface into a working client by creating a JDK dynamic proxy whose calls all land in
 * invoke. For methods carrying the annotation, the declared return type decides between a list
 * call and a single-object call on the shared caller. Errors other than the caller's own exception
 * are wrapped into that exception with a fixed code.
 */
package com.quanovio.plugin.tapclient.proxy;

import com.quanovio.plugin.tapclient.annotation.TapMethod;
import com.quanovio.plugin.tapclient.exception.TapCallEx;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;

public class TapClientInvocationHandler implements InvocationHandler {
    @Autowired
    private TapCaller tapCaller;
    private Class<?> interfaceClass;

    /**
     * Stores the interface and returns a proxy that implements only it, with this handler
     * receiving every call.
     */
    public Object bind(Class<?> cls) {
        interfaceClass = cls;
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{interfaceClass}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.isAnnotationPresent(TapMethod.class)) {
            TapMethod tapMethod = AnnotationUtils.getAnnotation(method, TapMethod.class);
            try {
                Type returnType = method.getGenericReturnType();
                // For a return type such as List<Order>, the raw type is a Collection, so callList
                // converts each element to Order; the type argument must be a plain class for the
                // cast.
                if (returnType instanceof ParameterizedType) {
                    ParameterizedType type = (ParameterizedType) returnType;
                    if (Collection.class.isAssignableFrom((Class<?>) type.getRawType())) {
                        return tapCaller.callList(tapMethod, args, (Class<?>) type.getActualTypeArguments()[0]);
                    }
                }
                // Any other return type, including a bare List, goes through call with the erased
                // class.
                return tapCaller.call(tapMethod, args, method.getReturnType());
            } catch (TapCallEx ex) {
                throw ex;
            } catch (Exception e) {
                e.printStackTrace();
                throw new TapCallEx("9999", "调用异常：" + e.getMessage());
            }
        } else {
            // Methods without @TapMethod return null, except equals and hashCode from Object,
            // which use the identity of the proxy.
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
            }
            return null;
        }
    }
}
