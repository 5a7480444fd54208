/*
 * Spring service registered as Http that performs one HTTP request described by XML child elements
 * and stores the response in the message context. doMethods collects the URL, headers, body params
 * and two timeouts from parameter elements, then fills any missing timeouts with defaults when the
 * valuation element arrives. It then calls the matching HttpUtil sender and writes the response
 * through upath.put, after GeneralUtils.getObjectByType converts it to the valuation's declared
 * type. jsonObjectToMap turns the header and param JSON objects into string maps for the senders.
 * A missing valuation raises an InterfaceException.
 */
package com.quanovio.plugin.service.parse.tag.impl.methods;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;
import com.quanovio.plugin.util.HttpUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("Http")
public class HttpMethodsImpl implements Methods {//Http请求工具

    @Autowired
    private Upath upath;

    /**
     * These defaults apply only when the matching timeout param is absent. The retry flag passed
     * to every HttpUtil call is fixed to false.
     */
    private static final Integer defaultConnectTimeoutSeconds = 5;
    private static final Integer defaultReadTimeoutSeconds = 10;
    private static final boolean defaultRetryFlag = Boolean.FALSE;

    @Override
    public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath, BaseMethods method) throws InterfaceException {
        String url = null;
        JSONObject headers = null;
        JSONObject params = null;
        Integer connectTimeoutSeconds = null;
        Integer readTimeoutSeconds = null;
        while(iterator.hasNext()){
            Element next = (Element)iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(next);
            // Params bind by type and order: the first string is the URL, the first JSON object
            // the headers and the second JSON object the body params. The first integer is the
            // connect timeout and the second the read timeout. A request with a body but no
            // headers therefore still needs a headers param first, or the body would be taken as
            // headers.
            if(url == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                url = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
            } else if(headers == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_JSONOBJECT.getCode())){
                // The context value goes through getObjectByType with the JSON object type code
                // before being cast to JSONObject.
                headers = (JSONObject) GeneralUtils.getObjectByType(tagAttributes.getType(),upath.get(faceMsgContext, tagAttributes.getInPath()));
            } else if(params == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_JSONOBJECT.getCode())){
                params = (JSONObject) GeneralUtils.getObjectByType(tagAttributes.getType(),upath.get(faceMsgContext, tagAttributes.getInPath()));
            }else if(connectTimeoutSeconds == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && (tagAttributes.getType().equals(BaseObjects.OBJECT_INTEGER.getCode()) || tagAttributes.getType().equals(BaseObjects.OBJECT_INT.getCode()))){
                connectTimeoutSeconds = Integer.parseInt(upath.get(faceMsgContext, tagAttributes.getInPath()).toString());
            }else if(readTimeoutSeconds == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && (tagAttributes.getType().equals(BaseObjects.OBJECT_INTEGER.getCode()) || tagAttributes.getType().equals(BaseObjects.OBJECT_INT.getCode()))){
                readTimeoutSeconds = Integer.parseInt(upath.get(faceMsgContext, tagAttributes.getInPath()).toString());
            }else if(next.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())){
                // Defaults are filled in here so that they cover a valuation that follows any
                // subset of the params.
                connectTimeoutSeconds = connectTimeoutSeconds == null ? defaultConnectTimeoutSeconds : connectTimeoutSeconds;
                readTimeoutSeconds = readTimeoutSeconds == null ? defaultReadTimeoutSeconds : readTimeoutSeconds;
                switch (method) {
                    // The response passes through getObjectByType with the valuation's type, so
                    // the stored value matches whatever type that element declares.
                    case Http_GET:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),GeneralUtils.getObjectByType(tagAttributes.getType(),HttpUtil.sendGet(url, jsonObjectToMap(headers), jsonObjectToMap(params),connectTimeoutSeconds,readTimeoutSeconds,defaultRetryFlag)));
                    // The JSON POST sends params serialized as the body, or "{}" when no body
                    // param was given.
                    case Http_POST_Json:return upath.put(faceMsgContext,tagAttributes.getReturnPath(),GeneralUtils.getObjectByType(tagAttributes.getType(), HttpUtil.sendPostJson(url, jsonObjectToMap(headers), params == null ? new JSONObject().toJSONString() : params.toJSONString(),connectTimeoutSeconds,readTimeoutSeconds,defaultRetryFlag)));
                    case Http_POST_FormData:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),GeneralUtils.getObjectByType(tagAttributes.getType(),HttpUtil.sendPostFormData(url, jsonObjectToMap(headers), jsonObjectToMap(params),connectTimeoutSeconds,readTimeoutSeconds,defaultRetryFlag)));
                    default:
                        throw new InterfaceException("\n\tHttp方法中不存在该方法: " + method.getCode());
                }
            }else{
                // Any element that is neither a fitting param nor a valuation with a return path
                // ends the call with an error. This includes a sixth param or a third JSON object.
                throw new InterfaceException("\n\tHttp."+method.getCode()+"方法出现了错误参数:" + next.getName());
            }
        }
        throw new InterfaceException("\n\tHttp方法解析错误: " + method.getCode() + " 方法没有进行赋值操作!");
    }

    /**
     * Turns each value into a string with toString, so a nested JSON object becomes its JSON text.
     * A null input gives an empty map, which is how absent headers or params reach HttpUtil.
     */
    public Map<String,String> jsonObjectToMap(JSONObject jsonObject){
        Map<String, String> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            map.put(entry.getKey(),entry.getValue().toString());
        }
        return map;
    }

}
