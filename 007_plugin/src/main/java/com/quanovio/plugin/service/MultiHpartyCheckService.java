/*
 * When the ability has a plugin of type "multiTokenHPC", this step reads the request body as a
 * JSON object, picks a partition org id from it, and loads that partition's token record from
 * Redis. It then rewrites the body with the access token and client id appended. The Redis key is
 * "multiTokenHPC-<clusterId>-<pluginId>-<orgId>". If no key exists for the request's org id, the
 * configured default org id is used instead. The record's call protocol decides whether the new
 * body is serialized as JSON or as a URL-encoded form built by map2form.
 */
package com.quanovio.plugin.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.quanovio.abilitycommon.config.zookeeper.NodeInfoConfig;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SelfDefHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.plugin.PluginC;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.ReflectBeanValueUtil;
import com.quanovio.plugin.constant.MultiHpartyCheckConstants;
import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.Data;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 多分区token插件：按报文中的orgId从redis取token与appkey并拼入报文
 */
@Service("multiHpartyCheckService")
@Data
public class MultiHpartyCheckService implements PluginC {
    private static final Logger log = LogManager.getLogger(MultiHpartyCheckService.class);

    @Resource
    MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;

    /**
     * Org id used when the request has no usable org value or no Redis key exists for it; the
     * default is "1000".
     */
    @Value("${multi.default.orgid:1000}")
    private String multiDefaultOrgId;

    /**
     * Name of the top-level request field read as the org id; the default is "orgId".
     */
    @Value("${multi.default.param:orgId}")
    private String multiDefaultParam;

    @Resource
    private StringRedisTemplate strRedisTemplate;

    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {
            log.debug("MultiHpartyCheckService -- > {}", "开始运行");
            //0、判断插件是否依赖
            List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList().stream().
                    filter(bo -> "multiTokenHPC".equalsIgnoreCase(bo.getPluginType()))
                    .collect(Collectors.toList());
            // The plugin type is compared ignoring case; with no matching plugin the request
            // passes through unchanged.
            if(CollectionUtils.isEmpty(abilityPluginBOList)){
                log.debug("multiTokenHPC-未订购");
                return;
            }

            //1、初始化获取报文对象Map && 初始化查询条件对象
            TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
            // Used only for the log line below; string concatenation turns a null result into
            // "null".
            String value = ReflectBeanValueUtil.getValue(tlogReqHeader.getReqObj(msgContext), "hsn") + "";

            log.info("multiTokenHPC : 执行分区插件 --> {}", value);

            // The list is known to be non-empty here, so get() cannot fail, and only the first
            // matching plugin's id is used; a blank id becomes 0 in the query condition.
            String pluginId = abilityPluginBOList.stream().map(a -> String.valueOf(a.getPluginId())).findFirst().get();
            MultiHpartyCheckTokenPO queryCondition = new MultiHpartyCheckTokenPO();
            queryCondition.setPluginId(StringUtils.isNotBlank(pluginId) ? Long.parseLong(pluginId):0L);

            //2、判断报文是否由设置为标志：orgId,获取orgId
            SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
            Map reqMap = Maps.newHashMap();
            // The body must decode as a JSON object; any parse error reaches the generic catch and
            // is rethrown as an AbilityException.
            Map<String, Object> req = json2Map(new String(tlogReqHeader.getReqData(), "UTF-8"));
            Object o = req.get(multiDefaultParam);

            // A missing, null or empty field selects the default org. Example: with
            // {"orgId":"2001"}, clusterId c1 and plugin 5, org 2001 is kept only if
            // "multiTokenHPC-c1-5-2001" exists in Redis; otherwise 1000 is used.
            if (o != null && StringUtils.isNotEmpty(String.valueOf(o))) {
                //设置上自定义ORGID
                String orgId = String.valueOf(o);
                String key = "multiTokenHPC-" + nodeInfoConfig.getClusterId() + "-"  + pluginId + "-" + orgId;
                String s = strRedisTemplate.opsForValue().get(key);
                if (Objects.isNull(s)){
                    //查询ORGId不存在 则设置1000,orgid表示默认分区
                    orgId = multiDefaultOrgId;
                }
                queryCondition.setOrgId(orgId);
            }else {
                // 未自定义ORGId 则取默认1000分区机构
                queryCondition.setOrgId(multiDefaultOrgId);
            }

            //3、查询token
            String key = "multiTokenHPC-" + nodeInfoConfig.getClusterId() + "-"  + queryCondition.getPluginId() + "-" + queryCondition.getOrgId();
            // This lookup builds the key from the parsed long plugin id, so a blank id appears as
            // "0" here, while the check above used the raw string.
            String s = strRedisTemplate.opsForValue().get(key);
            // Also reached when the chosen org id is the default and no record is stored for it.
            if (Objects.isNull(s)) {
                throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":multiTokenHPCService >>> 此分区orgid:1000 默认账户未配置"));
            } else {
                //redis中有token则将token与appkey拼入报文
                MultiHpartyCheckTokenPO multiHpartyCheckTokenPO = GsonUtil.fromJson(s, MultiHpartyCheckTokenPO.class);
                // Copying into a HashMap drops the key order of the parsed body, so the order of
                // the serialized fields is not preserved.
                req.forEach((k, y) -> reqMap.put(k, y));
                reqMap.put(MultiHpartyCheckConstants.APPEND_TOKEN, multiHpartyCheckTokenPO.getAccessToken());
                reqMap.put(MultiHpartyCheckConstants.APPEND_APPKEY, multiHpartyCheckTokenPO.getClientId());

                // The switch is on a String, so a null protocol throws and is reported through the
                // generic catch; unknown protocols fall back to JSON.
                switch (multiHpartyCheckTokenPO.getCallProtocol()){
                    case MultiHpartyCheckConstants.callProtocol.CALL_JSON:
                        tlogReqHeader.setReqData(GsonUtil.toJson(reqMap).getBytes("UTF-8"));
                        break;
                    case MultiHpartyCheckConstants.callProtocol.CALL_FORM:
                        tlogReqHeader.setReqData(map2form(reqMap).getBytes("UTF-8"));
                        // A form body needs the matching header; the JSON branches leave the
                        // custom headers untouched.
                        selfDefHeader.getSelfDefMap().put("Content-Type", "application/x-www-form-urlencoded");
                        break;
                    default:
                        tlogReqHeader.setReqData(GsonUtil.toJson(reqMap).getBytes("UTF-8"));
                        break;
                }
                log.debug("调用落地报文为:" + new String(tlogReqHeader.getReqData(), "UTF-8"));
                // Flags the ability as having had its token added, then stores the mutated header
                // back on the context.
                msgContext.getEsbAbility().setIsAddToken(true);
                msgContext.setTlogReqHeader(tlogReqHeader);
            }
        } catch (AbilityException e) {
            // Known plugin errors are logged and rethrown unchanged, while any other exception is
            // wrapped below with its message appended.
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            log.error("multiTokenHPC插件异常", e);
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":multiTokenHPCService >>> multiTokenHPC插件异常:") + e.getMessage());
        }
    }

    /**
     * Keys and values are URL-encoded as UTF-8, and nested maps and lists become JSON before
     * encoding. For example, {a=1, b=[2,3]} gives "a=1&b=%5B2%2C3%5D", with pairs in HashMap
     * order.
     */
    private String map2form(Map map) {
        StringBuffer s = new StringBuffer(16);

        map.forEach((k,v)->{
            if(v instanceof Map){
                s.append(formEncode(k)).append("=").append(formEncode(JSONObject.fromObject(v))).append("&");
            }else if(v instanceof List){
                s.append(formEncode(k)).append("=").append(formEncode(JSONArray.fromObject(v))).append("&");
            }else {
                s.append(formEncode(k)).append("=").append(formEncode(v)).append("&");
            }
        });
        // Removes the trailing "&" added after the last pair.
        return s.toString().substring(0,s.length()-1);
    }

    private static String formEncode(Object o) {
        return URLEncoder.encode(String.valueOf(o), StandardCharsets.UTF_8);
    }

    /**
     * Jackson decodes JSON objects to maps and arrays to lists, which are the nested types
     * map2form handles.
     */
    private Map json2Map(String json) throws IOException {

        ObjectMapper objectMapper = new ObjectMapper();  //转换器
        Map map = objectMapper.readValue(json, Map.class); //输入Json格式字符串，输出Map类对象
        return map;
    }

    /**
     * 初始化一个Token
     */
    private void insertJDToken(){
        // Builds a fixed record and inserts it through the mapper's selective insert; the returned
        // count is not used.
        MultiHpartyCheckTokenPO insetTokenPO = new MultiHpartyCheckTokenPO();
        insetTokenPO.setAccessToken("2");
        insetTokenPO.setPluginId(5L);
        insetTokenPO.setClientId("1");
        insetTokenPO.setRegionCode("yaoayo1");
        insetTokenPO.setUserName("root");
        multiHpartyCheckTokenMapper.insertSelective(insetTokenPO).longValue();
    }
}
