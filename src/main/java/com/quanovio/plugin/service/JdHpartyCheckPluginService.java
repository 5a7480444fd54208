/*
 * Rewrites the request body for abilities that subscribe a jdHpartyCheck plugin. It runs only if
 * the request's hsn is absent or contains "jd". The JSON body is parsed into a map, and an org id
 * is taken from a configurable parameter or a default. A cached token record is read under a key
 * built from the ATP prefix, cluster id, org id and region code. The token and client id are added
 * to the map, which replaces the body as a URL-encoded form with a matching Content-Type. A cache
 * miss fails with REDIS_TOKEN_ERROR and other failures become E_PLUGIN_ERROR.
 */
package com.quanovio.plugin.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.constant.ConstantBaseVersion;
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
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.constant.JdHpartyCheckConstants;
import com.quanovio.plugin.model.po.JdHpartyCheckTokenPO;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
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
 * Registered under the bean name jdHpartyCheck. doService matches this same string, ignoring case,
 * against each subscribed plugin's type.
 */
@Service("jdHpartyCheck")
public class JdHpartyCheckPluginService implements PluginC {
    private static final Logger log = LogManager.getLogger(JdHpartyCheckPluginService.class);

    /**
     * This org id is used as the cache-key org, and it is written into the body when the request
     * lacks the org parameter. The property jd.default.orgId overrides the built-in default.
     */
    @Value("${jd.default.orgId:400000010000062675}")
    private String jdDefaultOrgid;

    /**
     * Name of the top-level body field that is read for the org id; it is orgId unless
     * jd.default.param is set.
     */
    @Value("${jd.default.param:orgId}")
    private String jdDefaultParam;

    /**
     * Source of token records; each value is parsed by GsonUtil into an AbilityRedisTokenDataBo.
     */
    @Resource
    private CacheClient cacheClient;

    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    /**
     * Changes msgContext in place: it replaces the body, sets Content-Type and sets the add-token
     * flag. An early return leaves the context untouched.
     */
    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {
            // Keeps only plugins whose type equals jdHpartyCheck, ignoring case, so an ability
            // without one skips this plugin.
            List<AbilityPluginBO> abilityPluginBOList =
                    msgContext.getEsbAbility().getAbilityPluginBOList().stream().filter(bo ->
                            "jdHpartyCheck".equalsIgnoreCase(bo.getPluginType())
                    ).collect(Collectors.toList());
            // 未订阅插件，则不进入
            if (CollectionUtils.isEmpty(abilityPluginBOList)) {
                log.debug("jdHpartyCheck校验插件-未订阅");
                return;
            }

            // 拿到TLOG请求，根据hsn判断是否为京东分区
            TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
            // Appending "" turns a null hsn into the string "null", which the next check lets
            // through. For example, hsn "jd-a" runs the plugin, "other" returns early, and a
            // missing hsn also runs it.
            String value = ReflectBeanValueUtil.getValue(tlogReqHeader.getReqObj(msgContext), "hsn") + "";
            if (!("null".equals(value)) && !value.contains("jd")) {
                log.debug("jdHpartyCheckService : 非此分区插件！！！{}", value);
                return;
            }
            log.info("jdHpartyCheckService : 执行分区插件 --> {}", value);
            // 拿到区域对象
            RegionBO regionBO = msgContext.getSelfDefHeader().getRegionBO();
            // 拿到当前区域编码
            String regionCode = regionBO.getRegionCode();

            //拿到当前pluginId
            String pluginId = abilityPluginBOList.stream().map(abilityPluginBO -> String.valueOf(abilityPluginBO.getPluginId())
            ).findFirst().get();

            //匹配当前pluginId的orgid数据信息
            JdHpartyCheckTokenPO queryCondition = new JdHpartyCheckTokenPO();
            // Uses the first matching plugin's id; the list is non-empty here, so get() cannot
            // fail. A blank id becomes 0, but only the org id of queryCondition goes into the key
            // below.
            queryCondition.setPluginId(StringUtils.isNotBlank(pluginId) ? Long.parseLong(pluginId) : 0L);

            SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();

            Map reqMap = Maps.newHashMap();
            /**
             * 此处进行参数提取获取租户标识
             */
            Map req = json2Map(new String(tlogReqHeader.getReqData(), "UTF-8"));
            Object o = req.get(jdDefaultParam);
            // Any non-empty value is stringified, so a numeric 42 becomes org "42". A value that
            // is absent, null or "" falls through to the default org.
            if (o != null && StringUtils.isNotEmpty(String.valueOf(o))) {
                queryCondition.setOrgid(String.valueOf(o));
            } else {
                //查询不到该值则配置默认租户ID,可是配置到配置中心
                queryCondition.setOrgid(jdDefaultOrgid);
                //并往请求中添加默认请求参数
                req.put(jdDefaultParam, jdDefaultOrgid);
            }

            //此插件的凭证共享范围只支持同集群下的凭证信息

            String key = constantBaseVersion.getATP() + "jdHpartyCheck-" + nodeInfoConfig.getClusterId() + "-" + queryCondition.getOrgid() + "-" + regionCode;

            // The key is the ATP prefix + "jdHpartyCheck-" + cluster id + "-" + org + "-" +
            // region. For example, cluster c1, org 42 and region r1 give prefix +
            // "jdHpartyCheck-c1-42-r1".
            Object data = cacheClient.get(key);

            // ObjectUtils.isEmpty treats null and empty strings or collections alike, so any of
            // these fails with REDIS_TOKEN_ERROR naming the region and org.
            if (ObjectUtils.isEmpty(data)) {
                throw new AbilityException(CodeMsg.REDIS_TOKEN_ERROR.fillArgs("region:" + regionCode + ",ordId:" + queryCondition.getOrgid()));
            }

            // Expects the cached value's toString to be JSON for AbilityRedisTokenDataBo; only its
            // token and client id are used.
            AbilityRedisTokenDataBo abilityRedisTokenDataBo = GsonUtil.fromJson(data.toString(), AbilityRedisTokenDataBo.class);


            // Body fields are copied first, so the two token entries put afterwards overwrite any
            // body field with the same key.
            req.forEach((k, v) -> {
                reqMap.put(k, v);
            });
            reqMap.put(JdHpartyCheckConstants.APPEND_TOKEN, abilityRedisTokenDataBo.getToken());
            reqMap.put(JdHpartyCheckConstants.APPEND_APPKEY, abilityRedisTokenDataBo.getClientId());

            // Replaces the JSON body with form text. reqMap always holds at least the two token
            // entries, so map2form never gets an empty map here.
            tlogReqHeader.setReqData(this.map2form(reqMap).getBytes("UTF-8"));
            // 将TLOG协议的Content-Type修改为表单格式


            selfDefHeader.getSelfDefMap().put("Content-Type", "application/x-www-form-urlencoded");

            // 日志中不输出token
            log.debug("调用落地报文为:" + GsonUtil.toJson(req));
            msgContext.setIsAddToken(Boolean.TRUE);
            msgContext.setTlogReqHeader(tlogReqHeader);
            return;
        } catch (AbilityException e) {
            // Business errors such as REDIS_TOKEN_ERROR are logged by their description and
            // rethrown unchanged, so callers see their own code.
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            log.error("JDhpartyCheck插件异常", e);
            // Any other failure, including JSON parse and encoding errors, is wrapped as
            // E_PLUGIN_ERROR with the original message appended.
            throw new AbilityException(CodeMsg.E_PLUGIN_ERROR.fillArgs(":JDhpartyCheckService >>> JDhpartyCheck插件异常:" + e.getMessage()));
        }
    }

    /**
     * Map转post请求格式字符串
     *
     * @param map
     * @return
     */
    private String map2form(Map map) {
        // Builds key=value& pairs in the map's iteration order, which is unspecified for a
        // HashMap. Keys are written raw and only values are URL-encoded.
        StringBuffer s = new StringBuffer(16);
        map.forEach((k, v) -> {
            if (v instanceof Map) {
                // Nested maps and lists are first rendered as JSON text and then encoded; for
                // example, {x=1} becomes %7B%22x%22%3A1%7D.
                s.append(k).append("=").append(encodeFormValue(JSONObject.fromObject(v))).append("&");
            } else if (v instanceof List) {
                s.append(k).append("=").append(encodeFormValue(JSONArray.fromObject(v))).append("&");
            } else {
                s.append(k).append("=").append(encodeFormValue(v)).append("&");
            }
        });

        // Drops the trailing &. On an empty map the length is 0, so substring(0, -1) would throw.
        return s.toString().substring(0, s.length() - 1);
    }

    private String encodeFormValue(Object v) {
        // Uses UTF-8 form encoding: a space becomes +, & becomes %26, and null becomes the text
        // null.
        return URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8);
    }

    /**
     * Creates a fresh ObjectMapper on each call. JSON objects and arrays come back as
     * LinkedHashMap and ArrayList, which are the Map and List cases that map2form handles.
     */
    private Map json2Map(String json) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();

        Map map = objectMapper.readValue(json, Map.class);
        return map;
    }

    /**
     * 构造Token测试数据
     */
    private void insertJDToken() {
        JdHpartyCheckTokenPO insetTokenPO = new JdHpartyCheckTokenPO();
        insetTokenPO.setAccessToken("2");
        insetTokenPO.setPluginId(5L);
        insetTokenPO.setClientId("1");
        insetTokenPO.setRegionCode("yaoayo1");
        insetTokenPO.setUserName("root");
    }

    public String getJdDefaultOrgid() {
        return this.jdDefaultOrgid;
    }

    public String getJdDefaultParam() {
        return this.jdDefaultParam;
    }

    public CacheClient getCacheClient() {
        return this.cacheClient;
    }

    public NodeInfoConfig getNodeInfoConfig() {
        return this.nodeInfoConfig;
    }

    public ConstantBaseVersion getConstantBaseVersion() {
        return this.constantBaseVersion;
    }

    public void setJdDefaultOrgid(String jdDefaultOrgid) {
        this.jdDefaultOrgid = jdDefaultOrgid;
    }

    public void setJdDefaultParam(String jdDefaultParam) {
        this.jdDefaultParam = jdDefaultParam;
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
     * Equal only when the other object is this class, accepts canEqual, and all five fields (the
     * injected beans included) are equal or both null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof JdHpartyCheckPluginService)) return false;
        final JdHpartyCheckPluginService other = (JdHpartyCheckPluginService) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$jdDefaultOrgid = this.getJdDefaultOrgid();
        final Object other$jdDefaultOrgid = other.getJdDefaultOrgid();
        if (this$jdDefaultOrgid == null ? other$jdDefaultOrgid != null : !this$jdDefaultOrgid.equals(other$jdDefaultOrgid))
            return false;
        final Object this$jdDefaultParam = this.getJdDefaultParam();
        final Object other$jdDefaultParam = other.getJdDefaultParam();
        if (this$jdDefaultParam == null ? other$jdDefaultParam != null : !this$jdDefaultParam.equals(other$jdDefaultParam))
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
        return other instanceof JdHpartyCheckPluginService;
    }

    /**
     * Folds each field into the result as result*59 plus its hash, with 43 standing for null; with
     * all five fields null the result is 1244954382.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $jdDefaultOrgid = this.getJdDefaultOrgid();
        result = result * PRIME + ($jdDefaultOrgid == null ? 43 : $jdDefaultOrgid.hashCode());
        final Object $jdDefaultParam = this.getJdDefaultParam();
        result = result * PRIME + ($jdDefaultParam == null ? 43 : $jdDefaultParam.hashCode());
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
        return "JdHpartyCheckPluginService(jdDefaultOrgid=" + this.getJdDefaultOrgid() + ", jdDefaultParam=" + this.getJdDefaultParam() + ", cacheClient=" + this.getCacheClient() + ", nodeInfoConfig=" + this.getNodeInfoConfig() + ", constantBaseVersion=" + this.getConstantBaseVersion() + ")";
    }
}
