/*
 * Times each method carrying @SpoolLinkLog and appends a record of the call to the task time-node
 * list of the SpoolContext reached through the first argument. The record holds the short class
 * and method name, the optional desc, the end time, the cost from TimeUtils and, unless rspBoOpen
 * is false, the result's string form. The node is attached only after the method returns, so
 * nested annotated calls add their nodes first and the list is in completion order. If the method
 * throws, no node is added.
 */
package com.quanovio.plugin.spool.aop;

import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolCheckBaseBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.utils.TimeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 链路日志拦截aop
 */
@Aspect
@Order(value = 101)
@Component
public class SpoolLinkLogGlobalAspect {

    private static final Logger log = LoggerFactory.getLogger(SpoolLinkLogGlobalAspect.class);


    @Pointcut("@annotation(com.quanovio.plugin.spool.annotation.SpoolLinkLog)")
    public void linkLogPointCut() {
    }

    @Before("linkLogPointCut()")
    public void before(final JoinPoint joinPoint) {
    }

    @Around("linkLogPointCut()")
    public Object aroundMethod(final ProceedingJoinPoint pjd) throws Throwable {
        // 类名
        String classPath = pjd.getSignature().getDeclaringTypeName();
        // Takes the last dotted segment: "com.a.b.OrderServiceImpl" gives "OrderServiceImpl", so
        // path becomes, for example, "OrderServiceImpl.save".
        String clazz = classPath.split("\\.")[classPath.split("\\.").length - 1];
        // 方法
        String methodName = pjd.getSignature().getName();
        String path = clazz + "."+methodName;
        // 封装对象
        Map<String,Object> timeNode = new LinkedHashMap<>();
        // 注解信息
        SpoolLinkLog spoolLinkLog = ((MethodSignature)pjd.getSignature()).getMethod().getAnnotation(SpoolLinkLog.class);

        String startTime = TimeUtils.getNowTimeMs();
        // The map is a LinkedHashMap, so keys keep insertion order: label, name, time, timeCost,
        // rspData.
        timeNode.put("label",path);
        if(StringUtils.isNotBlank(spoolLinkLog.desc())) {
            timeNode.put("name",spoolLinkLog.desc());
        }

        Object result = pjd.proceed();
        String endTime = TimeUtils.getNowTimeMs();
        timeNode.put("time",endTime);
        timeNode.put("timeCost",TimeUtils.timeCalculation(startTime,endTime));

        if(Boolean.TRUE.equals(spoolLinkLog.rspBoOpen())) {
            // String.valueOf turns a null result into the text "null".
            timeNode.put("rspData", String.valueOf(result));
        }

        Object[] args = pjd.getArgs();
        // A SpoolContext first argument is used directly, and a SpoolCheckBaseBo supplies its own
        // context. Any other first argument, or none at all, only logs a warning, and the node is
        // dropped.
        if(args.length > 0 && args[0] instanceof SpoolContext) {
            ((SpoolContext) args[0]).getTaskTimeNodes().add(timeNode);
        } else if(args.length > 0 && args[0] instanceof SpoolCheckBaseBo) {
            ((SpoolCheckBaseBo) args[0]).getSpoolContext().getTaskTimeNodes().add(timeNode);
        } else {
            log.warn("链路日志封装异常！ args:{}",args);
        }

        return result;
    }

}
