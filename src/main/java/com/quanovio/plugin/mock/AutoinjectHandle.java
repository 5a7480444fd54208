/*
 * Injects Autoinject-annotated fields of a bean through reflection and returns the same bean. For
 * MOCK it builds a class named after the field's type, placed in a "mock" subpackage of that
 * type's package with an "Impl" suffix. For WIRED it first asks the Spring context for a bean
 * named after the field plus "Impl", checking the parent context as well. If no bean is found, it
 * falls back to that mock class. When neither source yields an object, it throws
 * BeanInitializationException with a message that depends on the declared type.
 */
package com.quanovio.plugin.mock;

import com.quanovio.plugin.mock.annotation.Autoinject;
import com.quanovio.plugin.mock.annotation.InjectType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.context.ApplicationContext;

/**
 * 默认Autoinject逻辑处理
 * 装配逻辑：Spring容器中查找impl实现->mock包下查找
 */
public class AutoinjectHandle implements AnnotationHandle {

    @SuppressWarnings("all")
    private static Logger logger = LoggerFactory.getLogger(AutoinjectHandle.class);

    @Override
    public boolean hasExist(Field field) {
        // A null field reports no annotation instead of failing.
        if (field == null) {
            return false;
        }
        // Only annotations declared directly on the field are checked, not inherited ones.
        for (Annotation annotation : field.getDeclaredAnnotations()) {
            if (annotation instanceof Autoinject) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object invok(Object bean, String beanName, Field field, ApplicationContext applicationContext) throws BeansException {
        // Precondition is that hasExist(field) returned true; otherwise autoMock is null and
        // autoMock.value() throws NullPointerException.
        Autoinject autoMock = field.getDeclaredAnnotation(Autoinject.class);
        /**
         * MOCK类型下，只要mock包下的类存在，就会自动被注入mock类
         */
        if (InjectType.MOCK == autoMock.value() && hasBeanMock(field)) {
            invokLog(beanName, field, autoMock, InjectType.MOCK);
            return getBeanByMock(bean, field);
        }
        /**
         * wired装配优先，寻找测试实现类
         */
        if (InjectType.WIRED == autoMock.value()) {

            // 先找对应的Impl注入
            Object beanImpl = findBeanImpl(field, applicationContext);
            // findBeanImpl returns null rather than throwing when no bean is found, which is what
            // lets the mock fallback below run.
            if (null != beanImpl) {
                invokLog(beanName, field, autoMock, InjectType.WIRED);
                return getBeanByImpl(bean, field, beanImpl);
            } else {
                // 再找mock下对外的类注入
                if (hasBeanMock(field)) {
                    // The log shows the declared type as WIRED but the actual type as MOCK,
                    // marking that the fallback was used.
                    invokLog(beanName, field, autoMock, InjectType.MOCK);
                    return getBeanByMock(bean, field);
                }
            }
        }

        // Reached when MOCK found no loadable mock class, or when WIRED found neither a context
        // bean nor a mock class.
        if (InjectType.MOCK == autoMock.value()) {
            throw new BeanInitializationException("Mock bean exception: 名称为 '" + beanName + "' " +
                    "的字段 '" + field.getName() + "' mock包下没有impl类");
        } else {
            throw new BeanInitializationException("Mock bean exception: 名称为 '" + beanName + "' " +
                    "的字段 '" + field.getName() + "' mock包和impl包下都没有impl类");
        }
    }

    /**
     * 打印注入日志
     *
     * @param beanName
     * @param field
     * @param autoMock
     * @param injectType
     */
    private void invokLog(String beanName, Field field, Autoinject autoMock, InjectType injectType) {
        // The guard skips building the concatenated message when info logging is off.
        if (logger.isInfoEnabled()) {
            logger.info("完成重新装配Bean名称为 '" + beanName + "' " +
                    "的字段名称为 '" + field.getName() + "' " +
                    "装配类型为 '" + autoMock.value() + "' " +
                    "实际装配类型为 '" + injectType + "'");
        }
    }

    /**
     * 将找到的impl实现类注入字段
     *
     * @param bean
     * @param field
     * @param beanImpl
     * @return
     * @throws BeansException
     */
    private Object getBeanByImpl(Object bean, Field field, Object beanImpl) throws BeansException {
        try {
            // setAccessible lets private fields be written.
            field.setAccessible(true);
            field.set(bean, beanImpl);
        } catch (Exception e) {
            // Any reflection failure, such as an incompatible beanImpl type, becomes
            // BeanInitializationException, and only the original message is kept.
            throw new BeanInitializationException("Bean初始化异常，" + e.getMessage());
        }
        return bean;
    }

    /**
     * 获取mock包下对应实现类并注入字段
     *
     * @param bean
     * @param field
     * @return
     */
    private Object getBeanByMock(Object bean, Field field) {
        try {

            // Example: a field of type a.b.OrderService resolves to the class
            // a.b.mock.OrderServiceImpl; hasBeanMock derives the same name and must stay in sync.
            String mockPakcage = field.getType().getPackage().getName() + ".mock";
            String mockName = field.getType().getSimpleName() + "Impl";
            String clazzName = mockPakcage + "." + mockName;
            Class<? extends Object> clazz = Class.forName(clazzName);
            field.setAccessible(true);
            // Requires an accessible no-arg constructor, and a new instance is created on every
            // injection.
            field.set(bean, clazz.newInstance());
        } catch (Exception e) {
            throw new BeanInitializationException("Bean初始化异常，" + e.getMessage());
        }
        return bean;
    }

    /**
     * 从Spring容器及其父容器中查找对应的impl bean
     *
     * @param field
     * @param applicationContext
     * @return
     */
    private Object findBeanImpl(Field field, ApplicationContext applicationContext) {
        //寻找测试用的实现bean
        Object bean = null;
        try {
            // Lookup is by name only, for example field orderService becomes bean
            // "orderServiceImpl"; a missing name throws a BeansException, which is caught below.
            bean = applicationContext.getBean(field.getName() + "Impl");
        } catch (BeansException e) {
            // Only the direct parent is consulted, not further ancestors.
            ApplicationContext parent = applicationContext.getParent();
            if (parent == null) {
                logger.error("Can't find the implement of {}", field.getName());
                return null;
            }
            try {
                bean = parent.getBean(field.getName() + "Impl");
            } catch (BeansException e1) {
                try {
                    // The plain field name is tried only in the parent, never in the current
                    // context.
                    bean = parent.getBean(field.getName());
                } catch (BeansException e2) {
                    // bean stays null here, so the caller sees "not found".
                    logger.error("Can't find the implement of {}", field.getName());
                }
            }

        }
        return bean;
    }

    /**
     * 判断有没有mock包下对应类
     *
     * @param field
     * @return
     */
    private boolean hasBeanMock(Field field) {
        try {
            String mockPakcage = field.getType().getPackage().getName() + ".mock";
            String mockName = field.getType().getSimpleName() + "Impl";
            String clazzName = mockPakcage + "." + mockName;
            Class<? extends Object> clazz = Class.forName(clazzName);
            // Instantiating the class proves it loads and constructs; any failure gives false. As
            // a result, getBeanByMock constructs the class a second time.
            clazz.newInstance();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
