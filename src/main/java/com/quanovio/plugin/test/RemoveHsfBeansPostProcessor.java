/*
 * Removes every bean definition whose class name equals HSF_NAME before any beans are created, so
 * the context starts without those beans. Spring passes the context to setApplicationContext
 * first, and postProcessBeanFactory then edits that context's factory rather than the factory it
 * is handed.
 */
package com.quanovio.plugin.test;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class RemoveHsfBeansPostProcessor implements BeanFactoryPostProcessor, ApplicationContextAware {

    private static final String HSF_NAME = "com.taobao.hsf.app.spring.util.HSFSpringProviderBean";

    private ApplicationContext applicationContext;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        DefaultListableBeanFactory factory = null;
        // Only these two context types are handled; for any other kind, factory stays null and
        // nothing is removed.
        if (applicationContext instanceof GenericApplicationContext) {
            factory = (DefaultListableBeanFactory) ((GenericApplicationContext) applicationContext).getBeanFactory();
        } else if (applicationContext instanceof ClassPathXmlApplicationContext) {
            factory = (DefaultListableBeanFactory) ((ClassPathXmlApplicationContext) applicationContext).getBeanFactory();
        }
        if (factory != null) {
            String[] beanDefinitionNames = ((BeanDefinitionRegistry) factory).getBeanDefinitionNames();
            for (String name : beanDefinitionNames) {
                final BeanDefinition beanDefinition = ((BeanDefinitionRegistry) factory).getBeanDefinition(name);
                // Definitions with no class name are skipped, and only an exact name match is
                // removed, so subclasses stay registered.
                if (beanDefinition.getBeanClassName() != null && beanDefinition.getBeanClassName().equals(HSF_NAME)) {
                    ((BeanDefinitionRegistry) factory).removeBeanDefinition(name);
                }

            }
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Must be set before postProcessBeanFactory runs, because otherwise the instanceof checks
        // fail and nothing is removed.
        this.applicationContext = applicationContext;
    }
}
