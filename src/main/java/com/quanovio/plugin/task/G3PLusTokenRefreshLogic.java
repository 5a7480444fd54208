/*
 * Refreshes the access token of one G3Plus token configuration and records the new token. doLogic
 * maps the configuration into a request and parses the optional header setting. It then posts
 * either a JSON body (callProtocol 0) or a form. On HTTP 200 and a successful body, the response
 * callback writes the token record to the cache (JSON branch only) and passes the token with its
 * computed expiry time to updateToken for the database. noticeForData is a separate entry point
 * that writes the token to one cache key per cluster linked to the configuration.
 */
package com.quanovio.plugin.task;

import com.quanovio.atp.base.enums.CallProtocolEnum;
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.AbilityPluginG3PlusHpartyCheckMapper;
import com.quanovio.plugin.mapper.G3PlusAbilityProvideDeployMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.G3PlusHpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.req.G3PlusRefreshTokenReqBO;
import com.quanovio.plugin.model.bo.req.G3PlusTokenReqBO;
import com.quanovio.plugin.model.bo.rsp.G3PlusRefreshTokenRspBO;
import com.quanovio.plugin.model.bo.rsp.G3PlusTokenRspBO;
import com.quanovio.plugin.model.bo.rsp.SyncG3PlusHpartyCheckTokenBO;
import com.quanovio.plugin.model.po.AbilityPluginG3PlusHpartyCheckPO;
import com.quanovio.plugin.model.po.G3PlusAbilityProvideDeployPO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckAppendPO;
import com.quanovio.plugin.model.po.G3PlusHpartyCheckTokenPO;
import com.quanovio.plugin.model.vo.G3PlusHpartyCheckTokenVO;
import com.quanovio.plugin.util.HpartyCheckHttpUtil;
import com.quanovio.portalcommon.api.AbilityPluginDeployApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.model.bo.AbilityPluginDeployRspBO;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.util.DateUtil;
import com.quanovio.portalcommon.util.GsonUtil;
import com.quanovio.portalcommon.util.HttpUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

public abstract class G3PLusTokenRefreshLogic {

    @Resource
    private G3PlusAbilityProvideDeployMapper AbilityProvideDeployMapper;

    private static final Logger logger = LogManager.getLogger(G3PLusTokenRefreshLogic.class);

    /**
     * Static, so every collaborator comes in as an argument from the caller's injected beans. It
     * returns nothing: the outcome shows only as cache and database writes, and the callback's
     * null-or-status return is not read here. The plugin lookup runs before the try block, so a
     * failure there is not wrapped or logged by it.
     */
    public static void doLogic(G3PlusHpartyCheckTokenMapper g3PlusHpartyCheckTokenMapper,
                               AbilityPluginG3PlusHpartyCheckMapper abilityPluginG3PlusHpartyCheckMapper,
                               G3PlusAbilityProvideDeployMapper g3PlusAbilityProvideDeployMapper,
                               G3PlusHpartyCheckAppendMapper g3PlusHpartyCheckAppendMapper,
                               CacheClient cacheClient,
                               G3PlusHpartyCheckTokenVO g3PlusHpartyCheckTokenVO,
                               PluginAPI pluginAPI) {

        PluginRspBO pluginRspBO = pluginAPI.getPluginInfo(g3PlusHpartyCheckTokenVO.getPluginId());
        // Joins plugin name and English name, e.g. "Check|check", only to tag the START and END
        // log lines.
        String abilityNameAll = pluginRspBO.getPluginName() + "|" + pluginRspBO.getPluginEname();

        logger.info("########> {} <######### (..•˘_˘•..) ####### g3PlusHPC ###### START",abilityNameAll);
        // Request fields read later (clientId, clientSecret, userName, userPassword) come from
        // this mapped object rather than straight from the configuration.
        G3PlusRefreshTokenReqBO g3PlusRefreshTokenReqBO = BeanMapper.map(g3PlusHpartyCheckTokenVO, G3PlusRefreshTokenReqBO.class);
        //获取系统当前时间
        LocalDateTime now = LocalDateTime.now();
        //格式化日期
        DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Second-precision local time; only the form branch sends it, as the timestamp parameter.
        g3PlusRefreshTokenReqBO.setTimestamp(now.format(ofPattern));
        g3PlusRefreshTokenReqBO.setGrantType("access_token");


        // Header setting "a:b,c:d" becomes {a=b, c=d}. A later duplicate key overwrites an earlier
        // one, and no whitespace is trimmed, so "a: b" yields the value " b". Any piece that does
        // not split into exactly two parts throws before the try block, so it skips the error log
        // and the END line. Examples are "a", "a:b:c", or the empty first piece of ",a:b". Only
        // the JSON branch sends these headers.
        Map<String, String> headerMap = new HashMap<>();
        /* 处理请求头，格式为 key:value,key:value */
        if (!StringUtils.isEmpty(g3PlusHpartyCheckTokenVO.getTokenHeader())) {
            String header = g3PlusHpartyCheckTokenVO.getTokenHeader();
            String[] entitys = header.split(",");

            for (String entity : entitys) {
                String[] strs = entity.split(":");
                if (strs.length != 2) {
                    throw new ZTBusinessException("刷新请求头配置错误！");
                }
                headerMap.put(strs[0], strs[1]);
            }

        }

        // Exceptions reaching this try, such as from a null tokenPath, surface as the generic
        // ZTBusinessException below.
        try {
            // 如果请求方式是json
            if (g3PlusHpartyCheckTokenVO.getCallProtocol() == 0) {

                // The JSON body carries only the client id and the client secret, sent as
                // authPassword; user name and password are not sent in this branch.
                G3PlusTokenReqBO g3PlusTokenReqBO = new G3PlusTokenReqBO();
                g3PlusTokenReqBO.setClientId(g3PlusRefreshTokenReqBO.getClientId());
                g3PlusTokenReqBO.setAuthPassword(g3PlusRefreshTokenReqBO.getClientSecret());
                logger.info("配置数据：token记录id--> {}", g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId());
                logger.info("请求数据：clientId--> {}", g3PlusRefreshTokenReqBO.getClientId());
                // The callback gets the HTTP status and the response body; it returns null on any
                // failure and the status on success.
                HpartyCheckHttpUtil.doPostJson(g3PlusHpartyCheckTokenVO.getTokenPath().trim(), GsonUtil.toJson(g3PlusTokenReqBO), (status, map) -> {
                    if (status != 200) {
                        logger.error("token刷新调用失败，token记录id--> {}", g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId());
                        return null;
                    }
                    // 返回成功
                    G3PlusTokenRspBO g3PlusTokenRspBO = GsonUtil.fromJson(map, G3PlusTokenRspBO.class);

                    logger.info("G3Plus响应数据 --> code: {}", g3PlusTokenRspBO.getCode());
                    // A body without a code is treated as success, so its token is stored just as
                    // with a code of 200.
                    if(g3PlusTokenRspBO.getCode() == null) {
                        g3PlusTokenRspBO.setCode(200);
                        g3PlusTokenRspBO.setMessage("请求成功！");
                    }
                    // Only code 200 goes on to store the token; any other code counts as failure.
                    if (!g3PlusTokenRspBO.getCode().equals(200)) {
                        logger.error("token刷新错误:token记录id--> {}", g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId());
                        return null;
                    }

                    logger.info("token刷新成功:插件分区--> {}", g3PlusHpartyCheckTokenVO.getRegionCode());
                    logger.info("token刷新成功:token记录id--> {}", g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId());
                    // expiresIn is in seconds: 7200 becomes 7,200,000 ms, so the expiry stored
                    // later is the current time plus two hours. A null expiresIn fails on unboxing
                    // before any write.
                    Long duration = g3PlusTokenRspBO.getExpiresIn() * 1000L;
                    Date time = new Date();
                    String token = g3PlusTokenRspBO.getAccessToken();

                    String regionCode = g3PlusHpartyCheckTokenVO.getRegionCode();
                    G3PlusAbilityProvideDeployPO g3PlusAbilityProvideDeployPO = new G3PlusAbilityProvideDeployPO();
                    g3PlusAbilityProvideDeployPO.setRegionCode(regionCode);
                    // The cluster id comes from one deploy row matching the region, giving a key
                    // such as atp-g3PlusHPC-12-R1-token for cluster 12 and region R1. If
                    // queryLimitOne returns null, getClusterId throws before the cache or database
                    // is touched.
                    Long ClusterId = g3PlusAbilityProvideDeployMapper.queryLimitOne(g3PlusAbilityProvideDeployPO).getClusterId();
                    String key = "atp-g3PlusHPC-" + ClusterId + "-" + regionCode + "-token";

                    // Append rows for this plugin; their contents become the appends field below,
                    // an empty string when there are none.
                    List<G3PlusHpartyCheckAppendPO> g3PlusHpartyCheckAppendPOS = g3PlusHpartyCheckAppendMapper.queryByCond(G3PlusHpartyCheckAppendPO.builder()
                            .pluginId(g3PlusHpartyCheckTokenVO.getPluginId())
                            .build());

                    // Fields this refresh has no value for are set to empty strings and
                    // tokenPosition to 0; the protocol is stored as its enum label, looked up by
                    // the configured value.
                    AbilityRedisTokenDataBo abilityRedisTokenDataBo = new AbilityRedisTokenDataBo();

                    abilityRedisTokenDataBo.setPluginId(g3PlusHpartyCheckTokenVO.getPluginId().toString());
                    abilityRedisTokenDataBo.setClientId(g3PlusRefreshTokenReqBO.getClientId());
                    abilityRedisTokenDataBo.setClientSecret(g3PlusHpartyCheckTokenVO.getClientSecret());
                    abilityRedisTokenDataBo.setAccName("");
                    abilityRedisTokenDataBo.setCallProtocol(CallProtocolEnum.getEumByValue(g3PlusHpartyCheckTokenVO.getCallProtocol()).getLabel());
                    abilityRedisTokenDataBo.setTokenPath("");
                    abilityRedisTokenDataBo.setToken(token);
                    abilityRedisTokenDataBo.setRefreshInterval(g3PlusHpartyCheckTokenVO.getRefreshInterval());
                    abilityRedisTokenDataBo.setTokenPosition(0);
                    abilityRedisTokenDataBo.setTime(DateUtil.formatDateWithMS(new Date()));

                    abilityRedisTokenDataBo.setHsn("");
                    abilityRedisTokenDataBo.setOrgId("");
                    abilityRedisTokenDataBo.setCompanyName("");
                    abilityRedisTokenDataBo.setRegionCode(regionCode);

                    // 扩展内容以逗号拼接
                    abilityRedisTokenDataBo.setAppends(String.join(",",g3PlusHpartyCheckAppendPOS.stream()
                            .map(G3PlusHpartyCheckAppendPO::getAppendContent).collect(Collectors.toList())));

                    // The cache is written before the database, so if updateToken then throws, the
                    // cache holds the new token while the row keeps the old one.
                    cacheClient.set(key, GsonUtil.toJson(abilityRedisTokenDataBo));
                    logger.info("redis token数据刷新：{}", key);

                    //更新数据库的accessToken
                    updateToken(g3PlusHpartyCheckTokenMapper, g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId(), token, new Date(time.getTime() + duration));

                    return status;
                }, headerMap);

            } else {

                logger.info("不该来这儿！！！！");
                logger.info("form模式 ----> 打印请求token数据：token记录id--> {}", g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId());

                // 如果是form模式
                Map<String, String> paramsMap = new HashMap<>();
                // Credentials go as form fields with grant_type fixed to access_token; the header
                // map built above is not passed to this call.
                paramsMap.put("client_id", g3PlusRefreshTokenReqBO.getClientId());
                paramsMap.put("client_secret", g3PlusRefreshTokenReqBO.getClientSecret());
                paramsMap.put("username", g3PlusRefreshTokenReqBO.getUserName());
                paramsMap.put("password", g3PlusRefreshTokenReqBO.getUserPassword());
                paramsMap.put("grant_type", "access_token");
                paramsMap.put("timestamp", g3PlusRefreshTokenReqBO.getTimestamp());

                HttpUtil.doPost(g3PlusHpartyCheckTokenVO.getTokenPath().trim(), (status, map) -> {
                    // 如果返回异常
                    if (status != 200) {
                        logger.error("token刷新调用失败，token记录id: {}", g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId());
                        return null;
                    }
                    // 返回成功
                    G3PlusRefreshTokenRspBO g3PlusRefreshTokenRspBO = GsonUtil.fromJson(map, G3PlusRefreshTokenRspBO.class);
                    // Success here is the body's success flag, not a code field.
                    if (!g3PlusRefreshTokenRspBO.isSuccess()) {
                        logger.error("token刷新错误:，token记录id:{}", g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId());
                        return null;
                    }

                    // Same seconds-to-milliseconds expiry as the JSON branch, read from the nested
                    // result; this branch updates only the database and writes no cache record.
                    Long duration = g3PlusRefreshTokenRspBO.getResult().getExpires_in() * 1000L;
                    Date time = new Date();
                    String token = g3PlusRefreshTokenRspBO.getResult().getAccess_token();
                    //更新数据库的accessToken
                    updateToken(g3PlusHpartyCheckTokenMapper, g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId(), token, new Date(time.getTime() + duration));

                    logger.info("token刷新成功:，插件分区:{}", g3PlusHpartyCheckTokenVO.getRegionCode());
                    logger.info("token刷新成功:，token记录id:{}", g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId());
                    return status;
                }, paramsMap);
            }
        } catch (Exception e) {
            // The cause goes only to the log with its stack trace; the caller sees a generic
            // message.
            logger.error("token刷新异常:，token记录id:{}", g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId(), e);
            throw new ZTBusinessException("token刷新异常!");
        }
        finally {
            // Runs on success and on failure alike, pairing with the START line.
            logger.info("########> {} <######### ┌(;￣◇￣)┘ ###################### END",abilityNameAll);
        }
    }

    /**
     * 更新数据库中的token及其过期时间
     */
    private static void updateToken(G3PlusHpartyCheckTokenMapper g3PlusHpartyCheckTokenMapper,
                                    Long hpartyCheckTokenId,
                                    String token,
                                    Date expiresIn) {

        // expiresIn here is an absolute expiry Date, not a duration; updateTime takes its own
        // current time, a moment after the base time the callers used for the expiry.
        G3PlusHpartyCheckTokenPO g3PlusHpartyCheckTokenPO = new G3PlusHpartyCheckTokenPO();
        g3PlusHpartyCheckTokenPO.setHpartyCheckTokenId(hpartyCheckTokenId);
        g3PlusHpartyCheckTokenPO.setAccessToken(token);
        g3PlusHpartyCheckTokenPO.setExpiresIn(expiresIn);
        g3PlusHpartyCheckTokenPO.setUpdateTime(new Date());
        g3PlusHpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(g3PlusHpartyCheckTokenPO);
    }



    /**
     * 通知所有关联的节点同步缓存数据
     *
     * @param abilityPluginG3PlusHpartyCheckMapper 数据操作
     * @param abilityPluginDeployApi               渠道集群与能力渠道的管理类，判断是否有渠道接入
     * @param cacheClient                          缓存
     */
    public static void noticeForData(AbilityPluginG3PlusHpartyCheckMapper abilityPluginG3PlusHpartyCheckMapper,
                                     AbilityPluginDeployApi abilityPluginDeployApi,
                                     CacheClient cacheClient,
                                     G3PlusHpartyCheckTokenVO g3PlusHpartyCheckTokenVO,
                                     String token) {

        logger.debug("G3PlusHpartyCheckPlugin--admin: 通知相关集群进行同步内库存");

        // Lookup chain: links for this token record, then their deploy ids, then deploy records,
        // then each record's cluster id. A null or empty result at either query ends the method
        // with no writes.
        AbilityPluginG3PlusHpartyCheckPO abilityPluginG3PlusHpartyCheckPO = new AbilityPluginG3PlusHpartyCheckPO();
        abilityPluginG3PlusHpartyCheckPO.setHpartyCheckTokenId(g3PlusHpartyCheckTokenVO.getHpartyCheckTokenId());

        // 若未获取到关联的插件配置，不进行操作
        List<AbilityPluginG3PlusHpartyCheckPO> abilityPluginG3PlusHpartyCheckPOS = abilityPluginG3PlusHpartyCheckMapper.queryByCond(abilityPluginG3PlusHpartyCheckPO);
        if (abilityPluginG3PlusHpartyCheckPOS != null && abilityPluginG3PlusHpartyCheckPOS.size() != 0) {

            List<Long> abilityPluginDeployIds = abilityPluginG3PlusHpartyCheckPOS.stream().map(AbilityPluginG3PlusHpartyCheckPO::getAbilityPluginDeployId).collect(Collectors.toList());
            List<AbilityPluginDeployRspBO> abilityPluginDeployRspBOS = abilityPluginDeployApi.qryAbilityPluginDeployById(abilityPluginDeployIds);

            // 若未获取到关联的插件渠道配置，不进行操作
            if (abilityPluginDeployRspBOS != null && abilityPluginDeployRspBOS.size() != 0) {

                // 通知所有相关联的渠道集群进行数据同步操作
                abilityPluginDeployRspBOS.stream().map(AbilityPluginDeployRspBO::getClusterId).forEach(i -> {
                    // Each cluster gets its own sync object with accessToken replaced by the given
                    // token, stored under a key like hpartyCheck-5-R1 for cluster 5 and region R1.
                    // A cluster repeated in the list writes the same key again.
                    SyncG3PlusHpartyCheckTokenBO syncG3PlusHpartyCheckTokenBO = BeanMapper.map(g3PlusHpartyCheckTokenVO, SyncG3PlusHpartyCheckTokenBO.class);
                    syncG3PlusHpartyCheckTokenBO.setAccessToken(token);
                    String key = "hpartyCheck-" + i + "-" + g3PlusHpartyCheckTokenVO.getRegionCode();
                    cacheClient.set(key, GsonUtil.toJson(syncG3PlusHpartyCheckTokenBO));
                });
            }
        }
    }


}
