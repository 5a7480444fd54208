/*
 * Around each method under the mvc package tree, turns the arguments into JSON text, optionally
 * logs it with the target's simple class name and method name, runs the method, and optionally
 * logs the JSON of the result. Request and response logging is gated by aop.aopLogDisplay, which
 * defaults to false. Exceptions from the call are always logged at error level and then rethrown
 * unchanged. @Order(100) places this advice outside advice with larger order values, such as the
 * link-log aspect's 101, where both apply.
 */
package com.quanovio.plugin.spool.aop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedList;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 能力层-扩展点日志-全局监控日志
 */
@Component
@Aspect
@Order(value = 100)
public class GlobalLogAbilityAspect {

    private static final Logger log = LoggerFactory.getLogger(GlobalLogAbilityAspect.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String SEPARATOR = "|";

    private static final String EXCLUDE_METHODS = "subscribe";

    private static final String CLASS_METHOD_SEPARATOR = ".";

    private static final String START_IDENTIFICATION = "START";

    private static final String ERROR_IDENTIFICATION = "ERROR";

    private static final String END_IDENTIFICATION = "END";

    @Value(value = "${aop.maxParamOutSize:500}")
    private Integer MAX_PARAM_OUT_SIZE;

    @Value(value = "${aop.aopLogDisplay:false}")
    private Boolean aopLogDisplay; // true=打印请求和返回日志

    private final ThreadLocal<String> traceId = null;

    @Pointcut("execution(*  com.quanovio.plugin.spool.mvc..*(..))")
    public void abilityPointCut() {}

    /**
     * 记录请求日志
     *
     * @param pjp:
     */
    @Around("abilityPointCut()")
    public Object throwAopTreat(ProceedingJoinPoint pjp) throws Throwable {
        //1、输入参数
        Object[] params = pjp.getArgs();
        String body = "";
        // No arguments leaves body empty. A single argument is serialised and reparsed as a JSON
        // object; if either step throws, its toString with CRLF pairs stripped is used instead.
        if (params != null && params.length > 0) {
            if (params.length == 1) {
                try {
                    body = JSON.parseObject(JSON.toJSONString(params[0])).toString();
                } catch (Exception e) {
                    body = String.valueOf(params[0]).replace("\r\n", "");
                }
            } else {
                // Each argument takes one slot in argument order. A null argument, or one that
                // cannot become a JSON object, is stored as null, so two arguments of which the
                // second is null log as [{...},null].
                JSONArray paramsList = new JSONArray(new LinkedList<>());
                for (Object obj : params) {
                    JSONObject objStr = null;
                    if (obj != null) {
                        try {
                            objStr = JSON.parseObject(JSON.toJSONString(obj));
                        } catch (Exception e) {
                            // 无法转为JSON对象的参数记为null
                        }
                    }
                    paramsList.add(objStr);
                }
                body = JSON.toJSONString(paramsList);
            }
        }
        // The argument JSON above is built on every call, whether or not this flag lets it be
        // logged.
        if (Boolean.TRUE.equals(aopLogDisplay)) {
            log.info("{}.{} REQ:{}", pjp.getTarget().getClass().getSimpleName(), pjp.getSignature().getName(), body);
        }

        Object rspObj = null;
        // Exceptions are logged and then rethrown as they are. Errors pass through without being
        // logged here.
        try {
            rspObj = pjp.proceed();
        } catch (Exception e) {
            // Passing the exception as the extra last argument makes SLF4J print its stack trace
            // after the message.
            log.error("{}.{} RSP ex:{}", pjp.getTarget().getClass().getSimpleName(), pjp.getSignature().getName(), e.getMessage(), e);
            throw e;
        }

        if (Boolean.TRUE.equals(aopLogDisplay)) {
            log.info("{}.{} RSP:{}", pjp.getTarget().getClass().getSimpleName(), pjp.getSignature().getName(), JSON.toJSONString(rspObj));
        }
        return rspObj;
    }
}
