/*
 * Looks up a Spring bean by a name taken from a request map and checks that its class lies under
 * the PACKAGE prefix. It then calls, by reflection, the first public method with the requested
 * name and at most one parameter, building that argument from the whole map. The service and DAO
 * entry points differ only in the map key that names the bean, serviceName or daoName. The paged
 * variant runs the DAO call inside a PageHelper page and repackages the result as a JSON object.
 */
package com.zenronix.opermanage.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Calls a method of an operation-management service or DAO named in the request: serviceName or daoName is the bean
 * name (e.g. kuanghaoTestService, kuanghaoTestMapper), methodName the method. The method takes no argument or one,
 * which is made from the request's parameters.
 */
@Service
public class InvokeReflectService {

    /**
     * A bean whose class name does not start with this prefix is refused with
     * IllegalArgumentException, whatever method is asked for.
     */
    private static final String PACKAGE = "com.zenronix.opermanage.";

    @Autowired
    private ApplicationContext applicationContext;

    public Object invokeReflectServiceMethod(Map reqBO) throws Exception {
        return invoke((String) reqBO.get("serviceName"), (String) reqBO.get("methodName"), reqBO);
    }

    public Object executeInvokeReflectDaoMethod(Map reqBO) throws Exception {
        return invoke((String) reqBO.get("daoName"), (String) reqBO.get("methodName"), reqBO);
    }

    /**
     * @return {rows, total, pageNo, pageSize}; the DAO method must return a list
     */
    public JSONObject executeInvokeReflectDaoMethodPage(int pageNo, int pageSize, Map reqBO) throws Exception {
        PageHelper.startPage(pageNo, pageSize);
        PageInfo<?> pageInfo;
        // PageHelper pages only the next query run on this thread, so clearing it in finally stops
        // a failed call, or one that runs no query, from paging a later query.
        try {
            // The cast needs a List result; PageInfo takes the total from a PageHelper page list
            // and otherwise uses the list size.
            pageInfo = new PageInfo<>((List<?>) executeInvokeReflectDaoMethod(reqBO));
        } finally {
            PageHelper.clearPage();
        }
        JSONObject page = new JSONObject();
        page.put("rows", pageInfo.getList());
        page.put("total", pageInfo.getTotal());
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        return page;
    }

    private Object invoke(String beanName, String methodName, Map reqBO) throws Exception {
        // getType gives null for an unknown bean name, so a missing name and an unknown name both
        // end in the exception below.
        Class<?> type = beanName == null ? null : applicationContext.getType(beanName);
        if (type == null || !type.getName().startsWith(PACKAGE) || methodName == null) {
            throw new IllegalArgumentException("没有可调用的服务: " + beanName + "." + methodName);
        }
        Object bean = applicationContext.getBean(beanName);
        // getMethods includes inherited public methods; among overloads, the first one in the
        // order the JDK returns is used.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() <= 1) {
                // The whole map, control keys included, goes through JSON into the parameter's
                // generic type, e.g. {methodName: queryById, id: "7"} becomes a KuanghaoTestBO
                // with id "7".
                Object[] args = method.getParameterCount() == 0 ? new Object[0]
                        : new Object[]{JSON.parseObject(JSON.toJSONString(reqBO), method.getGenericParameterTypes()[0])};
                try {
                    return method.invoke(bean, args);
                } catch (InvocationTargetException e) {
                    // The called method's own exception is rethrown instead of the reflection
                    // wrapper; a cause that is not an Exception stays wrapped.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new IllegalArgumentException("没有可调用的方法: " + beanName + "." + methodName);
    }
}
