/*
 * Checks how PluginService.handleModify dispatches, using a hand-built Spring context that holds a
 * single handler. That handler is an EchoHandler wrapped in a class-based CGLIB proxy whose
 * interceptor counts calls. A matching type and position must reach the handler through the proxy.
 * A position with no handler must answer code "1" without touching the proxy.
 */
package com.quanovio.plugin.host;

import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.PluginService;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.util.concurrent.atomic.AtomicInteger;

import org.aopalliance.intercept.MethodInterceptor;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.support.GenericApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rules of PluginService.handleModify: the handler is found by (type, position) also when it is a
 * proxy, and called through the proxy; a pair without handler answers an error.
 */
class PluginServiceDispatchTest {

    /**
     * Declared for type "echo" at the ability position. handleModify wraps its argument as success
     * data, so the test can see that its input passed through unchanged.
     */
    @PluginTypeHandlerType(value = "echo", position = ExtensionPointPositionEnum.ABILITY_POSITION)
    public static class EchoHandler extends AbstractPluginHandler<Object> {
        @Override
        public RspBO handleModify(Object data) {
            return RspBO.success(data);
        }
    }

    @Test
    void proxiedHandlerIsFoundAndMissingPairIsAnError() {
        AtomicInteger advised = new AtomicInteger();
        ProxyFactory factory = new ProxyFactory(new EchoHandler());
        // Forces a subclass proxy, so the proxy is an EchoHandler subclass and the cast to
        // AbstractPluginHandler below holds.
        factory.setProxyTargetClass(true);
        factory.addAdvice((MethodInterceptor) invocation -> {
            advised.incrementAndGet();
            return invocation.proceed();
        });
        Object proxy = factory.getProxy();
        assertTrue(AopUtils.isCglibProxy(proxy));
        GenericApplicationContext context = new GenericApplicationContext();
        // The supplier hands out the proxy itself, so every call PluginService makes on this bean
        // goes through the counting interceptor.
        context.registerBean("echoHandler", AbstractPluginHandler.class, () -> (AbstractPluginHandler) proxy);
        context.refresh();
        PluginService pluginService = new PluginService(context);

        RspBO rspBO = pluginService.handleModify("x", "echo", ExtensionPointPositionEnum.ABILITY_POSITION.getCode());
        assertEquals("0", rspBO.getCode());
        assertEquals("x", rspBO.getData());
        // Exactly one advised call shows that handleModify was invoked on the proxy rather than on
        // the unwrapped target.
        assertEquals(1, advised.get());

        RspBO missing = pluginService.handleModify("x", "echo", ExtensionPointPositionEnum.EXPORT_POSITION.getCode());
        assertEquals("1", missing.getCode());
        // The count stays at 1 because the missing pair answers its error without calling any
        // handler.
        assertEquals(1, advised.get());
    }
}
