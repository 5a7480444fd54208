/*
 * Encrypts an outgoing request and decrypts its response for abilities that include a plugin entry
 * of type g3PlusHPC. doService loads the region's token record from the cache and sets bearer
 * headers. It then adds the token to the body, and either encrypts the JSON content field or
 * form-encodes the body. Last, it flags the plugin entries for response handling. doAfterService
 * reads the same cache entry to decrypt the response message and content. Both methods build the
 * cache key from the same parts, so the key format must stay the same in both.
 */
package com.quanovio.plugin.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.google.gson.JsonObject;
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
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.atp.base.enums.CallProtocolEnum;
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.constant.G3PlusHpartyCheckConstants;
import com.quanovio.plugin.model.bo.G3PlusReturnMsgReqBO;
import com.quanovio.plugin.model.bo.G3PlusReturnMsgRspBO;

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
import org.springframework.util.StringUtils;

/**
 * @description 政务加解密校验插件
 */
@Service("g3PlusHPC")
public class G3PlusHpartyCheckService implements PluginC {
    private static final Logger logger = LogManager.getLogger(G3PlusHpartyCheckService.class);
    /**
     * Holds each region's token record as JSON text, read by both methods under the same key.
     */
    @Resource
    private CacheClient cacheClient;
    /**
     * Supplies the cluster id that scopes the cache key to this cluster.
     */
    @Resource
    private NodeInfoConfig nodeInfoConfig;

    /**
     * getATP() supplies the prefix of the cache key.
     */
    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    /**
     * 准备调用报文
     *
     * @param msgContext
     * @throws AbilityException
     */
    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        // An AbilityException is logged and rethrown as is. Any other exception is wrapped in a
        // plugin error, so callers only ever see AbilityException.
        try {

            //插件是否存在
            List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList().stream().filter(bo -> "g3PlusHPC".equalsIgnoreCase(bo.getPluginType())).collect(Collectors.toList());
            // With no matching plugin entry, the request is left untouched.
            if (CollectionUtils.isEmpty(abilityPluginBOList)) {
                logger.debug("g3PlusHpartyCheck校验插件-未订购");
                return;
            }

            logger.info("G3PlusHPC : 执行插件加密 --> AbilityId : {} AbilityName : {}", msgContext.getEsbAbility().getAbilityId(), msgContext.getEsbAbility().getAbilityName());


            //已经路由后的区划编码
            RegionBO regionBO = msgContext.getSelfDefHeader().getRegionBO();
            // A missing region would raise NullPointerException here, which the outer catch wraps
            // as a plugin error.
            String regionCode = regionBO.getRegionCode();
            logger.debug("获取路由后的编码为:" + regionCode);
            //到redis 拿到 token、clientSecret
            String key = constantBaseVersion.getATP() + "g3PlusHPC-" + nodeInfoConfig.getClusterId() + "-" + regionCode + "-token";
            // With prefix "ATP:", cluster "c1" and region "330100", the key is
            // "ATP:g3PlusHPC-c1-330100-token". The cached text must be JSON for
            // AbilityRedisTokenDataBo.
            AbilityRedisTokenDataBo abilityRedisTokenDataBo = GsonUtil.fromJson(cacheClient.get(key).toString(), AbilityRedisTokenDataBo.class);
            String token = abilityRedisTokenDataBo.getToken();
            String authPassword = abilityRedisTokenDataBo.getClientSecret();
            // An empty or null token returns early. Headers and body stay unchanged, and the
            // plugin entries are not flagged for response handling.
            if (StringUtils.isEmpty(token)) {
                logger.warn("G3PlusHpartyCheckService >>> 此分区token未配置");
                return;
            }

            TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
            // This same map becomes the self-defined header map, so the form branch
            // replaces its "Content-type" entry with "Content-Type".
            Map headersMap = tlogReqHeader.getHeadersMap();
            headersMap.put("Content-type", "application/json;charset=utf8");
            // The cached token is sent as a bearer credential and is also added to the body below.
            headersMap.put("Authorization", "Bearer " + token);
            tlogReqHeader.setHeadersMap(headersMap);
            SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
            selfDefHeader.setSelfDefMap(headersMap);
            //将json对象转成Map
            Map reqMap = Maps.newHashMap();
            // The body is parsed as a JSON object with Jackson. A body that is not a JSON object
            // throws and is wrapped as a plugin error.
            Map req = json2Map(new String(tlogReqHeader.getReqData(), "UTF-8"));
            // Copying into a HashMap means the rebuilt body's key order follows HashMap iteration,
            // not the original body.
            req.forEach((entryKey, entryValue) -> reqMap.put(entryKey, entryValue));
            logger.debug("g3PlusHpartyCheckService--web reqMap开始 --> {}", reqMap);

            // A null appends value throws here. Only the list's size is used: "" splits to one
            // element, so the token is added, while "," splits to none, so it is not.
            List<String> appendList = Arrays.asList(abilityRedisTokenDataBo.getAppends().split(","));
            //执行追加顺序
            if (appendList.size() > 0) {
                reqMap.put(G3PlusHpartyCheckConstants.APPEND_TOKEN, token);
            }
            logger.debug("G3PlusHpartyCheckPlugin--web: reqMap封装结束 --> {}", reqMap.keySet());

            //根据调用协议将请求内容转成对应的格式(json或者form) & 进行加密
            switch (CallProtocolEnum.getEumByCode(abilityRedisTokenDataBo.getCallProtocol()).getValue().toString()) {
                case G3PlusHpartyCheckConstants.callProtocol.CALL_JSON:
                    // Only the content field is encrypted, keyed by the client secret. It must be
                    // a string or null, otherwise the cast throws ClassCastException.
                    String content = (String) reqMap.get("content");
                    reqMap.put("content", CallG3PlusService.encryption(authPassword, content));
                    tlogReqHeader.setReqData(map2Json(reqMap).getBytes("UTF-8"));
                    break;
                case G3PlusHpartyCheckConstants.callProtocol.CALL_FORM:
                    // In this branch the content field is not passed through encryption. Nested
                    // values are written as JSON text by map2form.
                    tlogReqHeader.setReqData(map2form(reqMap).getBytes("UTF-8"));
                    // Map keys are case-sensitive, so without this remove the shared map would
                    // carry both the JSON and the form content type.
                    selfDefHeader.getSelfDefMap().remove("Content-type");
                    selfDefHeader.getSelfDefMap().put("Content-Type", "application/x-www-form-urlencoded");
                    break;
                default:
                    //默认是json
                    tlogReqHeader.setReqData(map2Json(reqMap).getBytes("UTF-8"));
                    break;
            }
            logger.debug("调用落地报文长度为:" + tlogReqHeader.getReqData().length);
            //填充请求头、请求内容
            msgContext.setTlogReqHeader(tlogReqHeader);
            // Reached only after the body has been rewritten; the early returns above leave this
            // flag unset.
            msgContext.setIsAddToken((Boolean.TRUE));
            //标记插件需处理响应
            List<AbilityPluginBO> lists = msgContext.getEsbAbility().getAbilityPluginBOList();
            // Matching here ignores case. Only these entries are marked as needing response handling.
            for (AbilityPluginBO abilityPluginBO : lists) {
                if ("g3PlusHPC".equalsIgnoreCase(abilityPluginBO.getPluginType())) {
                    abilityPluginBO.setDealJudgeRsp(Boolean.TRUE);
                }
            }
            msgContext.getEsbAbility().setAbilityPluginBOList(lists);
        } catch (AbilityException e) {
            // codeMsg is read directly for the log line, and the same exception is rethrown.
            logger.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            logger.error("G3PlusHpartyCheck插件异常", e);
            // Only the cause's message is carried into the new exception; its stack trace is only
            // logged.
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":G3PlusHpartyCheckService >>> G3PlusHpartyCheck插件异常:") + e.getMessage());
        }
        logger.debug("最终落地请求报文为: {}", msgContext);
    }

    /**
     * 处理返回值
     *
     * @param msgContext
     */
    @Override
    public void doAfterService(MsgContext msgContext) {
        // Every exception is logged and swallowed. Because the response is only replaced at the
        // end, a failure leaves the received response in place.
        try {
            logger.info("G3PlusHPC : 执行插件解密 --> AbilityId : {} AbilityName : {}", msgContext.getEsbAbility().getAbilityId(), msgContext.getEsbAbility().getAbilityName());
            //将落地返回报文转为响应报文
            String rsp = msgContext.getTlogRspHeader().getRspDataString();

            // returnCode is copied through unchanged; message and content are decrypted below.
            G3PlusReturnMsgReqBO g3PlusReturnMsgReqBO = GsonUtil.fromJson(rsp, G3PlusReturnMsgReqBO.class);

            G3PlusReturnMsgRspBO g3PlusReturnMsgRspBO = new G3PlusReturnMsgRspBO();
            g3PlusReturnMsgRspBO.setReturnCode(g3PlusReturnMsgReqBO.getReturnCode());
            String regionCode = msgContext.getSelfDefHeader().getRegionBO().getRegionCode();
            //到redis 拿到 clientSecret
            String key = constantBaseVersion.getATP() + "g3PlusHPC-" + nodeInfoConfig.getClusterId() + "-" + regionCode + "-token";
            // Reads the same cache entry as doService, so the routed region must still be the one
            // whose secret encrypted the request.
            AbilityRedisTokenDataBo abilityRedisTokenDataBo = GsonUtil.fromJson(cacheClient.get(key).toString(), AbilityRedisTokenDataBo.class);
            String authPassword = abilityRedisTokenDataBo.getClientSecret();
            //返回数据解密
            g3PlusReturnMsgRspBO.setMessage(CallG3PlusService.decryptMsg(g3PlusReturnMsgReqBO.getMessage()));
            // A null content stays unset in the rebuilt response. Decrypted content that is not a
            // JSON object fails to parse, and the received response is kept.
            if (g3PlusReturnMsgReqBO.getContent() != null) {
                String content = CallG3PlusService.decrypt(authPassword, g3PlusReturnMsgReqBO.getContent());
                g3PlusReturnMsgRspBO.setContent(GsonUtil.fromJson(content, JsonObject.class));
            }
            rsp = GsonUtil.toJson(g3PlusReturnMsgRspBO);
            //填充落地VM
            msgContext.getTlogRspHeader().setRspDataString(rsp);
        } catch (Exception e) {
            logger.error("G3PlusHPC : 执行插件解密异常！");
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * Serializes with Gson, for both the JSON and the default protocol branches.
     */
    public static String map2Json(Map map) {

        return GsonUtil.toJson(map);
    }

    /**
     * Keys and values are URL-encoded as UTF-8. Maps and Lists are written as JSON text, so {"a":1,"b":[1,2]}
     * gives a=1&b=[1,2] before encoding, in map iteration order.
     */
    public static String map2form(Map map) {

        // An empty map leaves the buffer empty, so substring(0, -1) below throws
        // StringIndexOutOfBoundsException.
        StringBuffer s = new StringBuffer(16);
        map.forEach((k, v) -> {
            // Nested maps and lists become json-lib text, which is then URL-encoded.
            if (v instanceof Map) {
                s.append(formEncode(k)).append("=").append(formEncode(JSONObject.fromObject(v))).append("&");
            } else if (v instanceof List) {
                s.append(formEncode(k)).append("=").append(formEncode(JSONArray.fromObject(v))).append("&");
            } else {
                // Other values go through String.valueOf, so null becomes the text "null", e.g.
                // {"a":null} gives a=null.
                s.append(formEncode(k)).append("=").append(formEncode(v)).append("&");
            }
        });
        // Drops the trailing "&" left by the last pair.
        return s.toString().substring(0, s.length() - 1);
    }

    private static String formEncode(Object value) {
        // Spaces become "+" and reserved characters become %XX, e.g. "a b&c" encodes to "a+b%26c".
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    private Map json2Map(String json) throws IOException {
        // A new ObjectMapper is built on each call. JSON objects and arrays in the body come back
        // as nested maps and lists, which map2form handles.
        ObjectMapper objectMapper = new ObjectMapper();
        Map map = objectMapper.readValue(json, Map.class);
        return map;
    }

}
