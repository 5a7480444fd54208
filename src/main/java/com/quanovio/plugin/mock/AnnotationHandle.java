/*
 * Handler contract: hasExist checks a field for the handled annotation, and invok then injects
 * that field using the Spring context.
 */
package com.quanovio.plugin.mock;

import java.lang.reflect.Field;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * 注解处理接口，负责annotation判断和逻辑处理
 */
public interface AnnotationHandle {
    boolean hasExist(Field field);

    Object invok(Object object, String beanName, Field field, ApplicationContext applicationContext) throws BeansException;
}
