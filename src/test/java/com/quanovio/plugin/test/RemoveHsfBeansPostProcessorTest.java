/*
 * A context holding the post-processor must never keep a definition whose class is the HSF
 * provider bean. Plain beans registered alongside it must survive the refresh.
 */
package com.quanovio.plugin.test;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * HSF provider definitions are dropped before any is made; other beans stay.
 */
class RemoveHsfBeansPostProcessorTest {

    @Test
    void hsfProvidersAreRemoved() {
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            GenericBeanDefinition provider = new GenericBeanDefinition();
            // Only the class name is set, so the check rests on the definition, not on a loaded
            // class.
            provider.setBeanClassName("com.taobao.hsf.app.spring.util.HSFSpringProviderBean");
            context.registerBeanDefinition("orderProvider", provider);
            context.registerBean("plain", StringBuilder.class);
            context.registerBean(RemoveHsfBeansPostProcessor.class);
            context.refresh();
            assertFalse(context.containsBean("orderProvider"));
            assertTrue(context.containsBean("plain"));
        }
    }
}
