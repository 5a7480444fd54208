/*
 * Turns a token-refresh HTTP response into a stored credential. It reads the access token and
 * expiry from the response, using the configured tokenRule and expiresRule or a fallback to the
 * result object. It then derives an expiry date and a millisecond TTL. dealRspBody and
 * dealRspBodyEnhanced each write one JSON payload to Redis under a key per cluster bound to the
 * plugin, and only then update the token row. The enhanced path also lets rules and appends read
 * response headers and response-body fields. On failure, updateErrorToken and delRedisNode mark
 * the row invalid, remove cluster keys and set an error marker that the next successful Redis
 * write deletes.
 */
package com.quanovio.plugin.task.refresh.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mapper.AbilityPluginContainHpartyCheckMapper;
import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.model.AppendConfig;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;
import com.quanovio.plugin.task.refresh.RefreshDealRspBodyService;
import com.quanovio.plugin.util.AppendsParser;
import com.quanovio.plugin.util.ContainTokenRefreshUtils;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.api.RegionAPI;
import com.quanovio.portalcommon.model.RegionBO;
import com.quanovio.portalcommon.model.bo.AbilityPluginDeployRspBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.util.DateUtil;
import com.quanovio.portalcommon.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * @Description: 刷新后处理服务实现类
 */
@Service
public class RefreshDealRspBodyServiceImpl implements RefreshDealRspBodyService {
    private static final Logger log = LoggerFactory.getLogger(RefreshDealRspBodyServiceImpl.class);

    @Resource
    private CacheClient cacheClient;
    // By type: the bean named regionApi is the gateway library's RegionApi.
    @Autowired
    private RegionAPI regionApi;
    // By type: the bean named pluginApi is the gateway library's PluginApi.
    @Autowired
    private PluginAPI pluginApi;
    /**
     * Used only by delRedisNode, to look up deployment records before any cluster key is removed.
     */
    @Resource
    private AbilityPluginDeployApi abilityPluginDeployApi;
    /**
     * Loads sibling token rows for the single-account check and writes every token update by its
     * id.
     */
    @Resource
    private ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;
    /**
     * Supplies the deploy-id list that delRedisNode passes to the deployment lookup.
     */
    @Resource
    private AbilityPluginContainHpartyCheckMapper abilityPluginContainHpartyCheckMapper;

    /**
     * A count of minutes: delRedisNode multiplies it by 60 to get the error key's TTL in seconds,
     * so the default 1 keeps the marker for 60 seconds. It must parse as an integer.
     */
    @Value("${vega.error.monitor.time:1}")
    private String errorMonitorTime;

    /**
     * Compared with equals against the sub-account's account id to decide whether the
     * single-account check runs.
     */
    @Value("${UserInfo.default.AccId:1000}")
    private String defaultAccountId;

    /**
     * Provides both the token key prefix passed to getRedisNodeName and the error-key prefix.
     */
    @Autowired
    private ConstantBaseVersion constantBaseVersion;


    /**
     * 刷新后处理
     *
     * @param data                         rsp
     * @param pluginContainHpartyCheckPo   插件
     * @param containTokenPo  子表
     * @param tokenRefreshLogVo            日志
     * @throws Exception 异常错误
     */
    @Override
    public void dealRspBody(String data, PluginContainHpartyCheckPO pluginContainHpartyCheckPo, ContainHpartyCheckTokenPO containTokenPo, TokenRefreshLogVo tokenRefreshLogVo) throws Exception {
        // The log entry gets the response before any parsing, so it is kept even when extraction
        // below throws.
        tokenRefreshLogVo.setRspBody(GsonUtil.toJson(data));
        // Parsed once and shared by both lookups below; a body that is not a JSON object fails
        // here, before the PO or Redis is touched.
        JSONObject dataRsp = JSON.parseObject(data);
        String token;
        // A tokenRule is evaluated as a JSONPath over the whole body. A path that matches nothing
        // yields null, and toString then throws, which surfaces as the tokenRule error rather than
        // a null token.
        if (StringUtils.isNotBlank(pluginContainHpartyCheckPo.getTokenRule())) {
            try {
                //token位置
                token = JSONPath.eval(dataRsp, pluginContainHpartyCheckPo.getTokenRule()).toString();
            } catch (Exception e) {
                log.error("token获取失败，请检查tokenRule!" + e.getMessage());
                throw new Exception("token获取失败，请检查tokenRule!" + e.getMessage());
            }
        } else {
            // Without a rule the token must sit under result; access_token is preferred, and
            // Access_token is used only when the former is missing or empty.
            JSONObject tmp = (JSONObject) dataRsp.get("result");
            //access_token 不存在时取 Access_token
            token = ObjectUtils.isEmpty(tmp.getString("access_token")) ? tmp.getString("Access_token") : tmp.getString("access_token");
        }
        // Set on the PO before the Redis write, because setRedis reads the token from the PO and
        // not from the local variable.
        containTokenPo.setAccessToken(token);
        Long expires;
        // The matched value must stringify to a whole number; a decimal, text or unmatched path
        // makes parseLong or toString throw and aborts the refresh with the expiresRule message.
        if (StringUtils.isNotBlank(pluginContainHpartyCheckPo.getExpiresRule())) {
            try {
                //过期时间位置
                expires = Long.parseLong(JSONPath.eval(dataRsp, pluginContainHpartyCheckPo.getExpiresRule()).toString());
            } catch (Exception e) {
                log.error("expires获取失败，请检查expiresRule!" + e.getMessage());
                throw new Exception("expires获取失败，请检查expiresRule!" + e.getMessage());
            }
        } else {
            JSONObject tmp = (JSONObject) dataRsp.get("result");
            // A missing result or expires_in gives null, which the check below turns into 0.
            expires = tmp == null ? null : tmp.getLong("expires_in");
        }
        // Captured once so the absolute-versus-relative test and both derived values use the same
        // instant.
        Date time = new Date();
        // 添加空值检查
        if (ObjectUtils.isEmpty(expires)) {
            // 未获取到时间则默认为0
            expires = 0L;
        }
        // 刷新时间单位控制
        expires = ContainTokenRefreshUtils.timeCalculation(expires);
        // The 4320000 ms default is applied before expiresIn is built, so a zero expiry gives
        // the same default to the database and the Redis TTL.
        if (expires.equals(0L)) {
            // 刷新时间为0时使用默认值
            expires = 4320000L;
        }
        // A value greater than the current epoch milliseconds is taken as an absolute expiry time,
        // and anything else as a duration from now. For example, the 4320000 default is far below
        // now, so the stored date becomes now plus 4320000 ms.
        Date expiresIn = expires > time.getTime() ? new Date(expires) : new Date(time.getTime() + expires);
        // The Redis TTL in milliseconds: the time remaining for an absolute value, the value
        // itself for a duration, so it matches expiresIn in both cases.
        long expiresIn1 = expires > time.getTime() ? expires - time.getTime() : expires;
        // Redis is written before the row. If setRedis throws, for example on a bad appends entry,
        // updateToken is never reached and the row keeps its previous token and expiry.
        tokenRefreshLogVo.setToken(token);
        //写入Redis
        setRedis(pluginContainHpartyCheckPo, containTokenPo, tokenRefreshLogVo, expiresIn1, false);
        //update
        updateToken(containTokenPo, expiresIn);
    }

    /**
     * 增强版刷新后处理（支持Header和JSONPath）
     *
     * @param statusCode                   HTTP状态码
     * @param data                         rsp Body
     * @param rspHeaders                   rsp Headers
     * @param pluginContainHpartyCheckPo   插件
     * @param containTokenPo               子表
     * @param tokenRefreshLogVo            日志
     * @throws Exception 异常错误
     */
    @Override
    public void dealRspBodyEnhanced(Integer statusCode, String data,
                                     Map<String, String> rspHeaders,
                                     PluginContainHpartyCheckPO pluginContainHpartyCheckPo,
                                     ContainHpartyCheckTokenPO containTokenPo,
                                     TokenRefreshLogVo tokenRefreshLogVo) throws Exception {
        // Same flow as dealRspBody, but extraction goes through the rule parsers, which can read
        // response headers, and the Redis write also carries values taken from the response.
        tokenRefreshLogVo.setRspBody(GsonUtil.toJson(data));

        // 解析令牌值（从Header或Body提取）
        String tokenRule = pluginContainHpartyCheckPo.getTokenRule();
        String token;

        // Unlike dealRspBody, a rule whose JSONPath matches nothing returns a null token here
        // instead of throwing.
        if (StringUtils.isNotBlank(tokenRule)) {
            token = extractTokenByRule(tokenRule, data, rspHeaders);
        } else {
            // 兼容旧逻辑：从Body的result中提取
            JSONObject dataRsp = JSON.parseObject(data);
            // The body is parsed only in this fallback branch, so a header-based tokenRule works
            // even when the body is not JSON.
            JSONObject tmp = (JSONObject) dataRsp.get("result");
            token = ObjectUtils.isEmpty(tmp.getString("access_token")) ?
                    tmp.getString("Access_token") : tmp.getString("access_token");
        }
        // Must be set before setRedisEnhanced, which reads the token from the PO.
        containTokenPo.setAccessToken(token);

        // 解析过期时间
        String expiresRule = pluginContainHpartyCheckPo.getExpiresRule();
        Long expires;

        if (StringUtils.isNotBlank(expiresRule)) {
            expires = extractExpiresByRule(expiresRule, data, rspHeaders);
        } else {
            // 兼容旧逻辑
            JSONObject dataRsp = JSON.parseObject(data);
            JSONObject tmp = (JSONObject) dataRsp.get("result");
            expires = tmp == null ? null : tmp.getLong("expires_in");
        }

        Date time = new Date();
        if (ObjectUtils.isEmpty(expires)) {
            expires = 0L;
        }

        // 刷新时间单位控制
        expires = ContainTokenRefreshUtils.timeCalculation(expires);
        // The zero default, the absolute-versus-relative rule and the TTL derivation match
        // dealRspBody; the two methods must change together or their database and Redis expiries
        // will differ.
        if (expires.equals(0L)) {
            expires = 4320000L;
        }
        Date expiresIn = expires > time.getTime() ? new Date(expires) : new Date(time.getTime() + expires);
        long expiresIn1 = expires > time.getTime() ? expires - time.getTime() : expires;

        // As in dealRspBody, Redis is written before the row update, so an appends failure leaves
        // the database row unchanged.
        tokenRefreshLogVo.setToken(token);

        // 写入Redis（增强版，支持appendHeaders）
        setRedisEnhanced(pluginContainHpartyCheckPo, containTokenPo, tokenRefreshLogVo,
                expiresIn1, false, data, rspHeaders);

        // 更新数据库
        updateToken(containTokenPo, expiresIn);
    }

    /**
     * 根据规则提取Token
     *
     * @param tokenRule 提取规则
     * @param responseBody 响应体
     * @param rspHeaders 响应头
     * @return Token值
     */
    private String extractTokenByRule(String tokenRule, String responseBody, Map<String, String> rspHeaders) throws Exception {
        // Rules take the form source=>pathOrName. A rule without the separator splits into one
        // part and is read as a plain body JSONPath. Parts after the second are ignored.
        String[] parts = tokenRule.split("=>");

        if (parts.length == 1) {
            // 旧格式：纯 JSONPath（从 Body 提取）
            JSONObject dataRsp = JSON.parseObject(responseBody);
            try {
                Object value = JSONPath.eval(dataRsp, tokenRule);
                return value != null ? value.toString() : null;
            } catch (Exception e) {
                log.error("token获取失败，请检查tokenRule!" + e.getMessage());
                throw new Exception("token获取失败，请检查tokenRule!" + e.getMessage());
            }

        } else if (parts.length >= 2) {
            String source = parts[0].trim();      // rsp/req
            String pathOrName = parts[1].trim();  // JSONPath/Header名

            // Only rsp or req, in any case, select the new format, and both read from the
            // response; the source name does not change where the value is taken from.
            if ("rsp".equalsIgnoreCase(source) || "req".equalsIgnoreCase(source)) {
                // 新格式：source=>path
                if (AppendConfig.isJsonPath(pathOrName)) {
                    // JSONPath 格式
                    JSONObject dataRsp = JSON.parseObject(responseBody);
                    try {
                        Object value = JSONPath.eval(dataRsp, pathOrName);
                        return value != null ? value.toString() : null;
                    } catch (Exception e) {
                        log.error("token获取失败，请检查tokenRule!" + e.getMessage());
                        throw new Exception("token获取失败，请检查tokenRule!" + e.getMessage());
                    }
                } else {
                    // 普通字段名
                    if (rspHeaders != null && rspHeaders.get(pathOrName) != null) {
                        // The name is looked up with the map's own key matching, so it must match
                        // how the caller keyed rspHeaders. An absent or null header throws instead
                        // of returning null.
                        return rspHeaders.get(pathOrName);
                    } else {
                        log.error("token获取失败，响应头中未找到: {}", pathOrName);
                        throw new Exception("token获取失败，响应头中未找到: " + pathOrName);
                    }
                }
            } else {
                // 旧格式变体：使用 JSONPath（从 Body 提取）
                JSONObject dataRsp = JSON.parseObject(responseBody);
                try {
                    // With an unknown prefix, such as body=>$.x, the whole rule, separator
                    // included, is used as the JSONPath expression.
                    Object value = JSONPath.eval(dataRsp, tokenRule);
                    return value != null ? value.toString() : null;
                } catch (Exception e) {
                    log.error("token获取失败，请检查tokenRule!" + e.getMessage());
                    throw new Exception("token获取失败，请检查tokenRule!" + e.getMessage());
                }
            }
        }

        // Reached only when the split yields no parts, as for a rule made solely of separators
        // such as =>, because Java's split drops the resulting empty strings.
        throw new Exception("tokenRule 配置格式错误：" + tokenRule);
    }

    /**
     * 根据规则提取过期时间
     *
     * @param expiresRule 提取规则
     * @param responseBody 响应体
     * @param rspHeaders 响应头
     * @return 过期时间
     */
    private Long extractExpiresByRule(String expiresRule, String responseBody, Map<String, String> rspHeaders) throws Exception {
        // Same rule grammar as extractTokenByRule, except the source prefix is not checked: any
        // rule of two or more parts is routed only by whether its second part is a JSONPath.
        String[] parts = expiresRule.split("=>");

        if (parts.length == 1) {
            // 旧格式：纯 JSONPath（从 Body 提取）
            JSONObject dataRsp = JSON.parseObject(responseBody);
            try {
                Object value = JSONPath.eval(dataRsp, expiresRule);
                // A matched value must stringify to a whole number. A null match returns null,
                // which the caller turns into the default expiry.
                return value != null ? Long.parseLong(value.toString()) : null;
            } catch (Exception e) {
                log.error("expires获取失败，请检查expiresRule!" + e.getMessage());
                throw new Exception("expires获取失败，请检查expiresRule!" + e.getMessage());
            }

        } else if (parts.length >= 2) {
            String source = parts[0].trim();      // rsp/req
            String pathOrName = parts[1].trim();  // JSONPath/Header名

            if (AppendConfig.isJsonPath(pathOrName)) {
                // JSONPath 格式
                JSONObject dataRsp = JSON.parseObject(responseBody);
                try {
                    Object value = JSONPath.eval(dataRsp, pathOrName);
                    return value != null ? Long.parseLong(value.toString()) : null;
                } catch (Exception e) {
                    log.error("expires获取失败，请检查expiresRule!" + e.getMessage());
                    throw new Exception("expires获取失败，请检查expiresRule!" + e.getMessage());
                }
            } else {
                // 普通字段名
                if (rspHeaders != null && rspHeaders.get(pathOrName) != null) {
                    try {
                        // Header values are parsed as plain decimal longs: 3600 returns 3600,
                        // while 3600.0 or a value with surrounding spaces throws.
                        return Long.parseLong(rspHeaders.get(pathOrName));
                    } catch (NumberFormatException e) {
                        log.error("expires解析失败，响应头值不是数字: {}", rspHeaders.get(pathOrName));
                        throw new Exception("expires解析失败，响应头值不是数字: " + rspHeaders.get(pathOrName));
                    }
                } else {
                    log.error("expires获取失败，响应头中未找到: {}", pathOrName);
                    throw new Exception("expires获取失败，响应头中未找到: " + pathOrName);
                }
            }
        }

        // As with tokenRule, reached only for a rule that splits into no parts.
        throw new Exception("expiresRule 配置格式错误：" + expiresRule);
    }

    @Override
    public void updateToken(ContainHpartyCheckTokenPO containHpartyCheckTokenPo, Date expiresIn) {
        // Marks the row running with the new expiry. The PO passed in is changed and then written
        // by its id, so the caller's object reflects what was saved.
        containHpartyCheckTokenPo.setIsRunning(1);
        containHpartyCheckTokenPo.setExpiresIn(expiresIn);
        containHpartyCheckTokenPo.setUpdateTime(new Date());
        containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPo);
    }

    @Override
    public void updateErrorToken(ContainHpartyCheckTokenPO containHpartyCheckTokenPo) {
        // Failure counterpart of updateToken: it overwrites the token text with invalid and sets
        // the running flag to 2. The expiry already on the PO is written back as it stands.
        containHpartyCheckTokenPo.setAccessToken("invalid");
        containHpartyCheckTokenPo.setIsRunning(2);
        containHpartyCheckTokenPo.setUpdateTime(new Date());
        containHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(containHpartyCheckTokenPo);
    }

    @Override
    public void setRedis(PluginContainHpartyCheckPO pluginContainHpartyCheckPo, ContainHpartyCheckTokenPO containHpartyCheckTokenPo, TokenRefreshLogVo tokenRefreshLogVo, long expiresIn, Boolean mandatory) {
        // Parsed first because three-part appends need request values. The same reqMsg string is
        // also read through GsonUtil below to reach scriptMap.
        JSONObject reqMsg = JSON.parseObject(containHpartyCheckTokenPo.getReqMsg());
        //1.查该插件下有多少集群
        List<Long> clusterIds = regionApi.queryByPluginId(pluginContainHpartyCheckPo.getPluginId());
        //2.分区列表（固定占位）
        List<RegionBO> regionBoList = new ArrayList<>();
        // The list always holds this one element, so the condition below reduces to: the plugin
        // has at least one cluster, or mandatory is TRUE. A null mandatory counts as false.
        regionBoList.add(new RegionBO());
        //3.存在集群或强制写入时写入Redis
        if ((!clusterIds.isEmpty() && !regionBoList.isEmpty()) || Boolean.TRUE.equals(mandatory)) {
            // One payload is built, and the same serialized JSON is stored under every cluster
            // key.
            AbilityRedisTokenDataBo redisTokenDataBo = new AbilityRedisTokenDataBo();
            redisTokenDataBo.setAccName(containHpartyCheckTokenPo.getAccName());
            //调用协议
            redisTokenDataBo.setCallProtocol(pluginContainHpartyCheckPo.getCallProtocol());
            //token
            if (StringUtils.isNotBlank(containHpartyCheckTokenPo.getAccessToken())) {
                redisTokenDataBo.setToken(containHpartyCheckTokenPo.getAccessToken());
            }
            //刷新时间
            redisTokenDataBo.setRefreshInterval(pluginContainHpartyCheckPo.getRefreshInterval());
            //位置
            redisTokenDataBo.setTokenPosition(pluginContainHpartyCheckPo.getTokenPosition());
            //脚本
            Object rootVega = GsonUtil.toObjectMap(containHpartyCheckTokenPo.getReqMsg()).get("atp");
            // scriptMap is taken from reqMsg's atp.scriptMap by re-serializing atp to reach the
            // nested map. It stays unset when atp or scriptMap is absent or empty.
            if (!ObjectUtils.isEmpty(rootVega)) {
                Object scriptMap = GsonUtil.toObjectMap(GsonUtil.toJson(rootVega)).get("scriptMap");
                if (!ObjectUtils.isEmpty(scriptMap)) {
                    redisTokenDataBo.setScriptMap(GsonUtil.toJson(scriptMap));
                }
            }
            redisTokenDataBo.setTime(DateUtil.formatDateWithMS(new Date()));
            // appends 字段特殊处理 三段格式为  入参key=>Body/Header=>token字段名
            String appendAll = pluginContainHpartyCheckPo.getAppends();
            // Appends are comma-separated entries. A two-part entry passes through unchanged. A
            // three-part entry such as userId=>Header=>X-User, with a reqMsg userId of 42, is
            // stored as X-User=>Header=>42.
            if (StringUtils.isNotBlank(appendAll)) {
                String[] appends = appendAll.split(",");
                List<String> stringList = new ArrayList<>();
                for (String append : appends) {
                    String[] data = append.split("=>");
                    //长度为2 则按照老格式数据转存
                    if (data.length == 2) {
                        stringList.add(append);
                    } else if (data.length == 3 && !ObjectUtils.isEmpty(reqMsg.getString(data[0]))) {
                        //长度为3
                        // 第一个是 入参key 第二个 位置 第三个 token字段名称，转存为 token字段名称=>位置=>入参值
                        stringList.add(data[2] + "=>" + data[1] + "=>" + reqMsg.getString(data[0]));
                    } else {
                        // Any other shape throws here before any Redis key is set, which also
                        // skips the caller's database update. This includes a three-part entry
                        // whose request key is missing or empty.
                        throw new RuntimeException("web token插件配置Appends拼接有问题！");
                    }
                }
                redisTokenDataBo.setAppends(String.join(",", stringList));
            }
            //默认账户下存在多个token子账户时标记为非单账户
            if (containHpartyCheckTokenPo.getAccId().equals(defaultAccountId)) {
                // Counts every token row of the same plugin, this one included, so two or more
                // rows mark the payload as not single-account. Otherwise the field keeps the
                // payload class's default.
                List<ContainHpartyCheckTokenPO> containHpartyCheckTokenPoList = containHpartyCheckTokenMapper.queryByCond(ContainHpartyCheckTokenPO.builder().pluginId(containHpartyCheckTokenPo.getPluginId()).build());
                if (containHpartyCheckTokenPoList.size() > 1) {
                    redisTokenDataBo.setSingleAccount(Boolean.FALSE);
                }
            }
            //循环写入分区redis值
            for (Long clusterId : clusterIds) {
                String key = ContainTokenRefreshUtils.getRedisNodeName(containHpartyCheckTokenPo, constantBaseVersion.getCONTAIN_TOKEN_HPC(), String.valueOf(clusterId));
                String value = GsonUtil.toJson(redisTokenDataBo);
                cacheClient.set(key, value);
                // A TTL of -1 stores the key without any expire call.
                if (expiresIn != -1) {
                    // The TTL is sent in seconds, so 4320000 ms becomes 4320 s.
                    cacheClient.expire(key, (int) (expiresIn / 1000));
                }
                // Overwritten on each pass, so the log records only the last cluster's key.
                tokenRefreshLogVo.setRedisOperation("Redis写入:" + key);
                log.info("Contain Plugin Redis写入:{} expiresIn:{} clusterId:{}", key, expiresIn / 1000, clusterId);
            }
            // Runs whenever this branch is entered, even when mandatory forced entry with no
            // clusters and no key was written. Clearing this marker undoes the one delRedisNode
            // sets, so the key formula must stay the same in all three places.
            String errorKey = constantBaseVersion.getABILITY_PLATFORM_ERROR().toUpperCase(Locale.ROOT) +
                    "plugin-".toUpperCase(Locale.ROOT) + tokenRefreshLogVo.getBaseData();
            cacheClient.delete(errorKey);

        } else {
            // Only this branch calls the plugin API, to name the plugin in the warning. Nothing is
            // written and no exception is raised.
            PluginRspBO pluginRspBo = pluginApi.getPluginInfo(pluginContainHpartyCheckPo.getPluginId());
            log.warn("{} 鉴权信息Redis拒绝写入！分区绑定-{}-强制-{}", pluginRspBo.getPluginEname(), regionBoList.size(), mandatory);
        }
    }

    /**
     * 增强版Redis写入（支持appendHeaders和rspBodyJson）
     *
     * @param pluginContainHpartyCheckPo   插件
     * @param containHpartyCheckTokenPo    子账户
     * @param tokenRefreshLogVo            日志
     * @param expiresIn                    过期时间
     * @param mandatory                    是否强制
     * @param responseBody                 响应体
     * @param rspHeaders                   响应头
     */
    private void setRedisEnhanced(PluginContainHpartyCheckPO pluginContainHpartyCheckPo,
                                   ContainHpartyCheckTokenPO containHpartyCheckTokenPo,
                                   TokenRefreshLogVo tokenRefreshLogVo,
                                   long expiresIn, Boolean mandatory,
                                   String responseBody, Map<String, String> rspHeaders) {
        // Same gate, payload fields, single-account check, per-cluster write and error-key clear
        // as setRedis; only the appends handling below differs.
        JSONObject reqMsg = JSON.parseObject(containHpartyCheckTokenPo.getReqMsg());
        //1.查该插件下有多少集群
        List<Long> clusterIds = regionApi.queryByPluginId(pluginContainHpartyCheckPo.getPluginId());
        //2.分区列表（固定占位）
        List<RegionBO> regionBoList = new ArrayList<>();
        regionBoList.add(new RegionBO());
        //3.存在集群或强制写入时写入Redis
        if ((!clusterIds.isEmpty() && !regionBoList.isEmpty()) || Boolean.TRUE.equals(mandatory)) {
            AbilityRedisTokenDataBo redisTokenDataBo = new AbilityRedisTokenDataBo();
            redisTokenDataBo.setAccName(containHpartyCheckTokenPo.getAccName());
            redisTokenDataBo.setCallProtocol(pluginContainHpartyCheckPo.getCallProtocol());
            if (StringUtils.isNotBlank(containHpartyCheckTokenPo.getAccessToken())) {
                redisTokenDataBo.setToken(containHpartyCheckTokenPo.getAccessToken());
            }
            redisTokenDataBo.setRefreshInterval(pluginContainHpartyCheckPo.getRefreshInterval());
            redisTokenDataBo.setTokenPosition(pluginContainHpartyCheckPo.getTokenPosition());
            Object rootVega = GsonUtil.toObjectMap(containHpartyCheckTokenPo.getReqMsg()).get("atp");
            if (!ObjectUtils.isEmpty(rootVega)) {
                Object scriptMap = GsonUtil.toObjectMap(GsonUtil.toJson(rootVega)).get("scriptMap");
                if (!ObjectUtils.isEmpty(scriptMap)) {
                    redisTokenDataBo.setScriptMap(GsonUtil.toJson(scriptMap));
                }
            }
            redisTokenDataBo.setTime(DateUtil.formatDateWithMS(new Date()));
            // appends 字段增强处理（支持Header、JSONPath）
            String appendAll = pluginContainHpartyCheckPo.getAppends();
            // 从响应中提取的字段值（用于rspBodyJson）
            Map<String, Object> extractedRspFields = new HashMap<>();
            // extractedRspFields collects values read from the response body and becomes
            // rspBodyJson only when at least one value was found.
            if (StringUtils.isNotBlank(appendAll)) {
                String[] appends = appendAll.split(",");
                List<String> stringList = new ArrayList<>();
                Set<String> requiredHeaderNames = new HashSet<>();  // 需要传递给业务接口的响应Header
                for (String append : appends) {
                    try {
                        // The parser decides between legacy and new format. A parse failure, like
                        // any exception escaping this loop body, is rethrown as a RuntimeException
                        // naming the entry, which stops the whole write.
                        AppendConfig config = AppendsParser.parse(append);

                        if (config.getLegacyFormat()) {
                            // 旧格式
                            if (config.getPartCount() == 2) {
                                // Unlike setRedis, a legacy two-part entry is kept only when the
                                // parser marks it as token or headers type; other two-part entries
                                // are dropped without error.
                                if (config.getTokenType() || config.getHeadersType()){
                                    stringList.add(append);
                                }
                            } else if (config.getPartCount() == 3 &&
                                    !ObjectUtils.isEmpty(reqMsg.getString(config.getInputFieldName()))) {
                                // 重新组装为 输出字段名=>位置=>入参值
                                String storedValue = config.getOutputFieldName() + "=>" +
                                        config.getOutputPosition().getLabel() + "=>" +
                                        reqMsg.getString(config.getInputFieldName());
                                // A legacy three-part entry whose request key is missing or empty
                                // is dropped silently here, where setRedis would throw.
                                stringList.add(storedValue);
                            }
                        } else {
                            // 新格式
                            if (AppendsParser.isFromResponse(config)) {
                                // 来自响应
                                if (AppendsParser.needsResponseHeader(config)) {
                                    // 来自响应Header：记录Header名称，稍后同步
                                    String headerName = AppendsParser.getRequiredHeaderName(config);
                                    // A null header name still keeps the entry in appends but adds
                                    // nothing to appendHeaders.
                                    if (headerName != null) {
                                        requiredHeaderNames.add(headerName);
                                    }
                                    // 保留配置
                                    stringList.add(append);
                                } else {
                                    // 来自响应Body：提取字段到rspBodyJson
                                    stringList.add(append);
                                    // 尝试从responseBody提取字段值（用于rspBodyJson）
                                    if (StringUtils.isNotBlank(responseBody) && StringUtils.isNotBlank(config.getInputJsonPath())) {
                                        // Body extraction failures are logged and swallowed, so a
                                        // bad body path never blocks the Redis write; the config
                                        // entry is still kept.
                                        try {
                                            JSONObject dataRsp = JSON.parseObject(responseBody);
                                            Object value = JSONPath.eval(dataRsp, config.getInputJsonPath());
                                            if (value != null) {
                                                // 从JSONPath提取字段名
                                                String fieldName = AppendsParser.extractFieldNameFromJsonPath(config.getInputJsonPath());
                                                if (StringUtils.isNotBlank(fieldName)) {
                                                    // 如果value是List，取第一个元素；否则直接使用
                                                    Object singleValue = extractSingleValue(value);
                                                    if (singleValue != null) {
                                                        extractedRspFields.put(fieldName, singleValue);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            log.warn("从响应体提取字段值失败：{}", config.getInputJsonPath(), e);
                                        }
                                    }
                                }
                            } else {
                                // 来自请求：从请求体提取值后保存
                                String value = extractValueFromRequest(config, reqMsg);
                                if (StringUtils.isNotBlank(value)) {
                                    // Stored as Req=>target=>positionLabel=>value, where target is
                                    // the output JSONPath if one is set, else the output field
                                    // name. For example, output field sign, label Header and
                                    // request value abc give Req=>sign=>Header=>abc. A blank value
                                    // drops the entry.
                                    String storedValue = "Req=>" +
                                            (config.isOutputJsonPath() ? config.getOutputJsonPath() : config.getOutputFieldName()) +
                                            "=>" + config.getOutputPosition().getLabel() +
                                            "=>" + value;
                                    stringList.add(storedValue);
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("appends 配置解析失败：{}", append, e);
                        throw new RuntimeException("web token插件配置Appends拼接有问题：" + append);
                    }
                }
                redisTokenDataBo.setAppends(String.join(",", stringList));

                // 从响应Header中提取需要传递给业务接口的字段
                if (!requiredHeaderNames.isEmpty() && rspHeaders != null) {
                    // Built only when header appends exist and headers were passed. Only names
                    // with a non-blank response value are copied, so an empty map can still be
                    // set.
                    Map<String, String> appendHeaders = new HashMap<>();
                    for (String headerName : requiredHeaderNames) {
                        String headerValue = rspHeaders.get(headerName);
                        if (StringUtils.isNotBlank(headerValue)) {
                            appendHeaders.put(headerName, headerValue);
                        }
                    }
                    redisTokenDataBo.setAppendHeaders(appendHeaders);
                }

                // 从响应Body中提取的字段值
                if (!extractedRspFields.isEmpty()) {
                    redisTokenDataBo.setRspBodyJson(GsonUtil.toJson(extractedRspFields));
                }
            }
            //默认账户下存在多个token子账户时标记为非单账户
            if (containHpartyCheckTokenPo.getAccId().equals(defaultAccountId)) {
                List<ContainHpartyCheckTokenPO> containHpartyCheckTokenPoList = containHpartyCheckTokenMapper.queryByCond(ContainHpartyCheckTokenPO.builder().pluginId(containHpartyCheckTokenPo.getPluginId()).build());
                if (containHpartyCheckTokenPoList.size() > 1) {
                    redisTokenDataBo.setSingleAccount(Boolean.FALSE);
                }
            }
            //循环写入分区redis值
            for (Long clusterId : clusterIds) {
                String key = ContainTokenRefreshUtils.getRedisNodeName(containHpartyCheckTokenPo, constantBaseVersion.getCONTAIN_TOKEN_HPC(), String.valueOf(clusterId));
                String value = GsonUtil.toJson(redisTokenDataBo);
                cacheClient.set(key, value);
                if (expiresIn != -1) {
                    cacheClient.expire(key, (int) (expiresIn / 1000));
                }
                tokenRefreshLogVo.setRedisOperation("Redis写入:" + key);
                log.info("Contain Plugin Redis写入:{} expiresIn:{} clusterId:{}", key, expiresIn / 1000, clusterId);
            }
            String errorKey = constantBaseVersion.getABILITY_PLATFORM_ERROR().toUpperCase(Locale.ROOT) +
                    "plugin-".toUpperCase(Locale.ROOT) + tokenRefreshLogVo.getBaseData();
            cacheClient.delete(errorKey);
        } else {
            PluginRspBO pluginRspBo = pluginApi.getPluginInfo(pluginContainHpartyCheckPo.getPluginId());
            log.warn("{} 鉴权信息Redis拒绝写入！分区绑定-{}-强制-{}", pluginRspBo.getPluginEname(), regionBoList.size(), mandatory);
        }
    }

    /**
     * 从请求体提取值（用于来源为"请求"的情况）
     */
    private String extractValueFromRequest(AppendConfig config, JSONObject reqMsg) {
        // 仅处理值来自请求Body的情况
        if (config.getInputPosition() != null &&
            config.getInputPosition().getLabel().equalsIgnoreCase("header")) {
            // 值来自请求Header，暂时不支持
            return null;
        }

        // 根据inputJsonPath或inputFieldName取值
        if (StringUtils.isNotBlank(config.getInputJsonPath())) {
            // A JSONPath takes priority over a plain field name. JSONPath errors are logged and
            // yield null, which the caller treats as no value.
            try {
                Object value = JSONPath.eval(reqMsg, config.getInputJsonPath());
                return value != null ? value.toString() : null;
            } catch (Exception e) {
                log.error("从请求体 JSONPath 获取值失败：{}", config.getInputJsonPath(), e);
                return null;
            }
        } else if (StringUtils.isNotBlank(config.getInputFieldName())) {
            // Top-level key lookup only; a missing key gives null.
            return reqMsg.getString(config.getInputFieldName());
        }

        return null;
    }

    @Override
    public void delRedisNode(ContainHpartyCheckTokenPO containHpartyCheckTokenPo, TokenRefreshLogVo tokenRefreshLogVo) {
        //查询插件部署ID
        List<Long> abilityPluginDeployIds = abilityPluginContainHpartyCheckMapper.queryAllDeployIds();
        //1.查该插件下有多少集群
        List<Long> clusterIds = regionApi.queryByPluginId(containHpartyCheckTokenPo.getPluginId());
        //查询插件部署信息
        if (!clusterIds.isEmpty() && !abilityPluginDeployIds.isEmpty()) {
            // Deletion needs a cluster for the plugin, a non-empty deploy-id list and a non-empty
            // deployment lookup. The id list comes from a call with no plugin argument, so it is
            // not narrowed to this plugin here.
            List<AbilityPluginDeployRspBO> abilityPluginDeployRspBoList = abilityPluginDeployApi.qryAbilityPluginDeployById(abilityPluginDeployIds);
            //判空
            if (!ObjectUtils.isEmpty(abilityPluginDeployRspBoList)) {
                for (Long clusterId : clusterIds) {
                    String key = ContainTokenRefreshUtils.getRedisNodeName(containHpartyCheckTokenPo, constantBaseVersion.getCONTAIN_TOKEN_HPC(), String.valueOf(clusterId));
                    // A key is deleted only if it currently holds a value, but the log records
                    // every key, ending with the last one.
                    if (!ObjectUtils.isEmpty(cacheClient.get(key))) {
                        cacheClient.delete(key);
                    }
                    tokenRefreshLogVo.setRedisOperation("Redis删除节点:" + key);
                }
            }
        }
        // Always runs, even when no cluster key was removed: it stores the log entry under the
        // error key that the next successful Redis write clears.
        String key = constantBaseVersion.getABILITY_PLATFORM_ERROR().toUpperCase(Locale.ROOT) +
                "plugin-".toUpperCase(Locale.ROOT) + tokenRefreshLogVo.getBaseData();
        cacheClient.set(key, GsonUtil.toJson(tokenRefreshLogVo));
        // The TTL in seconds is 60 times errorMonitorTime, so the default 1 gives 60 seconds; a
        // non-integer setting throws NumberFormatException.
        cacheClient.expire(key, Integer.parseInt(String.valueOf(60 * Integer.parseInt(errorMonitorTime))));
    }

    /**
     * 从值中提取单个值（处理List类型）
     *
     * @param value 原始值（可能是List或单个值）
     * @return 如果是List，返回第一个元素；否则返回原始值
     */
    private Object extractSingleValue(Object value) {
        if (value == null) {
            return null;
        }

        // 如果是List，取第一个元素
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            // An empty list yields null, so the caller stores no field for it.
            if (!list.isEmpty()) {
                return list.get(0);
            }
            return null;
        }

        // 其他类型直接返回
        return value;
    }
}
