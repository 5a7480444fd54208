/*
 * Turns an exception thrown by a Spring MVC handler into a JSON body holding a failure code and a
 * message, picking the message by exception type, and writes that body straight to the response.
 * resolveException chooses the message, may cut short with an empty 204 reply, then logs, sets
 * JSON and no-cache headers, adds a URL-encoded errorMsg header in SpringCloud mode and serializes
 * the map. resolverBindException and addResult fill the same result map, and addResult is the only
 * place keys are put, so it can hold at most "code" and "message".
 */
package com.quanovio.plugin.spool.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.plugin.base.exception.strategy.ExceptionStrategy;
import com.quanovio.plugin.spool.constant.SpoolBaseRspConstants;
import com.quanovio.plugin.spool.exception.DycSpoolException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 用于全局异常处理
 */
@Order(-10000)
public class SpoolExceptionResolver implements HandlerExceptionResolver {
    private static final Logger log = LoggerFactory.getLogger(SpoolExceptionResolver.class);

    /**
     * Falls back to "SpringCloud" when the rpc.type property is not set, so the errorMsg header is
     * added by default.
     */
    @Value("${rpc.type:SpringCloud}")
    private String rpcType;

    @SuppressWarnings("unchecked")
    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception e) {
        // Stays empty when a BindException carries no errors, and then the body written below is
        // just an empty JSON object.
        Map<String, Object> result = new HashMap();
        if (e instanceof DycSpoolException) {
            DycSpoolException ariesException = (DycSpoolException) e;
            String msg = ariesException.getMsgDesc();
            addResult(result, msg);
        } else if (e instanceof ExceptionStrategy) {
            addResult(result, ((ExceptionStrategy) e).resolverException());
        } else if (e instanceof com.quanovio.plugin.common.strategy.ExceptionStrategy) {
            addResult(result, ((com.quanovio.plugin.common.strategy.ExceptionStrategy) e).resolverException());
        } else if (e instanceof ConstraintViolationException) {
            resolverBindException(e, result);
        } else if (e instanceof BindException) {
            BindException be = (BindException) e;
            BindingResult bindingResult = be.getBindingResult();
            // Only the first error's default message is reported, so with errors on two fields the
            // client sees just the one listed first.
            if (bindingResult.hasErrors()) {
                addResult(result, bindingResult.getAllErrors().get(0).getDefaultMessage());
            }
        } else {
            // A blank context path together with an IllegalArgumentException gets a 204 with no
            // body and returns before logging, so these cases never reach the error log.
            if (StringUtils.isBlank(request.getContextPath()) && (e instanceof IllegalArgumentException)) {
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                // An empty ModelAndView tells Spring the exception is handled and no view is to be
                // rendered.
                return new ModelAndView();
            }
            addResult(result, "系统异常");

        }

        log.error("程序出现异常：" + JSON.toJSONString(result), e);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");

        response.setHeader("Cache-Control", "no-cache, must-revalidate");
        // springcloud 时 将异常信息编码后放入响应头
        if (("SpringCloud").equals(rpcType)) {
            if (e instanceof DycSpoolException) {
                DycSpoolException dycSpoolException = (DycSpoolException) e;
                try {
                    // URL-encoding keeps non-ASCII message text legal in an HTTP header, and the
                    // client has to decode it as UTF-8.
                    response.setHeader("errorMsg", URLEncoder.encode(dycSpoolException.getMsgDesc(), "utf-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        }

        try {
            // WriteMapNullValue makes fastjson keep a null message as a key instead of dropping
            // it.
            response.getWriter().write(JSON.toJSONString(result, SerializerFeature.WriteDateUseDateFormat,
                    SerializerFeature.WriteNullNumberAsZero, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullListAsEmpty,
                    SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteNullBooleanAsFalse));
        } catch (IOException ex) {
            log.error("与客户端通讯异常：" + ex.getMessage(), ex);
        }
        return new ModelAndView();
    }

    /**
     * 参数校验结果集合封装
     */
    private void resolverBindException(Throwable e, Map<String, Object> result) {
        ConstraintViolationException ve = (ConstraintViolationException) e;
        Set<ConstraintViolation<?>> violations = ve.getConstraintViolations();

        StringBuilder sb = new StringBuilder();
        int size = violations.size();
        // A one-element array acts as the counter because a lambda cannot reassign a local int;
        // the violation whose position equals size is the last and gets no separator, so
        // violations a, b, c give "a并且b并且c", and an empty set gives "".
        int[] num = {1};
        violations.forEach(entry -> {
            if (size == num[0]++) {
                sb.append(entry.getMessage());
            } else {
                sb.append(entry.getMessage()).append("并且");
            }
        });
        addResult(result, sb.toString());
    }

    /**
     * Every path writes the same failure code, so clients can tell errors apart only by the
     * message.
     */
    private final void addResult(Map<String, Object> result, String message) {
        result.put("code", SpoolBaseRspConstants.CODE_FAILUR);
        result.put("message", message);
    }

}
