/*
 * Adds stored authentication data to an outgoing request when the ability has subscribed the
 * hpartyCheck plugin. Token data is loaded from the cache under a key made of the version prefix,
 * the cluster id and the routed region code. Each name in the comma-separated appends setting then
 * adds a body field, a header or the context user name. The body is rebuilt as JSON or as a form
 * according to the stored call protocol. Plugin errors are logged and rethrown, and any other
 * exception is wrapped as E_PLUGIN_ERROR.
 */
package com.quanovio.plugin.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SelfDefHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.plugin.PluginC;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.ReflectBeanValueUtil;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.atp.base.enums.CallProtocolEnum;
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.constant.HpartyCheckConstants;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 鉴权接口，拼装报文
*/
@Service("hpartyCheck")
public class HpartyCheckService implements PluginC {

    private static final Logger log = LogManager.getLogger(HpartyCheckService.class);

    /**
     * A region code that merely contains this text, anywhere, gets the token in the Authorization
     * header instead of the body.
     */
    private static final String DAYAO = "dayao";

    @Resource
    private CacheClient cacheClient;

    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {

        try {


            // The plugin type is matched ignoring case, so "HpartyCheck" also enables it. With no
            // matching entry the request passes through unchanged.
            List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList().stream().filter(bo -> "hpartyCheck".equalsIgnoreCase(bo.getPluginType())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(abilityPluginBOList)) {
                log.debug("hpartyCheck校验插件-未订购");
                return;
            }

            RegionBO regionBO = msgContext.getSelfDefHeader().getRegionBO();
           String regionCode = regionBO.getRegionCode();
            log.debug("获取路由后的编码为:" + regionCode);
            //根据路由后的地域进行redis设置做缓存
            String key = constantBaseVersion.getATP() + "hpartyCheck-" + nodeInfoConfig.getClusterId() + "-" + regionCode;

            // Example: prefix P, cluster c1 and region r1 give the key "Phpartycheck-c1-r1". An
            // empty or missing entry stops the call with REDIS_TOKEN_ERROR.
            Object data = cacheClient.get(key);
            if (ObjectUtils.isEmpty(data)) {
                throw new AbilityException(CodeMsg.REDIS_TOKEN_ERROR);
            } else {
                AbilityRedisTokenDataBo abilityRedisTokenDataBo = GsonUtil.fromJson(data.toString(), AbilityRedisTokenDataBo.class);
                TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
                SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
                //处理请求报文
                Map reqMap = Maps.newHashMap();
                // The body is decoded as UTF-8 and must be a JSON object. Other content makes
                // Jackson throw, and the outer catch turns that into E_PLUGIN_ERROR.
                Map req = json2Map(new String(tlogReqHeader.getReqData(), "UTF-8"));
                // The fields are copied into a HashMap, so the rebuilt body follows hash order,
                // not the original field order.
                req.forEach((k, v) -> reqMap.put(k, v));

                // String.split drops trailing empty parts. So "," yields no names and is skipped,
                // while "" or "a,,b" yields an empty name that fails below.
                List<String> appendList = Arrays.asList(abilityRedisTokenDataBo.getAppends().split(","));
                if (appendList.size() > 0) {
                    appendList.stream().forEach(append -> {
                        // The exception raised inside the lambda leaves forEach and reaches the
                        // AbilityException handler, which logs and rethrows it.
                        if (StringUtils.isEmpty(append)) {
                            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs("获取参数异常,鉴权配置错误请检查是否配置参数"));
                        }
                        // Names match the constants exactly and case-sensitively. A name with
                        // spaces, such as " type" from "token, type", falls to default and is only
                        // logged.
                        switch (append) {
                            // key为appkey用于鉴权需要存入
                            case HpartyCheckConstants.APPEND_APPKEY:
                                // The stored clientId overwrites any appkey already in the body.
                                reqMap.put(HpartyCheckConstants.APPEND_APPKEY,abilityRedisTokenDataBo.getClientId());
                                break;
                            // key为token用于鉴权需要存入
                            case HpartyCheckConstants.APPEND_TOKEN:
                                // dayao地域的token放入请求头
                                if (regionCode.contains(DAYAO)) {
                                    // The header gets the stored token exactly as cached, with no
                                    // scheme prefix added.
                                    selfDefHeader.getSelfDefMap().put("Authorization", abilityRedisTokenDataBo.getToken());
                                }else{
                                    reqMap.put(HpartyCheckConstants.APPEND_TOKEN,abilityRedisTokenDataBo.getToken());
                                }
                                break;
                            // key为type用于请求报文存在
                            case HpartyCheckConstants.APPEND_TYPE:
                                try {
                                    // The "type" value is read by reflection from the request
                                    // object rather than from the parsed map. The two reflection
                                    // errors map to different messages.
                                    reqMap.put(HpartyCheckConstants.APPEND_TYPE, ReflectBeanValueUtil.getValue(tlogReqHeader.getReqObj(msgContext), "type"));
                                } catch (NoSuchFieldException e) {
                                    log.error(e);
                                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs("获取token参数异常,数据未配置此参数：type"));
                                } catch (IllegalAccessException e) {
                                    log.error(e);
                                    throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs("获取token参数异常,请求报文未配置此参数：type"));
                                }
                                break;
                            //  用户名称用于比较用户名称
                            case HpartyCheckConstants.APPEND_USERNAME:
                                // Only the context changes here: the body gets no username field.
                                msgContext.setAuthUserName(abilityRedisTokenDataBo.getAccName());
                                break;
                            default:
                                log.debug("HpartyCheckService >>> 参数无法识别：" + append);
                                break;
                        }
                    });
                }
                // The stored protocol code is mapped through CallProtocolEnum and its value
                // compared with "0" for JSON and "1" for form. Any other value falls back to JSON.
                switch (CallProtocolEnum.getEumByCode(abilityRedisTokenDataBo.getCallProtocol()).getValue().toString()) {
                    case HpartyCheckConstants.callProtocol.CALL_JSON:
                        tlogReqHeader.setReqData(map2Json(reqMap).getBytes("UTF-8"));
                        break;
                    case HpartyCheckConstants.callProtocol.CALL_FORM:
                        tlogReqHeader.setReqData(map2form(reqMap).getBytes("UTF-8"));
                        // Only the form branch changes headers. The JSON branches keep whatever
                        // Content-Type the request already had.
                        selfDefHeader.getSelfDefMap().put("Content-Type", "application/x-www-form-urlencoded");
                        break;
                    default:
                        tlogReqHeader.setReqData(map2Json(reqMap).getBytes("UTF-8"));
                        break;
                }

                log.debug("调用落地报文为:" + new String(tlogReqHeader.getReqData(), "UTF-8"));

                // The flag is set only after the body has been rebuilt, so a failure above leaves
                // it unset.
                msgContext.setIsAddToken(Boolean.TRUE);
                msgContext.setTlogReqHeader(tlogReqHeader);
                return;
            }
        } catch (AbilityException e) {
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            log.error("HpartyCheck插件异常", e);
            // The original exception text is appended, so the caller sees its message inside the
            // plugin error.
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs("鉴权绑定异常:" + e.getMessage()));
        }
    }

    /**
     * map转json字符串算法
     *
     * @param map 传入的map
     * @return 返回json字符串
     */
    public static String map2Json(Map map) {
        return GsonUtil.toJson(map);
    }
    /**
     * map转表单字符串算法
     *
     * @param map 传入的map
     * @return 返回表单字符串
     */
    public static String map2form(Map map) {
        StringBuffer s = new StringBuffer(16);
        map.forEach((k, v) -> {
            // Nested maps and lists are written as JSON text and other values via toString, then
            // URL-encoded as UTF-8, in the map's iteration order; e.g. a=1 and b=[x] give
            // a=1&b=%5B%22x%22%5D.
            if (v instanceof Map) {
                s.append(k).append("=")
                        .append(formEncode(JSONObject.fromObject(v))).append("&");
            } else if (v instanceof List) {
                s.append(k).append("=")
                        .append(formEncode(JSONArray.fromObject(v))).append("&");
            } else {
                s.append(k).append("=").append(formEncode(v)).append("&");
            }
        });
        if (s.length() == 0) {
            return "";
        }
       // Removes the trailing "&", for example "a=1&b=2&" becomes "a=1&b=2". Keys are written as
       // they are, and only values are URL-encoded.
       return s.toString().substring(0, s.length() - 1 );
    }

    private static String formEncode(Object v) {
        // A null value becomes the text "null", and URLEncoder writes a space as "+".
        return URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8);
    }

    /**
     * json 转 map
     */
    private Map json2Map(String json) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        // Reading into Map.class gives nested JSON objects as Map and arrays as List, which are
        // the types map2form checks to re-serialize them.
        Map map = objectMapper.readValue(json, Map.class);
        return map;
    }

}
