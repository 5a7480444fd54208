/*
 * Gateway plugin that adds stored auth data to an outgoing request. It acts only when the ability
 * subscribes a plugin of this type for the request's region. It reads that plugin's auth data from
 * the cache for the request's account, falling back to the default account in single-account mode.
 * Each comma-separated append rule in that data is parsed, its value is resolved by
 * resolveAppendValue, and performAppend writes non-blank values into the request body JSON or the
 * custom header map. The message is then flagged as carrying a token.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSONPath;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginC;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.atp.base.constant.ConstantBase;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.atp.base.model.RedisTokenNameBo;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.model.AppendConfig;
import com.quanovio.plugin.model.enums.DataPositionEnum;
import com.quanovio.plugin.model.enums.TokenPositionEnum;
import com.quanovio.plugin.util.GatewayAppendsParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * Registered as the Spring bean named containTokenHPC.
 */
@Service("containTokenHPC")
public class ContainTokenHpcPluginService implements PluginC {

    private static final Logger log = LoggerFactory.getLogger(ContainTokenHpcPluginService.class);

    /**
     * Account used when the request names none, and the fallback when the named account has no
     * stored auth data.
     */
    @Value("${UserInfo.default.AccId:1000}")
    private String defaultAccountId;

    /**
     * Top-level request body field that carries the account id.
     */
    @Value("${UserInfo.default.accIdLabel:accId}")
    private String accIdLabel;

    /**
     * Comma-separated fallback body fields, tried in order when the accIdLabel field is missing or
     * blank.
     */
    @Value("${UserInfo.default.backupLabel:orgId}")
    private String backupLabel;

    /**
     * Used directly as the oapkey part of the cache key, not as a field name; a blank setting
     * makes every call fail.
     */
    @Value("${UserInfo.default.oapkeyLabel:1000}")
    private String oapkeyLabel;

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;


    /***
     * 从缓存中获取鉴权数据，并按 appends 配置拼接到请求中
     */
    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {

            // The region chosen by routing; only plugin entries for this exact region code count,
            // and a null code matches a null code.
            RegionBO regionBO =  msgContext.getSelfDefHeader().getRegionBO();
            String regionCode = regionBO.getRegionCode();
            log.info("获取路由后的编码为:" + regionCode);

            //根据当前插件类型过滤策略
            List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList()
                    .stream()
                    .filter(
                            bo -> constantBaseVersion.getCONTAIN_TOKEN_HPC().equalsIgnoreCase(bo.getPluginType() + "-" + constantBaseVersion.getVersion())
                                    && Objects.equals(bo.getRegionCode(), regionCode)
                    )
                    .collect(Collectors.toList());
            // Not subscribed: the message is left untouched and is not flagged as carrying a
            // token.
            if (CollectionUtils.isEmpty(abilityPluginBOList)) {
                log.debug( "{}校验插件-未订购", constantBaseVersion.getCONTAIN_TOKEN_HPC());
                return;
            }
            // Only the first matching entry's plugin id is used for the cache key.
            Long pluginId = abilityPluginBOList.get(0).getPluginId();
            log.info("使用插件：{}", constantBaseVersion.getCONTAIN_TOKEN_HPC());

            // The body is decoded with the platform default charset here, and with UTF-8 where it
            // is rewritten later.
            Map<String, Object> reqDataMap = GsonUtil.toObjectMap(new String(msgContext.getTlogReqHeader().getReqData()));

            String accId = getAccId(reqDataMap);
            log.info("当前使用账户：{}",accId);

            String oapkey = oapkeyLabel;
            if (Boolean.TRUE.equals(ObjectUtils.isEmpty(oapkey)))  {
                throw new AbilityException("无效验证信息，请代入oapkey!");
            }

            RedisTokenNameBo redisTokenNameBo = new RedisTokenNameBo();
            redisTokenNameBo.setPluginType(constantBaseVersion.getCONTAIN_TOKEN_HPC());
            redisTokenNameBo.setPluginId(String.valueOf(pluginId));
            redisTokenNameBo.setAccId(accId);
            redisTokenNameBo.setOapKey(oapkey);
            redisTokenNameBo.setClusterId(String.valueOf(msgContext.getSelfDefHeader().getClusterId()));
            // The key combines plugin type, plugin id, account, oapkey and cluster id, so auth
            // data is stored per account and per cluster.
            String key = ConstantBase.RedisTokenKey.get(redisTokenNameBo);
            Object redisData = cacheClient.get(key);
            // With no data for the requested account, the default account is tried. Its data is
            // accepted unless singleAccount is FALSE, and a null singleAccount counts as accepted.
            if (Boolean.TRUE.equals(ObjectUtils.isEmpty(redisData))) {
                redisTokenNameBo.setAccId(defaultAccountId);
                key = ConstantBase.RedisTokenKey.get(redisTokenNameBo);
                redisData = cacheClient.get(key);
                if (Boolean.TRUE.equals(ObjectUtils.isEmpty(redisData))) {
                    throw new AbilityException("鉴权数据获取失败，"+regionBO.getRegionName() + "指定账户获取失败，无默认账户！");
                }
                AbilityRedisTokenDataBo tmp = GsonUtil.fromJson(redisData.toString(), AbilityRedisTokenDataBo.class);
                if (Boolean.FALSE.equals(tmp.getSingleAccount())) {
                    throw new AbilityException("鉴权数据获取失败，"+regionBO.getRegionName() + "当前为多用户模式，请仔细核对账户信息！");
                }
            }
            // Both the requested-account data and the default-account data are parsed here.
            AbilityRedisTokenDataBo vegaRedisTokenDataBo = GsonUtil.fromJson(redisData.toString(), AbilityRedisTokenDataBo.class);
            // 鉴权数据是否为空
            if (Boolean.TRUE.equals(ObjectUtils.isEmpty(vegaRedisTokenDataBo))) {
                throw new AbilityException("鉴权数据转换失败，请刷新"+regionBO.getRegionName() + "鉴权！");
            }

            // 使用 appends 配置拼接字段
            String appendAll = vegaRedisTokenDataBo.getAppends();
            // Rules run in order and each one changes msgContext directly. A failing rule stops
            // the loop as an AbilityException naming that rule, while the rules before it stay
            // applied; the token flag is set only when the loop finishes.
            if (StringUtils.isNotBlank(appendAll)) {
                String[] appends = appendAll.split(",");
                for (String append : appends) {
                    try {
                        // 解析 append 配置
                        AppendConfig config = GatewayAppendsParser.parse(append);

                        // 获取字段值（根据 $ 位置决定来源）
                        String fieldData = resolveAppendValue(config, msgContext, vegaRedisTokenDataBo);

                        // 如果获取到值，进行拼接
                        if (StringUtils.isNotBlank(fieldData)) {
                            // Blank or null values, such as a token stored as "invalid", add
                            // nothing.
                            performAppend(msgContext, config, fieldData);
                        }
                    } catch (Exception e) {
                        log.error("appends 配置解析或拼接失败：{}", append, e);
                        throw new AbilityException("Appends拼接配置异常：" + append);
                    }
                }
            }

            // 标记已由网关拼接鉴权信息
            msgContext.setIsAddToken(true);
        } catch (AbilityException e) {
            // Plugin errors keep their own code and message; any other exception is wrapped as
            // E_PLUGIN_ERROR with its message.
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            log.error("{}插件异常", constantBaseVersion.getCONTAIN_TOKEN_HPC(), e);
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs("鉴权配置异常:" + e.getMessage()));
        }
    }

    /**
     * Picks the account id from the top-level body fields. String.valueOf turns a missing field
     * into the text "null", which is why "null" is treated as absent. Example: the body {"orgId":
     * 42} with the default labels gives "42"; a body with neither field gives defaultAccountId.
     */
    private String getAccId(Map<String, Object> reqDataMap) {
        if (Boolean.TRUE.equals(ObjectUtils.isEmpty(reqDataMap))) {
            return defaultAccountId;
        }
        String accId = String.valueOf(reqDataMap.get(accIdLabel));
        if (Boolean.FALSE.equals(StringUtils.isNotBlank(accId))
            || "null".equals(accId)) {
            String[] backupLabels = backupLabel.split(",");
            for (String label : backupLabels) {
                String tmpLabel = String.valueOf(reqDataMap.get(label));
                if (Boolean.TRUE.equals(StringUtils.isNotBlank(tmpLabel))
                    && !"null".equals(tmpLabel)) {
                    // 使用备用字段作为账户标识
                    return String.valueOf(reqDataMap.get(label));
                }
            }
            return defaultAccountId;
        }
        return String.valueOf(reqDataMap.get(accIdLabel));
    }

    /**
     * 解析并获取 append 配置的字段值
     * 根据末尾 $ 的位置判断来源：
     * - $在中间（3段）：固定值 → config.getStoredValue()
     * - $在末尾（4段）：动态值
     *   - 3号位是数字：从 token/header 获取 → storedValue
     *   - 3号位是路径：从 resp/req 获取 → inputJsonPath 或 inputHeaderName
     */
    private String resolveAppendValue(AppendConfig config, MsgContext msgContext, AbilityRedisTokenDataBo redisTokenDataBo) throws IOException {
        // 兼容旧格式
        if (config.getLegacyFormat()) {
            // Legacy rules are checked in this order: the stored token, then the fixed header
            // value, then a stored value in a three-part rule; anything else gives null.
            if (config.getTokenType() != null && config.getTokenType()) {
                // 从 token 获取
                if (!redisTokenDataBo.getToken().equals("invalid")) {
                    // An "invalid" token yields null, so the rule appends nothing instead of
                    // failing.
                    return redisTokenDataBo.getToken();
                } else {
                    // token未获取到时不添加拼接参数
                    return null;
                }
            } else if (config.getHeadersType() != null && config.getHeadersType()) {
                // 从 header 获取（固定值）
                return config.getFixedHeadersValue();
            } else if (config.getPartCount() == 3 && config.getStoredValue() != null) {
                // 从中间3号位获取固定值
                return config.getStoredValue();
            }
            return null;
        }

        // 新格式处理
        if (config.getPartCount() == 4 && config.getStoredValue() != null) {
            // 已存储值时直接使用
            return config.getStoredValue();
        }

        // 需要根据4号位判断来源
        if (GatewayAppendsParser.isFromResponse(config)) {
            // 从响应包获取
            if (config.isFromHeader()) {
                // 从响应 header 获取
                Map<String, String> appendHeaders = redisTokenDataBo.getAppendHeaders();
                // Needs both the stored response headers and a header name; an unknown name gives
                // null.
                if (appendHeaders != null && config.getInputHeaderName() != null) {
                    return appendHeaders.get(config.getInputHeaderName());
                }
                return null;
            } else {
                // 从响应 body 获取
                String rspBodyJson = redisTokenDataBo.getRspBodyJson();
                // The stored response body is parsed into a map, and a top-level field named by
                // the path is tried first.
                if (StringUtils.isNotBlank(rspBodyJson)) {
                    try {
                        Map<String, Object> rspFields = GsonUtil.toObjectMap(rspBodyJson);

                        // 从 inputJsonPath 中提取字段名并从 rspFields 中获取值
                        String fieldName = GatewayAppendsParser.extractFieldNameFromJsonPath(config.getInputJsonPath());
                        // A field that is present but null gives null, and the JSONPath fallback
                        // is then skipped.
                        if (StringUtils.isNotBlank(fieldName) && rspFields.containsKey(fieldName)) {
                            Object value = rspFields.get(fieldName);
                            return value != null ? value.toString() : null;
                        }

                        // 如果 rspFields 中没有，尝试使用 JSONPath 获取
                        if (StringUtils.isNotBlank(config.getInputJsonPath())) {
                            // Covers nested paths that a top-level lookup cannot reach; any parse
                            // or path error is logged and gives null.
                            Object value = JSONPath.eval(rspFields, config.getInputJsonPath());
                            if (value == null) {
                                return null;
                            }
                            return value.toString();
                        }
                    } catch (Exception e) {
                        log.error("从 rspBodyJson 获取值失败：{}", config.getInputJsonPath(), e);
                        return null;
                    }
                }
                return null;
            }
        } else if (GatewayAppendsParser.isFromRequest(config)) {
            // 从请求包获取
            Map<String, Object> reqMap = GsonUtil.toObjectMap(new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8));

            // Request values come from the custom header map or from the body via JSONPath; the
            // body map is parsed even when a header is read.
            if (config.isFromHeader()) {
                // 从请求 header 获取
                return msgContext.getSelfDefHeader().getSelfDefMap().get(config.getInputHeaderName());
            } else {
                // 从请求 body 获取
                if (StringUtils.isNotBlank(config.getInputJsonPath())) {
                    try {
                        // A path that finds nothing gives null, so the rule appends nothing.
                        Object value = JSONPath.eval(reqMap, config.getInputJsonPath());
                        return value != null ? value.toString() : null;
                    } catch (Exception e) {
                        log.error("从请求体 JSONPath 获取值失败：{}", config.getInputJsonPath(), e);
                        return null;
                    }
                }
                return null;
            }
        }

        // A rule that is neither a stored value nor from the response or request gives no value.
        return null;
    }


    /**
     * 执行拼接操作
     */
    private void performAppend(MsgContext msgContext, AppendConfig config, String fieldData) throws IOException {
        // 处理固定 header 值（headersType=true 且有 fixedHeadersValue）
        if (config.getHeadersType() != null && config.getHeadersType() && config.getFixedHeadersValue() != null) {
            // In this branch fieldData is not written; the fixed value supplies the headers. Pairs
            // are split on "&&", names on ":", and further ":" parts are rejoined with ",".
            // Example: "X-A:1:2&&X-B:3" sets X-A to "1,2" and X-B to "3"; a pair without ":" sets
            // an empty value.
            String[] headers = config.getFixedHeadersValue().split("&&");
            for (String header : headers) {
                List<String> split = Arrays.asList(header.split(":"));
                contentStitching(msgContext, TokenPositionEnum.HEADER.getValue(), split.get(0), String.join(",", split.subList(1, split.size())));
            }
            return;
        }

        // 处理普通字段拼接
        DataPositionEnum outputPosition = config.getOutputPosition();
        // A rule without an output position writes into the body.
        if (outputPosition == null) {
            outputPosition = DataPositionEnum.BODY; // 默认拼接到 body
        }

        if (outputPosition == DataPositionEnum.BODY) {
            // 拼接到 body
            if (config.isOutputJsonPath()) {
                // 使用 JSONPath 拼接到指定位置
                Map<Object, Object> reqMap = Maps.newHashMap();
                // The body must be a JSON object; Jackson throws IOException otherwise, and that
                // ends as the rule's failure.
                Map<String, Object> req = json2Map(new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8));
                reqMap.putAll(req);

                try {
                    // JSONPath.set 参数顺序：rootObject, path, value
                    com.alibaba.fastjson.JSONPath.set(reqMap, config.getOutputJsonPath(), fieldData);
                    msgContext.getTlogReqHeader().setReqData(GsonUtil.toJson(reqMap).getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    log.error("使用 JSONPath 设置值失败：{}", config.getOutputJsonPath(), e);
                    // JSONPath 设置失败，回退到简单字段拼接
                    reqMap.put(config.getOutputJsonPath(), fieldData);
                    // When JSONPath.set fails, the path text itself becomes a top-level key
                    // holding the value.
                    msgContext.getTlogReqHeader().setReqData(GsonUtil.toJson(reqMap).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                // 简单字段拼接（使用 outputFieldName，默认 token）
                String outputFieldName = config.getOutputFieldName();
                // A body field name defaults to "token".
                if (outputFieldName == null) {
                    outputFieldName = "token"; // 默认字段名
                }
                contentStitching(msgContext, TokenPositionEnum.BODY.getValue(), outputFieldName, fieldData);
            }
        } else if (outputPosition == DataPositionEnum.HEADER) {
            // 拼接到 header
            String outputFieldName = config.getOutputFieldName();
            // A header name defaults to "Authorization". A position other than BODY or HEADER
            // writes nothing.
            if (outputFieldName == null) {
                outputFieldName = "Authorization"; // 默认 header 名
            }
            msgContext.getSelfDefHeader().getSelfDefMap().put(outputFieldName, fieldData);
        }
    }

    /**
     * Writes one value as a top-level body field or as a custom header; any other position code
     * does nothing.
     */
    private void contentStitching(MsgContext msgContext,Integer position,String fieldName,String fieldData) throws IOException {
        if(position.equals(TokenPositionEnum.BODY.getValue())){
            Map<Object, Object> reqMap = Maps.newHashMap();
            // The whole body is parsed and serialised again with Gson to add one field, replacing
            // an existing field of the same name.
            Map<String, Object> req = json2Map(new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8));
            reqMap.putAll(req);
            reqMap.put(fieldName,fieldData);
            msgContext.getTlogReqHeader().setReqData(GsonUtil.toJson(reqMap).getBytes(StandardCharsets.UTF_8));
        }else if(position.equals(TokenPositionEnum.HEADER.getValue())){
            msgContext.getSelfDefHeader().getSelfDefMap().put(fieldName, fieldData);
        }
    }

    /**
     * Serialises the map as JSON with Gson.
     */
    public static String map2Json(Map map){
        return GsonUtil.toJson(map);
    }

    /**
     * Builds k=v pairs joined by "&", in the map's iteration order; Map values are written as JSON
     * objects, List values as JSON arrays, and others as their text. Example: {a=1, b=[2]} gives
     * "a=1&b=[2]".
     */
    public static String map2form(Map map){
        StringBuilder s = new StringBuilder(16);
        map.forEach((k,v)->{
            if(v instanceof Map ){
                s.append(k).append("=").append(JSONObject.fromObject(v)).append("&");
            }else if(v instanceof List){
                s.append(k).append("=").append(JSONArray.fromObject(v)).append("&");
            }else{
                s.append(k).append("=").append(v).append("&");
            }
        });
        // An empty map gives "" instead of cutting a character from an empty builder.
        if (s.length() == 0) {
            return "";
        }
        // Drops the "&" left after the last pair.
        return s.toString().substring(0,s.length()-1);
    }

    /**
     * A new ObjectMapper is created for each call.
     */
    private Map json2Map(String json) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        // 将 JSON 字符串解析为 Map
        return objectMapper.readValue(json, Map.class);
    }

}
