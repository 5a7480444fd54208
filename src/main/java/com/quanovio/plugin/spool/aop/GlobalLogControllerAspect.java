/*
 * Logs a START line before each public method matched by requestLog and an END line after it
 * returns normally, tying the two together with a random trace id. doBefore pushes the start time
 * and trace id on a per-thread stack. doAfterRunning pops them to compute elapsed milliseconds and
 * log the result JSON, and doAfterThrowing discards the entry when the call throws, so nested
 * matched calls on one thread pair correctly. All three advices return at once when aop.enabled is
 * false, which keeps pushes and pops balanced. With aop.brief false and a servlet request bound to
 * the thread, the START line also carries client address, URI, HTTP method, every header, the
 * arguments as JSON, and the declaring class and method.
 */
package com.quanovio.plugin.spool.aop;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Enumeration;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 全局监控日志
 * Controller层-扩展点入能力层日志
 *
 */
@Aspect
@Component
public class GlobalLogControllerAspect {

    private static final Logger log = LoggerFactory.getLogger(GlobalLogControllerAspect.class);

    @Value(value = "${aop.maxParamOutSize:500}")
    private Integer MAX_PARAM_OUT_SIZE;

    @Value(value = "${aop.enabled:true}")
    private Boolean enabled;// true=开启全局日志,false=关闭日志

    @Value(value = "${aop.brief.enabled:true}")
    private Boolean brief;// true=简单=打印方法名和方法参数,false=打印详细

    /**
     * Start time and trace id of each call on this thread: doBefore pushes the pair and
     * doAfterRunning pops it, so nested calls keep their own values.
     */
    private final ThreadLocal<Deque<Object[]>> callStack = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * 切入点：扩展层实现类 下的所有方法
     */
    @Pointcut("execution(public * com.quanovio.plugin.spool.mvc.service.*.impl.*(..)) || execution(public * com.quanovio.plugin.spool.mvc.verify..*.*(..)) ")
    public void requestLog() {
    }

    /**
     * 前置通知
     *
     * @param joinPoint
     */
    @Before("requestLog()")
    public void doBefore(JoinPoint joinPoint) {
        if (Boolean.FALSE.equals(enabled))
            return;
        String traceId = UUID.randomUUID().toString();
        // The start time is autoboxed to Long here, which the (Long) cast at pop time relies on.
        callStack.get().push(new Object[]{System.currentTimeMillis(), traceId});
        // 打印请求相关参数
        //请求到来的时候，通过RequestContextHolder拿到request中一些常用参数，例如sessionID
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = null;
        // Outside a web request thread there are no request attributes, so request stays null and
        // the detailed block is skipped even when brief is false.
        if(requestAttributes != null){
            request = ((ServletRequestAttributes) requestAttributes).getRequest();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(traceId).append("|START|");
        if (Boolean.FALSE.equals(brief) && request != null) {// false=打印详细
            stringBuilder.append("remoteAddr=").append(request.getRemoteAddr()).append("\n");//请求ip
            stringBuilder.append("requestURI=").append(request.getRequestURI()).append("\n");//请求的uri
            stringBuilder.append("postMethod=").append(request.getMethod()).append("\n");//请求的类型，get or post
            stringBuilder.append("headers=[").append("\n");
            Enumeration<String> headerNames = request.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String headName = headerNames.nextElement();
                stringBuilder.append(headName).append(":").append(request.getHeader(headName)).append("\n");
            }
            stringBuilder.append("]").append("\n");
            //请求的InputStream，又有使用的request的getInputStream方法
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream()));
                String str = "";
                stringBuilder.append("body[filtered]=");
                // 请求体不直接读取，改为打印方法入参
                stringBuilder.append(JSON.toJSONString(joinPoint.getArgs()));
                stringBuilder.append("\n");
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }
            //打印调用控制器方法的相关信息：类路径，方法名。其实就是通过反射机制获取
            MethodSignature signature = (MethodSignature) joinPoint.getSignature();
            Method method = signature.getMethod();
            stringBuilder.append("classPath=")
                    .append(signature.getDeclaringType().getName())
                    .append(".")
                    .append(method.getName())
                    .append("(*)")
                    .append("\n");
        }
        // Appended in both brief and detailed mode; Arrays.toString uses each argument's own
        // toString, unlike the JSON form in the detailed block.
        stringBuilder.append(" paramsIn=").append(Arrays.toString(joinPoint.getArgs()));
        log.info(stringBuilder.toString());
    }


    /**
     * 目标方法正常返回后进入这个逻辑，将返回结果传递给response。
     *
     * @param response
     */
    @AfterReturning(returning = "response", pointcut = "requestLog()")
    public void doAfterRunning(Object response) {
        if (Boolean.FALSE.equals(enabled))
            return;
        // Pops the entry pushed by the matching doBefore. Inner calls start later and finish
        // earlier, so the top of the stack belongs to the call now returning.
        Object[] call = callStack.get().pop();
        String duringTime = String.valueOf(System.currentTimeMillis() - (Long) call[0]);
        String jsonStr = JSON.toJSONString(response);
        // Cuts the result JSON to aop.maxParamOutSize characters. With the default 500, a
        // 620-character string is logged as its first 500 characters plus "......".
        if (jsonStr.length() > MAX_PARAM_OUT_SIZE) {
            jsonStr = jsonStr.substring(0, MAX_PARAM_OUT_SIZE) + "......";
        }
        log.info("{}| END | paramOut={} dealTime={}ms", call[1], jsonStr, duringTime);
    }

    @AfterThrowing(pointcut = "requestLog()")
    public void doAfterThrowing() {
        if (Boolean.FALSE.equals(enabled))
            return;
        // poll returns null on an empty stack where pop would throw, so this advice adds no
        // exception of its own while the target's exception propagates.
        callStack.get().poll();
    }

}
