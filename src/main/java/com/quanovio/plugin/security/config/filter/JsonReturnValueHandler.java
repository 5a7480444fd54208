/*
 * Wraps controller return values in a map with code, message and data keys, then hands that map to
 * the delegate RequestResponseBodyMethodProcessor, which writes the body. Each request URI is
 * matched against two semicolon-separated wildcard lists. A match in rspDoNothingList writes the
 * raw value unwrapped. A match in whiteList keeps data readable; otherwise data is serialised to
 * JSON and AES-encrypted. RspPage, RspBaseBO and DictResult supply their own code and message, and
 * any other value gets code 0 and the success message.
 */
package com.quanovio.plugin.security.config.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.authority.common.rsp.DictResult;
import com.quanovio.plugin.base.bo.RspBaseBO;
import com.quanovio.plugin.base.bo.RspPage;
import com.quanovio.plugin.security.utils.AesUtils;
import com.quanovio.plugin.security.utils.RegexUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

public class JsonReturnValueHandler implements HandlerMethodReturnValueHandler {
    private static final Logger log = LoggerFactory.getLogger(JsonReturnValueHandler.class);
    /**
     * Code written when the returned object carries no code of its own; it is paired with SUCCESS
     * as the message.
     */
    private static final String ZERO = "0";
    private static final String ONE = "1";
    private static final String SUCCESS = "成功";
    private static final String DATA = "data";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";

    //请求返回原始处理器
    private RequestResponseBodyMethodProcessor target;

    //白名单接口URL列表
    private String whiteList;

    /**
     * Semicolon-separated wildcard URI patterns whose return values go to the delegate unwrapped;
     * null or blank means every response is wrapped.
     */
    private String rspDoNothingList;


    /**
     * With this constructor both lists stay null, so every response is wrapped and every non-null
     * data value is encrypted.
     */
    public JsonReturnValueHandler(RequestResponseBodyMethodProcessor target) {
        this.target = target;
    }

    public JsonReturnValueHandler(RequestResponseBodyMethodProcessor target, String whiteList,
                                  String rspDoNothingList) {
        this.target = target;
        this.whiteList = whiteList;
        this.rspDoNothingList = rspDoNothingList;
    }

    @Override
    public boolean supportsReturnType(MethodParameter returnType) {
        // The @RestController check uses getAnnotation on the containing class. Any method of such
        // a class is claimed, as is any method carrying one of the three response annotations.
        Class<?> containingClass = returnType.getContainingClass();
        RestController annotation = containingClass.getAnnotation(RestController.class);
        return returnType.hasMethodAnnotation(JsonBusiResponseBody.class) ||
                returnType.hasMethodAnnotation(ResponseBody.class) ||
                returnType.hasMethodAnnotation(BusiResponseBody.class) || annotation != null;
    }

    @Override
    public void handleReturnValue(Object obj, MethodParameter methodParameter, ModelAndViewContainer modelAndViewContainer,
                                  NativeWebRequest nativeWebRequest) throws Exception {
        Map<String, Object> rsp = new HashMap<>(16);
        // 验签返回是json对象,拦截器处理，提取出data里面的信息，然后按统一处理方式处理
        if (obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) obj;
            // Unwrapping happens only when sign is the string "1" and a data key exists. Example:
            // {sign:"1", data:[...]} continues as the list; any other JSONObject is processed
            // whole.
            if (jsonObject.containsKey("sign")) {
                if (jsonObject.getString("sign").equals(ONE)) {
                    if (jsonObject.containsKey("data")) {
                        obj = jsonObject.get("data");
                    }
                }
            }
        }

        // Marks the request as handled so Spring MVC renders no view; the delegate writes the body
        // below.
        modelAndViewContainer.setRequestHandled(true);
        HttpServletRequest httpServletRequest = nativeWebRequest.getNativeRequest(HttpServletRequest.class);
        String requestURI = httpServletRequest.getRequestURI();
        //1.true：需进行加密，非白名单接口
        boolean needCheck = true;
        //2.true：需进行处理，非rspDoNothingList静态资源接口
        boolean needWrap = true;

        //规范静态资源接口
        if (StringUtils.isNoneBlank(rspDoNothingList)) {
            // Patterns are separated by semicolons and use wildcards. Any match turns needWrap to
            // false, which means the raw value is written unwrapped.
            String[] split = rspDoNothingList.split(";");
            for (String staticResource : split) {
                // The loop does not break, so later patterns are still tested, but a single match
                // is enough to keep needWrap false.
                if (RegexUtils.wildcardEquals(staticResource, requestURI)) {
                    needWrap = false;
                }
            }
        }
        //白名单处理
        if (StringUtils.isNoneBlank(whiteList)) {
            String[] split = whiteList.split(";");
            for (String staticResource : split) {
                if (RegexUtils.wildcardEquals(staticResource, requestURI)) {
                    // A whitelist match only turns off encryption; whether the response is wrapped
                    // still depends on needWrap.
                    needCheck = false;
                }
            }
        }
        // needWrap stays true for ordinary URIs, so their response is wrapped.
        if (needWrap) {
            try {
                //1. RspPage类型返回
                if (obj instanceof RspPage) {
                    if (needCheck) {
                        // The page is serialised, reparsed and encrypted as a string, so data
                        // holds cipher text instead of the page object.
                        JSONObject obj1 = JSONObject.parseObject(objToJsonString(obj));
                        rsp.put(DATA, AesUtils.encrypt(obj1.toString()));
                    } else {
                        rsp.put(DATA, obj);
                    }
                    // A null or empty code falls back to code 0 with the success message, and the
                    // page's own message is then dropped.
                    if (org.apache.commons.lang.StringUtils.isNotEmpty(((RspPage) obj).getCode())) {
                        rsp.put(CODE, ((RspPage) obj).getCode());
                        rsp.put(MESSAGE, ((RspPage) obj).getMessage());
                    } else {
                        rsp.put(CODE, ZERO);
                        rsp.put(MESSAGE, SUCCESS);
                    }
                    target.handleReturnValue(rsp, methodParameter, modelAndViewContainer, nativeWebRequest);
                } else if (obj instanceof RspBaseBO) {//2. RspBaseBO数据格式
                    // The business object is turned into a field map in serialised field order. If
                    // it has exactly one field, that field's value alone becomes data. Example:
                    // {list:[1,2]} yields data [1,2] rather than the whole object.
                    LinkedHashMap linkedHashMap = JSONObject.parseObject(objToJsonString(obj), LinkedHashMap.class, new Feature[]{Feature.OrderedField});
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putAll(linkedHashMap);
                    if (jsonObject.size() == 1) {
                        //拿到第一个key
                        Set<String> keySet = jsonObject.keySet();
                        Iterator<String> iterator = keySet.iterator();
                        // The map holds exactly one key here, so this loop body runs once.
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Object realData = jsonObject.get(key);
                            if (needCheck) {
                                rsp.put(DATA, AesUtils.encrypt(objToJsonString(realData)));
                            } else {
                                rsp.put(DATA, realData);
                            }
                        }
                    } else {
                        if (needCheck) {
                            rsp.put(DATA, AesUtils.encrypt(jsonObject.toString()));
                        } else {
                            rsp.put(DATA, jsonObject);
                        }
                    }
                    if (org.apache.commons.lang.StringUtils.isNotEmpty(((RspBaseBO) obj).getCode())) {
                        rsp.put(CODE, ((RspBaseBO) obj).getCode());
                        rsp.put(MESSAGE, ((RspBaseBO) obj).getMessage());
                    } else {
                        rsp.put(CODE, ZERO);
                        rsp.put(MESSAGE, SUCCESS);
                    }
                    target.handleReturnValue(rsp, methodParameter, modelAndViewContainer, nativeWebRequest);
                } else if (obj instanceof DictResult) {
                    DictResult dictResult = (DictResult) obj;
                    // Code and message are copied as they are, with no fallback to 0 when empty,
                    // unlike the RspPage and RspBaseBO branches.
                    rsp.put(CODE, dictResult.getCode());
                    rsp.put(MESSAGE, dictResult.getMessage());
                    Object data = ((DictResult) obj).getData();
                    if (needCheck) {
                        rsp.put(DATA, AesUtils.encrypt(objToJsonString(data)));
                    } else {
                        rsp.put(DATA, data);
                    }
                    target.handleReturnValue(rsp, methodParameter, modelAndViewContainer, nativeWebRequest);
                } else {
                    //自定义返回信息都封装到data,code和message固定为0和 成功
                    rsp.put(CODE, ZERO);
                    rsp.put(MESSAGE, SUCCESS);
                    // A null return value gives data null without encryption, even when needCheck
                    // is true.
                    if (obj != null) {
                        if (needCheck) {
                            rsp.put(DATA, AesUtils.encrypt(objToJsonString(obj)));
                        } else {
                            // An unencrypted JSONObject goes in as an object, but any other value
                            // is stored as its JSON string. Example: a list [1,2] reaches the
                            // client as the string "[1,2]".
                            if (obj instanceof JSONObject) {
                                rsp.put(DATA, obj);
                            } else {
                                rsp.put(DATA, objToJsonString(obj));
                            }
                        }
                    } else {
                        rsp.put(DATA, null);
                    }
                    target.handleReturnValue(rsp, methodParameter, modelAndViewContainer, nativeWebRequest);
                }
            } catch (Exception e) {
                // A failure while wrapping falls back to writing the raw return value unchanged,
                // unless the response had to be encrypted: then the failure is rethrown.
                log.info("转换信息失败，返回消息转换", e);
                if (needCheck) {
                    throw e;
                }
                target.handleReturnValue(obj, methodParameter, modelAndViewContainer, nativeWebRequest);
            }
        } else {
            // URIs in rspDoNothingList get the raw value, unwrapped and unencrypted, even when
            // they are not whitelisted.
            target.handleReturnValue(obj, methodParameter, modelAndViewContainer, nativeWebRequest);
        }
    }

    /**
     * Serialises with fastjson and fills in nulls: numbers become 0, lists [], strings "",
     * booleans false, and null map entries are kept. Dates use the default date format. This
     * output is what gets encrypted.
     */
    private String objToJsonString(Object msg) {
        return JSON.toJSONString(msg, SerializerFeature.WriteDateUseDateFormat, SerializerFeature.WriteNullNumberAsZero,
                SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullListAsEmpty,
                SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteNullBooleanAsFalse);
    }


    /**
     * Writes msg as JSON directly to the servlet response, then closes the writer; an IOException
     * is only logged.
     */
    private void returnMsg(Object msg, HttpServletResponse response) {
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            writer.write(objToJsonString(msg));
            writer.flush();

        } catch (IOException e) {
            log.error("统一格式返回" + e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
