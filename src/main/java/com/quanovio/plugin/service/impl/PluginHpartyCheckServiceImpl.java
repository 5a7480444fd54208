/*
 * Stores and reports the settings of a plugin that fetches access tokens. The data sits in three
 * places: a plugin extension row, a list of append strings and a token row, all keyed by plugin
 * id. modPluginExt rewrites all three, updates the plugin's region code and then hands the request
 * to the handler's dealTask. pluginExtInfo reads the three back, adds the app and region names and
 * builds a status string for each cluster from the cached tokens. execute strips this server's
 * loopback prefix from the token path before calling the handler, and queryCurl renders a runnable
 * curl command whose JSON body comes from buildJsonBody and is quoted by escapeSingleQuotes.
 */
package com.quanovio.plugin.service.impl;

import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.authority.holder.UserHolder;
import com.quanovio.authority.model.AuthorityUserInfoBO;
import com.quanovio.authority.service.AuthorityService;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mapper.HpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.HpartyCheckTokenMapper;
import com.quanovio.plugin.mapper.PluginHpartyCheckMapper;
import com.quanovio.plugin.model.bo.req.PluginHpartyCheckReqBO;
import com.quanovio.plugin.model.bo.rsp.PluginHpartyCheckRspBO;
import com.quanovio.plugin.model.po.HpartyCheckAppendPO;
import com.quanovio.plugin.model.po.HpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginHpartyCheckPO;
import com.quanovio.plugin.service.AbilityHpartyCheckHandler;
import com.quanovio.plugin.service.PluginHpartyCheckService;
import com.quanovio.portalcommon.api.AppAPI;
import com.quanovio.portalcommon.api.ClusterApi;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.api.RegionAPI;
import com.quanovio.portalcommon.constant.CodeMsg;
import com.quanovio.portalcommon.model.AppBO;
import com.quanovio.portalcommon.model.RegionBO;
import com.quanovio.portalcommon.model.bo.ClusterBO;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.service.RefreshTokenPath;
import com.quanovio.portalcommon.util.GsonUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Apart from the logger, every field is injected by Spring. The methods keep nothing between calls
 * beyond what the mappers, the cache and the remote APIs hold.
 */
@Service
public class PluginHpartyCheckServiceImpl implements PluginHpartyCheckService {

    private final static Logger log = LoggerFactory.getLogger(PluginHpartyCheckServiceImpl.class);

    @Resource
    private AppAPI appApi;

    @Resource
    private RegionAPI regionApi;

    @Resource
    private ClusterApi clusterApi;

    @Resource
    private PluginAPI pluginApi;

    @Autowired
    private CacheClient cacheClient;

    @Resource
    private PluginHpartyCheckMapper pluginHpartyCheckMapper;

    @Resource
    private HpartyCheckAppendMapper hpartyCheckAppendMapper;

    @Resource
    private HpartyCheckTokenMapper hpartyCheckTokenMapper;

    @Resource
    AbilityHpartyCheckHandler abilityHpartyCheckHandler;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    @Resource
    private AuthorityService authorityService;

    @Autowired
    private RefreshTokenPath refreshTokenPath;

    @Value("${server.port}")
    private Integer port;

    // 修改插件扩展信息
    @Override
    public RspBO<String> modPluginExt(PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {
        // 先根据pluginId获取原有插件扩展记录
        PluginHpartyCheckPO oldPo = new PluginHpartyCheckPO();
        // The row is read as it was before the update, because its old credentials are the lookup
        // key for the token row further down; once the update is written that key would no longer
        // match.
        oldPo.setPluginId(pluginHpartyCheckReqBO.getPluginId());
        oldPo = pluginHpartyCheckMapper.queryLimitOne(oldPo);
        // 根据传过来的插件扩展对象 更新插件扩展表记录
        PluginHpartyCheckPO pluginHpartyCheckPo = BeanMapper.map(pluginHpartyCheckReqBO, PluginHpartyCheckPO.class);
        // 设置数据库region_code字段,用返回的第二位
        pluginHpartyCheckPo.setRegionCode(pluginHpartyCheckReqBO.getAppRegion()[1]);
        // The update is keyed by the extension row id carried in the request, not by pluginId. The
        // region code comes from index 1 of appRegion, which follows the [appId, regionCode] pair
        // that pluginExtInfo returns.
        pluginHpartyCheckMapper.updatePluginHpartyCheckByPluginHpartyCheckId(pluginHpartyCheckPo);
        /*
            2.更新成功后 查询当前插件扩展记录
         */
        PluginHpartyCheckPO pluginHpartyCheckPO1 = new PluginHpartyCheckPO();
        // Reading the row again by its id gives the stored plugin id and region code, which the
        // append, token and plugin-table writes below all use.
        pluginHpartyCheckPO1.setPluginHpartyCheckId(pluginHpartyCheckPo.getPluginHpartyCheckId());
        pluginHpartyCheckPO1 = pluginHpartyCheckMapper.queryLimitOne(pluginHpartyCheckPO1);

        Long pluginId = pluginHpartyCheckPO1.getPluginId();
        // 删除当前插件id的拼接key值
        hpartyCheckAppendMapper.deleteByPluginId(pluginId);
        // 处理于系统拼接的内容并插入
        List<String> appends = pluginHpartyCheckReqBO.getAppendContents();
        // Appends are replaced as a whole: the old rows were deleted just above, and each request
        // string becomes one new row in request order, so duplicate strings become duplicate rows.
        List<HpartyCheckAppendPO> hpartyCheckAppendPOS = new ArrayList<>();
        for (String append : appends) {
            HpartyCheckAppendPO hpartyCheckAppendPO = new HpartyCheckAppendPO();
            hpartyCheckAppendPO.setPluginId(pluginId);
            hpartyCheckAppendPO.setAppendContent(append);
            hpartyCheckAppendPOS.add(hpartyCheckAppendPO);
        }
        hpartyCheckAppendMapper.insertRecords(hpartyCheckAppendPOS);
        // 更新token表记录
        // 先根据pluginId和原有认证参数查询token表的原始记录
        HpartyCheckTokenPO hpartyCheckTokenPO = new HpartyCheckTokenPO();
        // The token row is matched on plugin id plus the five old credential fields. A token row
        // saved under other credentials is not found and stays as it was.
        hpartyCheckTokenPO.setPluginId(pluginId);
        hpartyCheckTokenPO.setClientId(oldPo.getClientId());
        hpartyCheckTokenPO.setUserName(oldPo.getUserName());
        hpartyCheckTokenPO.setUserPassword(oldPo.getUserPassword());
        hpartyCheckTokenPO.setTokenPath(oldPo.getTokenPath());
        hpartyCheckTokenPO.setClientSecret(oldPo.getClientSecret());
        HpartyCheckTokenPO oldTokenPO = hpartyCheckTokenMapper.queryLimitOne(hpartyCheckTokenPO);
        // 再根据查询出的token记录id更新token表

        // (no token row yet until the plugin is bound or refreshed: nothing to update)
        if (oldTokenPO != null) {
            // New token values are copied from the request by matching property names. Setting the
            // old row id makes the update-by-id overwrite that existing row.
            hpartyCheckTokenPO = BeanMapper.map(pluginHpartyCheckReqBO,HpartyCheckTokenPO.class);
            hpartyCheckTokenPO.setHpartyCheckTokenId(oldTokenPO.getHpartyCheckTokenId());
            hpartyCheckTokenMapper.updateHpartyCheckTokenByHpartyCheckTokenId(hpartyCheckTokenPO);
        }
        // 重新设置region_code
        pluginApi.updateReginCodeByPluginId(pluginId,pluginHpartyCheckPO1.getRegionCode());
        // dealTask is called last, after the extension, append, token and plugin-table writes have
        // been issued.
        abilityHpartyCheckHandler.dealTask(pluginHpartyCheckReqBO);
        return RspBO.success("修改成功");
    }

    @Override
    public RspBO<PluginHpartyCheckRspBO> pluginExtInfo(PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {

        // 获取租户id
        AuthorityUserInfoBO authorityUserInfoBO = this.authorityService.getUserInfoByUserId(UserHolder.getUserId());
        // The tenant id from the logged-in user's profile scopes the app lookup below, and it is
        // fetched before pluginId is checked.
        Long tenantId = Long.valueOf(authorityUserInfoBO.getTenantId());

        if (ObjectUtils.isEmpty(pluginHpartyCheckReqBO.getPluginId())) {
            throw new ZTBusinessException(CodeMsg.QUERY_COND_EMPTY.getMessage());
        }
        PluginHpartyCheckPO pluginHpartyCheckPO = new PluginHpartyCheckPO();
        pluginHpartyCheckPO.setPluginId(pluginHpartyCheckReqBO.getPluginId());
        pluginHpartyCheckPO = pluginHpartyCheckMapper.queryLimitOne(pluginHpartyCheckPO);
        if (ObjectUtils.isEmpty(pluginHpartyCheckPO)) {
            throw new ZTBusinessException("未查询到插件扩展信息");
        }
        // 再利用工具类将PO转为RspBO
        PluginHpartyCheckRspBO pluginHpartyCheckRspBO = BeanMapper.map(pluginHpartyCheckPO, PluginHpartyCheckRspBO.class);
        // 设置应用与区域信息
        AppBO appBO = appApi.queryAppByRegionCode(tenantId, pluginHpartyCheckPO.getRegionCode());
        // The region is looked up under the app found for the same region code. The display name
        // joins the two with a slash, so app Shop and region East give Shop/East.
        RegionBO regionBO = regionApi.queryRegionByAppIdAndRegionCode(appBO.getAppId(), pluginHpartyCheckPO.getRegionCode());
        pluginHpartyCheckRspBO.setAppId(appBO.getAppId());
        pluginHpartyCheckRspBO.setAppRegionName(appBO.getAppName() + "/" + regionBO.getRegionName());
        // appRegion has the shape that modPluginExt reads: index 0 holds the app id as text and
        // index 1 the region code.
        String[] appRegion = new String[2];
        appRegion[0] = appBO.getAppId().toString();
        appRegion[1] = regionBO.getRegionCode();
        pluginHpartyCheckRspBO.setAppRegion(appRegion);
        // 设置拼接的key值
        List<HpartyCheckAppendPO> hpartyCheckAppendPos = hpartyCheckAppendMapper.queryByPluginId(pluginHpartyCheckReqBO.getPluginId());
        List<String> appends = new ArrayList<>();
        for (HpartyCheckAppendPO hpartyCheckAppendPo : hpartyCheckAppendPos) {
            appends.add(hpartyCheckAppendPo.getAppendContent());
        }
        pluginHpartyCheckRspBO.setAppendContents(appends);

        // 根据pluginId查询token表记录
        HpartyCheckTokenPO entity = new HpartyCheckTokenPO();
        entity.setPluginId(pluginHpartyCheckReqBO.getPluginId());
        // Only plugin id is used here, so whichever token row queryLimitOne returns is the
        // reference token compared against every cluster.
        HpartyCheckTokenPO hpartyCheckTokenPO = hpartyCheckTokenMapper.queryLimitOne(entity);

        List<ClusterBO> clusterBOList = clusterApi.qryAllCluster();
        List<String> keyStatus = new LinkedList<>();

        for (ClusterBO clusterBO : clusterBOList) {
            // One cache key is checked per cluster: the ATP version prefix, then hpartyCheck-, the
            // cluster id, a dash and the region code. For example, prefix v1:, cluster 3 and
            // region R01 give v1:hpartyCheck-3-R01. Clusters with no cached value are left out of
            // the status.
            String key = constantBaseVersion.getATP() + "hpartyCheck-" + clusterBO.getClusterId() + "-" + pluginHpartyCheckRspBO.getRegionCode();
            Object value = cacheClient.get(key);
            if (ObjectUtils.isEmpty(value)) continue;

            AbilityRedisTokenDataBo abilityRedisTokenDataBo = GsonUtil.fromJson(value.toString(), AbilityRedisTokenDataBo.class);
            Long expireTime = cacheClient.getExpireTimeByKey(key);
            // Each entry starts as the cluster name with the remaining lifetime in seconds. A note
            // is added when the cached JSON cannot be parsed or no token row exists. When the
            // cached token differs from the stored one, the stored access token itself is added.
            String desc = clusterBO.getClusterName() + "(" + expireTime + "秒后失效)";
            if (abilityRedisTokenDataBo == null) {
                desc += " RedisToken反序列化异常！";
                keyStatus.add(desc);
                continue;
            }
            // When the tokens match, no suffix is added, so a bare name and lifetime means the
            // cache and the table agree.
            if (ObjectUtils.isEmpty(hpartyCheckTokenPO)) {
                desc += " token记录表查询异常！";
            } else if (!Objects.equals(abilityRedisTokenDataBo.getToken(), hpartyCheckTokenPO.getAccessToken())) {
                desc += " " + hpartyCheckTokenPO.getAccessToken();
            }
            keyStatus.add(desc);
        }

        // Entries are joined with commas. If no cluster has a cached value, the status is an empty
        // string.
        pluginHpartyCheckRspBO.setKeyStatus(String.join(",", keyStatus));

        // RefreshTokenPath builds the full token address from the configured path, the fixed
        // accessToken endpoint and the region code.
        String tokenPathAll = refreshTokenPath.getIpPort(pluginHpartyCheckRspBO.getTokenPath(), "/plat/template/noauth/hpartyCheck/accessToken", pluginHpartyCheckPO.getRegionCode());
        pluginHpartyCheckRspBO.setTokenAddress(tokenPathAll);
        return RspBO.success(pluginHpartyCheckRspBO);
    }

    @Override
    public RspBO<Boolean> execute(PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {
        pluginHpartyCheckReqBO.setTokenPath(pluginHpartyCheckReqBO.getTokenPath().replace("http://127.0.0.1:" + port, ""));
        abilityHpartyCheckHandler.execute(pluginHpartyCheckReqBO);
        return RspBO.success(true);
    }

    @Override
    public RspBO queryCurl(PluginHpartyCheckReqBO pluginHpartyCheckReqBO) {
        // 1. 前置校验
        if (ObjectUtils.isEmpty(pluginHpartyCheckReqBO.getPluginId())) {
            throw new ZTBusinessException("未指定插件");
        }

        // 2. 查询插件扩展核心信息
        PluginHpartyCheckPO pluginHpartyCheckPO = new PluginHpartyCheckPO();
        pluginHpartyCheckPO.setPluginId(pluginHpartyCheckReqBO.getPluginId());
        pluginHpartyCheckPO = pluginHpartyCheckMapper.queryLimitOne(pluginHpartyCheckPO);
        // Unlike pluginExtInfo, this method throws only for a missing pluginId; a missing
        // extension or token row returns an error response instead.
        if (ObjectUtils.isEmpty(pluginHpartyCheckPO)) {
            return RspBO.error("未查询到插件扩展信息");
        }

        // 3. 查询关联的Token配置表信息（获取client_id、client_secret等核心认证参数）
        HpartyCheckTokenPO hpartyCheckTokenPO = new HpartyCheckTokenPO();
        hpartyCheckTokenPO.setPluginId(pluginHpartyCheckReqBO.getPluginId());
        // The token row supplies the credentials placed in the body. Its token path is trimmed,
        // with null taken as empty, and RefreshTokenPath.getAll turns it into the full URL.
        hpartyCheckTokenPO = hpartyCheckTokenMapper.queryLimitOne(hpartyCheckTokenPO);
        if (ObjectUtils.isEmpty(hpartyCheckTokenPO)) {
            return RspBO.error("未查询到token配置");
        }

        // 4. 查询自定义附加参数（用于追加到JSON请求体）
        List<HpartyCheckAppendPO> appendList = hpartyCheckAppendMapper.queryByPluginId(pluginHpartyCheckReqBO.getPluginId());

        // 5. 拼接完整请求地址
        String url = refreshTokenPath.getAll(
                hpartyCheckTokenPO.getTokenPath() != null ? hpartyCheckTokenPO.getTokenPath().trim() : "",
                "/plat/template/noauth/hpartyCheck/accessToken",
                pluginHpartyCheckPO.getRegionCode()
        );

        // 6. 生成当前时间戳（格式：yyyy-MM-dd HH:mm:ss）
        String timestamp = java.time.LocalDateTime.now()
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        // 7. 构建JSON格式请求体
        String body = buildJsonBody(hpartyCheckTokenPO, appendList, timestamp);

        // 8. 拼接curl命令（注意：data-raw中的单引号需要转义）
        StringBuilder curl = new StringBuilder();
        // The command spans three lines joined by backslash continuations, so it pastes into a
        // POSIX shell as one command. The URL goes into single quotes unchanged; only the body
        // passes through escapeSingleQuotes.
        curl.append("curl --location --request POST '").append(url).append("' \\").append("\n");
        curl.append("--header 'Content-Type: application/json' \\").append("\n");
        curl.append("--data-raw '").append(escapeSingleQuotes(body)).append("'");

        // 9. 返回拼接完成的curl命令
        return RspBO.success(curl.toString());
    }

    /**
     * 构建JSON格式请求体（使用GsonUtil）
     */
    private String buildJsonBody(HpartyCheckTokenPO tokenPO, List<HpartyCheckAppendPO> appendList, String timestamp) {
        // 使用有序Map确保JSON字段顺序
        java.util.Map<String, Object> payload = new java.util.LinkedHashMap<>();

        // 1. 核心参数（始终包含）
        payload.put("client_id", tokenPO.getClientId());
        // The six fixed fields go in first, and a LinkedHashMap keeps that order. An append whose
        // key matches a fixed field, or an earlier append, replaces that value but keeps its first
        // position.
        payload.put("client_secret", tokenPO.getClientSecret());
        payload.put("username", tokenPO.getUserName());
        payload.put("password", tokenPO.getUserPassword());
        payload.put("timestamp", timestamp);
        payload.put("grant_type", "access_token");

        // 2. 追加自定义参数（支持key=value或key:value格式）
        if (!ObjectUtils.isEmpty(appendList)) {
            appendList.forEach(po -> {
                // Null entries and blank append strings are skipped.
                if (po != null && StringUtils.hasText(po.getAppendContent())) {
                    String appendContent = po.getAppendContent();
                    // The split happens at the first colon or equals sign only. So scope=a:b gives
                    // key scope and value a:b, and :x gives an empty key with value x.
                    String[] splits = appendContent.split("[:=]", 2); // 同时支持:和=作为分隔符
                    // Both halves are trimmed and every value stays a string, so n = 5 is sent as
                    // "n":"5".
                    if (splits.length == 2) {
                        payload.put(splits[0].trim(), splits[1].trim());
                    } else {
                        // 如果没有分隔符，直接作为key存入（value为空字符串）
                        payload.put(appendContent.trim(), "");
                    }
                }
            });
        }

        // 使用项目中的GsonUtil工具类将Map转换为JSON字符串
        return com.quanovio.portalcommon.util.GsonUtil.toJson(payload);
    }

    /**
     * 转义单引号（将'替换为'\''，在shell单引号字符串中保留单引号）
     */
    private String escapeSingleQuotes(String raw) {
        // Each single quote becomes quote, backslash, quote, quote. This closes the single-quoted
        // shell string, adds an escaped literal quote and reopens it, so it's becomes it'\''s. A
        // null body gives an empty string.
        return raw == null ? "" : raw.replace("'", "'\\''");
    }
}
