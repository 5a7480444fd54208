/*
 * Rewrites the request body for abilities that subscribe a multiTokenHPC plugin, whatever their
 * hsn. The JSON body is parsed into a map, and an org id is read from a configurable parameter. If
 * the parameter is absent, or that org has no cached token, a default org is used. The chosen
 * org's cached token and client id are added to the map. The record's call protocol then decides
 * whether the body is re-sent as JSON or as a URL-encoded form. A cache miss fails with
 * REDIS_TOKEN_ERROR and other failures become E_PLUGIN_ERROR.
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
import com.quanovio.plugin.constant.MultiHpartyCheckConstants;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 多方调用 token参数替换插件 redis中存放的key：ATP前缀+multiTokenHPC-集群id-插件id-orgid-regionCode
 */
@Service("multiTokenHPC")
public class MultiTokenHpcPluginService implements PluginC {

    private static final Logger log = LogManager.getLogger(MultiTokenHpcPluginService.class);

    /**
     * The org used for the key when the request has no org parameter or its org has no cached
     * token. The property multi.default.orgid overrides the default of 1000.
     */
    @Value("${multi.default.orgid:1000}")
    private String multiDefaultOrgId;

    /**
     * Top-level body field that is read for the org id; it is orgId unless multi.default.param is
     * set.
     */
    @Value("${multi.default.param:orgId}")
    private String multiDefaultParam;

    /**
     * Holds the token records. It is read at most twice per request: once to test the request's
     * org, and once for the org finally chosen.
     */
    @Resource
    private CacheClient cacheClient;

    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    /**
     * Changes msgContext in place, and returns early without any change when no multiTokenHPC
     * plugin is subscribed.
     */
    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {
            log.debug("MultiHpartyCheckService -- > {}", "开始运行");
            // 过滤出多方调用token插件
            List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList()
                    .stream().filter(bo -> "multiTokenHPC".equalsIgnoreCase(bo.getPluginType())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(abilityPluginBOList)){
                log.debug("multiTokenHPC-未订购");
                return;
            }
            TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
            String value = ReflectBeanValueUtil.getValue(tlogReqHeader.getReqObj(msgContext), "hsn") + "";
            log.info("multiTokenHPC : 执行分区插件 --> {}",value);

            // Uses the first matching plugin's id; the list is non-empty here, so get() cannot
            // fail.
            String pluginId = abilityPluginBOList.stream().map(a -> String.valueOf(a.getPluginId())).findFirst().get();
            MultiHpartyCheckTokenPO queryCondition = new MultiHpartyCheckTokenPO();
            // A blank id is stored as 0 in queryCondition, which supplies the plugin id for the
            // final key.
            queryCondition.setPluginId(StringUtils.isNotBlank(pluginId)?Long.parseLong(pluginId):0L);
            SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
            RegionBO regionBO = msgContext.getSelfDefHeader().getRegionBO();
            String regionCode = regionBO.getRegionCode();
            Map reqMap = Maps.newHashMap();
            // The body is decoded as UTF-8 and parsed by Jackson into a map; JSON that is not an
            // object throws and ends as E_PLUGIN_ERROR.
            Map req = json2Map(new String(tlogReqHeader.getReqData(),"UTF-8"));
            Object o = req.get(multiDefaultParam);
            // 解析报文 取出参数
            if (o != null && StringUtils.isNotEmpty(String.valueOf(o))) {
                // Any non-empty value is stringified, so a numeric 42 becomes org "42".
                String orgId = String.valueOf(o);
               String key= constantBaseVersion.getATP()+"multiTokenHPC-"+nodeInfoConfig.getClusterId()+"-" + pluginId + "-" + orgId + "-" + regionCode;
                // Probes for the request org's token under a key built with the raw pluginId
                // string, before the org is settled.
                Object s = cacheClient.get(key);
                // 该机构无token缓存时使用默认机构
                if (Objects.isNull(s)){
                    // Only a null result switches to the default org. A non-null but empty cached
                    // value keeps the request org and then fails the emptiness check below.
                    orgId=multiDefaultOrgId;
                }
                queryCondition.setOrgId(orgId);
            }else{
                // With no usable parameter, the default org keys the lookup. req itself is left
                // unchanged, so the forwarded body gets no org field.
                queryCondition.setOrgId(multiDefaultOrgId);
            }
            // Rebuilt with the chosen org; for example, cluster c1, plugin 7, org 1000 and region
            // r1 give prefix + "multiTokenHPC-c1-7-1000-r1".
            String key= constantBaseVersion.getATP()+"multiTokenHPC-"+nodeInfoConfig.getClusterId()+"-" + queryCondition.getPluginId() + "-" + queryCondition.getOrgId() + "-" + regionCode;
            Object data=cacheClient.get(key);
            // Null or empty cached data fails with REDIS_TOKEN_ERROR naming only the org.
            if(ObjectUtils.isEmpty(data)){
                throw new AbilityException(CodeMsg.REDIS_TOKEN_ERROR.fillArgs(new Object[]{"ordId:" + queryCondition.getOrgId()}));
            }
            // The cached text is parsed into AbilityRedisTokenDataBo, whose token, client id and
            // call protocol drive the rest of the method.
            AbilityRedisTokenDataBo abilityRedisTokenDataBo=GsonUtil.fromJson(data.toString(),AbilityRedisTokenDataBo.class);

            // Body fields go in first, so the token and app-key entries added next overwrite any
            // body field with the same name.
            req.forEach((k,y)->{
                reqMap.put(k,y);
            });
            reqMap.put(MultiHpartyCheckConstants.APPEND_TOKEN, abilityRedisTokenDataBo.getToken());
            reqMap.put(MultiHpartyCheckConstants.APPEND_APPKEY, abilityRedisTokenDataBo.getClientId());


            // The protocol code is mapped through CallProtocolEnum and its value is compared as a
            // string; any exception in this lookup ends as E_PLUGIN_ERROR.
            switch (CallProtocolEnum.getEumByCode(abilityRedisTokenDataBo.getCallProtocol()).getValue().toString()){
                case MultiHpartyCheckConstants.callProtocol.CALL_JSON:
                    // JSON output keeps nested maps and lists as JSON structure and leaves the
                    // existing Content-Type header as it is.
                    tlogReqHeader.setReqData(GsonUtil.toJson(reqMap).getBytes("UTF-8"));
                    break;
                // Only the form case changes Content-Type. reqMap always holds the two token
                // entries, so map2form never gets an empty map.
                case MultiHpartyCheckConstants.callProtocol.CALL_FORM:
                    tlogReqHeader.setReqData(this.map2form(reqMap).getBytes("UTF-8"));
                    selfDefHeader.getSelfDefMap().put("Content-Type", "application/x-www-form-urlencoded");
                    break;
                // Any other protocol value falls back to a JSON body.
                default:
                    tlogReqHeader.setReqData(GsonUtil.toJson(reqMap).getBytes("UTF-8"));
            }
            // Logs key names only, so the token and client id values stay out of the log.
            log.debug("调用落地报文参数为:" + reqMap.keySet());
            msgContext.setIsAddToken(Boolean.TRUE);
            msgContext.setTlogReqHeader(tlogReqHeader);
            return;
        }catch (AbilityException e){
            // Business errors such as REDIS_TOKEN_ERROR are rethrown unchanged, so they keep their
            // code.
            log.error(e.codeMsg.getRspDesc());
            throw e;
        }catch (Exception e) {
            log.error("multiTokenHPC插件异常",e);
            // Other failures, such as parse or protocol lookup errors, are wrapped as
            // E_PLUGIN_ERROR with the cause's message.
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(new Object[]{":multiTokenHPCService >>> multiTokenHPC插件异常:" + e.getMessage()}));
        }
    }
    /**
     * 将map 转成Form格式的信息
     * @param map
     * @return
     */
    private String map2form(Map map)  {
    //处理成form 表单格式
        StringBuilder s = new StringBuilder();
        // Both keys and values are URL-encoded, and the pairs follow the HashMap's unspecified
        // iteration order.
        map.forEach((k,v)->{
            if (v instanceof Map){
                // Nested maps and lists become JSON text before encoding; for example, a list
                // [1,2] becomes %5B1%2C2%5D.
                s.append(urlEncode(k)).append("=").append(urlEncode(JSONObject.fromObject(v))).append("&");
            }else if (v instanceof List){
                s.append(urlEncode(k)).append("=").append(urlEncode(JSONArray.fromObject(v))).append("&");
            } else{
                s.append(urlEncode(k)).append("=").append(urlEncode(v)).append("&");
            }
        });
        // Cuts the final &; an empty map would make this substring(0, -1), which throws.
        return s.toString().substring(0,s.length()-1);
    }

    /**
     * Uses UTF-8 form encoding: a space becomes +, & becomes %26, and null becomes the text null.
     */
    private static String urlEncode(Object o) {
        return URLEncoder.encode(String.valueOf(o), StandardCharsets.UTF_8);
    }

    /**
     * Creates a fresh ObjectMapper on each call. JSON objects and arrays come back as
     * LinkedHashMap and ArrayList, which are the Map and List cases that map2form handles.
     */
    private  Map json2Map(String json) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        Map map = objectMapper.readValue(json, Map.class);
        return map;
    }

    public String getMultiDefaultOrgId() {
        return multiDefaultOrgId;
    }

    public String getMultiDefaultParam() {
        return multiDefaultParam;
    }

    public CacheClient getCacheClient() {
        return cacheClient;
    }

    public NodeInfoConfig getNodeInfoConfig() {
        return nodeInfoConfig;
    }

    public ConstantBaseVersion getConstantBaseVersion() {
        return constantBaseVersion;
    }

    public void setMultiDefaultOrgId(String multiDefaultOrgId) {
        this.multiDefaultOrgId = multiDefaultOrgId;
    }

    public void setMultiDefaultParam(String multiDefaultParam) {
        this.multiDefaultParam = multiDefaultParam;
    }

    public void setCacheClient(CacheClient cacheClient) {
        this.cacheClient = cacheClient;
    }

    public void setNodeInfoConfig(NodeInfoConfig nodeInfoConfig) {
        this.nodeInfoConfig = nodeInfoConfig;
    }

    public void setConstantBaseVersion(ConstantBaseVersion constantBaseVersion) {
        this.constantBaseVersion = constantBaseVersion;
    }

    /**
     * Equal only to another instance of this class that accepts canEqual and whose five fields
     * (the injected beans included) are all equal or both null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MultiTokenHpcPluginService)) return false;
        final MultiTokenHpcPluginService other = (MultiTokenHpcPluginService) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$multiDefaultOrgId = this.getMultiDefaultOrgId();
        final Object other$multiDefaultOrgId = other.getMultiDefaultOrgId();
        if (this$multiDefaultOrgId == null ? other$multiDefaultOrgId != null : !this$multiDefaultOrgId.equals(other$multiDefaultOrgId))
            return false;
        final Object this$multiDefaultParam = this.getMultiDefaultParam();
        final Object other$multiDefaultParam = other.getMultiDefaultParam();
        if (this$multiDefaultParam == null ? other$multiDefaultParam != null : !this$multiDefaultParam.equals(other$multiDefaultParam))
            return false;
        final Object this$cacheClient = this.getCacheClient();
        final Object other$cacheClient = other.getCacheClient();
        if (this$cacheClient == null ? other$cacheClient != null : !this$cacheClient.equals(other$cacheClient))
            return false;
        final Object this$nodeInfoConfig = this.getNodeInfoConfig();
        final Object other$nodeInfoConfig = other.getNodeInfoConfig();
        if (this$nodeInfoConfig == null ? other$nodeInfoConfig != null : !this$nodeInfoConfig.equals(other$nodeInfoConfig))
            return false;
        final Object this$constantBaseVersion = this.getConstantBaseVersion();
        final Object other$constantBaseVersion = other.getConstantBaseVersion();
        if (this$constantBaseVersion == null ? other$constantBaseVersion != null : !this$constantBaseVersion.equals(other$constantBaseVersion))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof MultiTokenHpcPluginService;
    }

    /**
     * Each field adds into the result as result*59 plus its hash, with 43 for null; five null
     * fields give 1244954382.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $multiDefaultOrgId = this.getMultiDefaultOrgId();
        result = result * PRIME + ($multiDefaultOrgId == null ? 43 : $multiDefaultOrgId.hashCode());
        final Object $multiDefaultParam = this.getMultiDefaultParam();
        result = result * PRIME + ($multiDefaultParam == null ? 43 : $multiDefaultParam.hashCode());
        final Object $cacheClient = this.getCacheClient();
        result = result * PRIME + ($cacheClient == null ? 43 : $cacheClient.hashCode());
        final Object $nodeInfoConfig = this.getNodeInfoConfig();
        result = result * PRIME + ($nodeInfoConfig == null ? 43 : $nodeInfoConfig.hashCode());
        final Object $constantBaseVersion = this.getConstantBaseVersion();
        result = result * PRIME + ($constantBaseVersion == null ? 43 : $constantBaseVersion.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "MultiTokenHpcPluginService(multiDefaultOrgId=" + this.getMultiDefaultOrgId() + ", multiDefaultParam=" + this.getMultiDefaultParam() + ", cacheClient=" + this.getCacheClient() + ", nodeInfoConfig=" + this.getNodeInfoConfig() + ", constantBaseVersion=" + this.getConstantBaseVersion() + ")";
    }
}
