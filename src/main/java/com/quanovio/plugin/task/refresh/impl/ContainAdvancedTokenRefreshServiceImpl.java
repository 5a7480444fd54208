package com.quanovio.plugin.task.refresh.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.model.bo.req.PluginContainHpartyCheckTaskReqBO;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.ContainTokenAdvancedRefreshPo;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;
import com.quanovio.plugin.service.ContainHpartyCheckService;
import com.quanovio.plugin.task.refresh.ContainAdvancedTokenRefreshService;
import com.quanovio.plugin.util.ContainTokenRefreshUtils;
import com.quanovio.plugin.util.HpartyCheckHttpUtil;
import com.quanovio.portalcommon.api.PluginAPI;
import com.quanovio.portalcommon.api.RegionAPI;
import com.quanovio.portalcommon.model.bo.PluginRspBO;
import com.quanovio.portalcommon.util.ExecutorProcessPool;
import com.quanovio.portalcommon.util.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Rebuilds a plugin's token rows from one remote login response, clears their Redis nodes, then
 * starts a check run without waiting.
 */
@Service
public class ContainAdvancedTokenRefreshServiceImpl implements ContainAdvancedTokenRefreshService {

    private static final Logger log = LoggerFactory.getLogger(ContainAdvancedTokenRefreshServiceImpl.class);

    @Resource
    private CacheClient cacheClient;

    // By type: the bean named pluginApi is the gateway library's PluginApi.
    @Autowired
    private PluginAPI pluginApi;

    @Resource
    private ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;

    /**
     * This is false when the property is absent, and only true enables the info log of each run.
     */
    @Value("${vega.contain.log:false}")
    private Boolean containLog;

    /**
     * This AccId replaces the configured default account id in new rows; it is 1000 when the
     * property is unset.
     */
    @Value("${UserInfo.default.AccId:1000}")
    private String defaultAccountId;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    // By type: the bean named regionApi is the gateway library's RegionApi.
    @Autowired
    private RegionAPI regionApi;

    @Autowired
    private PlatformTransactionManager transactionManager;


    /**
     * token远程刷新高级策略获取逻辑
     */
    @Override
    public void doLogic(ContainTokenAdvancedRefreshPo containTokenAdvancedRefreshPo, ContainHpartyCheckService containHpartyCheckService) {
        // Created before the try so that the catch and finally blocks can log it even if the
        // plugin lookup fails.
        TokenRefreshLogVo tokenRefreshLogVo = new TokenRefreshLogVo();
        try {
            PluginRspBO pluginRspBO = pluginApi.getPluginInfo(containTokenAdvancedRefreshPo.getPluginId());
            // 记录日志表头：能力ID|能力中文名|能力英文名|类型|url
            String abilityNameAll = pluginRspBO.getPluginId() + "|" + pluginRspBO.getPluginName() + "|" + pluginRspBO.getPluginEname();
            String extInfo = "token远程刷新" + "|" + containTokenAdvancedRefreshPo.getTokenRefreshPath();
            tokenRefreshLogVo.setBaseData(abilityNameAll + "|" + extInfo);

            /* 解析请求报文 */
            JSONObject jsonObject = JSON.parseObject(containTokenAdvancedRefreshPo.getTokenRefreshBody());
            /* 发送post方式postJson接口 */
            postJson(jsonObject, containTokenAdvancedRefreshPo, containHpartyCheckService, tokenRefreshLogVo);
        } catch (Exception e) {
            // Every failure ends here and is not rethrown, so the Quartz job always completes
            // normally.
            log.error("token远程获取失败:token记录:{}", JSON.toJSONString(containTokenAdvancedRefreshPo));
            tokenRefreshLogVo.setException(e);
            log.error(tokenRefreshLogVo.toString(constantBaseVersion.getCONTAIN_TOKEN_HPC()));
            e.printStackTrace();
            return;
        } finally {
            // Boolean.TRUE.equals also handles a null property value.
            if (Boolean.TRUE.equals(containLog)) {
                log.info(tokenRefreshLogVo.toString(constantBaseVersion.getCONTAIN_TOKEN_HPC()));
            }
        }
    }

    /**
     * 发送post接口
     * @param jsonObject
     */
    private void postJson(JSONObject jsonObject, ContainTokenAdvancedRefreshPo containTokenAdvancedRefreshPo,
                          ContainHpartyCheckService containHpartyCheckService, TokenRefreshLogVo tokenRefreshLogVo) throws Exception {

        tokenRefreshLogVo.setCallProtocol("doPostJson");
        tokenRefreshLogVo.setUrl(containTokenAdvancedRefreshPo.getTokenRefreshPath().trim());
        tokenRefreshLogVo.setReqBody(GsonUtil.toJson(jsonObject));


        // The callback turns any status other than 200, and any failure while handling the body,
        // into a RuntimeException.
        HpartyCheckHttpUtil.doPostJson(containTokenAdvancedRefreshPo.getTokenRefreshPath().trim(), GsonUtil.toJson(jsonObject),
                (status, map) -> {
                    if (status != 200) {
                        throw new RuntimeException("调用失败！HttpStatus=" + status);
                    }
                    new TransactionTemplate(transactionManager).execute(txStatus -> {
                        try {
                            dealRspBody(map, containTokenAdvancedRefreshPo, containHpartyCheckService, tokenRefreshLogVo);
                        } catch (Exception e) {
                            throw new RuntimeException("返回报文处理失败！" + e.getMessage(), e);
                        }
                        return null;
                    });
                    return status;
                });
    }

    /**
     * 处理远程登录返回报文，生成新的token
     * @param data
     * @param containTokenAdvancedRefreshPo
     * @param tokenRefreshLogVo
     * @throws Exception
     */
    @Transactional(rollbackFor=Exception.class)
    public void dealRspBody(String data, ContainTokenAdvancedRefreshPo containTokenAdvancedRefreshPo,
                            ContainHpartyCheckService containHpartyCheckService, TokenRefreshLogVo tokenRefreshLogVo) throws Exception {
        tokenRefreshLogVo.setRspBody(GsonUtil.toJson(data));

        JSONObject dataRsp = JSON.parseObject(data);
        JSONArray accounts;
        // tokenRule is a JSONPath expression that must evaluate to an array; any other result
        // fails the cast and is rethrown as a checked Exception.
        if (StringUtils.isNotBlank(containTokenAdvancedRefreshPo.getTokenRule())) {
            try {
                accounts = (JSONArray) JSONPath.eval(dataRsp, containTokenAdvancedRefreshPo.getTokenRule());
            } catch (Exception e) {
                log.error("token获取失败，请检查tokenRule!" + e.getMessage());
                throw new Exception("token获取失败，请检查tokenRule!" + e.getMessage());
            }
        } else {
            // 未配置tokenRule时默认取 data=>rows
            JSONObject tmp = (JSONObject) dataRsp.get("data");
            // Without a rule, the response must hold an object "data" that contains an array
            // "rows".
            accounts = tmp.getJSONArray("rows");
        }

        List<ContainHpartyCheckTokenPO> afterProcessing = new ArrayList<>();
        // defaultAccId must contain "=>". For example, "USER_ID=>0" reads each account's USER_ID
        // field and stores AccId defaultAccountId for the account whose id is 0. Without "=>",
        // index 1 throws ArrayIndexOutOfBoundsException.
        String accIdLabel = containTokenAdvancedRefreshPo.getDefaultAccId().split("=>")[0];
        String defaultAccId = containTokenAdvancedRefreshPo.getDefaultAccId().split("=>")[1];
        // For "NAME=>Admin", the default account is named Admin and every other account takes its
        // NAME field. With no "=>", every name comes from the field.
        String[] defaultAccName = containTokenAdvancedRefreshPo.getDefaultAccName().split("=>");
        for (Object o : accounts) {
            JSONObject accObj = (JSONObject) o;
            // Each element must be an object whose id field is non-null, because accId.equals is
            // called on it below.
            String accId = accObj.getString(accIdLabel);
            ContainHpartyCheckTokenPO containTokenPo = new ContainHpartyCheckTokenPO();
            containTokenPo.setPluginId(containTokenAdvancedRefreshPo.getPluginId());
            containTokenPo.setOapkey(containTokenAdvancedRefreshPo.getOapkey());

            if (accId.equals(defaultAccId)) {
                containTokenPo.setAccId(defaultAccountId);
            } else {
                containTokenPo.setAccId(accId);
            }

            // 获取name
            if (defaultAccName.length == 2 && accId.equals(defaultAccId)) {
                containTokenPo.setAccName(defaultAccName[1]);
            } else {
                String accName = accObj.getString(defaultAccName[0]);
                containTokenPo.setAccName(accName);
            }

            // 处理映射 返回报文字段名--->请求报文字段名 例：USERNAME=>username
            List<String> dataMapping = Arrays.asList(containTokenAdvancedRefreshPo.getDataMapping().split(","));
            Map<String, String> mapping = dataMapping.stream()
                    .map(s -> s.split("=>"))
                    .collect(Collectors.toMap(a -> a[0], a -> a[1]));

            // Fields are renamed in place on accObj, so the response field names are gone from
            // reqMsg.
            for (Map.Entry<String, String> entry : mapping.entrySet()) {
                accObj.put(entry.getValue(), accObj.get(entry.getKey()));
                accObj.remove(entry.getKey());
            }

            // The configured account JSON is merged last, so its keys overwrite same-named
            // response fields.
            JSONObject acc = JSON.parseObject(containTokenAdvancedRefreshPo.getAccount());
            accObj.putAll(acc);
            containTokenPo.setReqMsg(accObj.toJSONString());
            // State 2 is one of the two isRunning values that ContainTokenRefreshTask picks up.
            containTokenPo.setIsRunning(2);
            afterProcessing.add(containTokenPo);
        }

        // 先删后增，不判断空，删除所有获取的token
        containHpartyCheckTokenMapper.deleteByPluginId(containTokenAdvancedRefreshPo.getPluginId());
        containHpartyCheckTokenMapper.batchInsert(afterProcessing);

        // redis删除
        ContainHpartyCheckTokenPO redisNameTokenPo = new ContainHpartyCheckTokenPO();
        redisNameTokenPo.setPluginId(containTokenAdvancedRefreshPo.getPluginId());
        // With AccId "*", the node name becomes a pattern that covers every account of this plugin
        // in each cluster.
        redisNameTokenPo.setAccId("*");
        redisNameTokenPo.setOapkey(containTokenAdvancedRefreshPo.getOapkey());
        List<Long> clusterIds = regionApi.queryByPluginId(containTokenAdvancedRefreshPo.getPluginId());
        if (!clusterIds.isEmpty()) {
            for (Long clusterId : clusterIds) {
                String redisNames = ContainTokenRefreshUtils.getRedisNodeName(redisNameTokenPo,
                        constantBaseVersion.getCONTAIN_TOKEN_HPC(), String.valueOf(clusterId));
                // Redis errors are only logged inside delOldRedisKeys, so they never undo the rows
                // written above.
                delOldRedisKeys(redisNames);
            }
        }

        // 获取完token，直接拿获取的token去检查，不等第二次轮询
        Long pluginId = containTokenAdvancedRefreshPo.getPluginId();
        PluginContainHpartyCheckTaskReqBO pluginContainHpartyCheckTaskReqBO = new PluginContainHpartyCheckTaskReqBO();
        pluginContainHpartyCheckTaskReqBO.setPluginId(pluginId);
        // The check runs on a pool thread. This method does not wait for it, and failures in the
        // check leave the token rows unchanged. Inside a transaction it starts after the commit,
        // so it reads the new rows.
        Runnable run = () -> {
            containHpartyCheckService.executeAll(pluginContainHpartyCheckTaskReqBO);
        };
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    ExecutorProcessPool.getInstance().executeByCustomThread(run);
                }
            });
        } else {
            ExecutorProcessPool.getInstance().executeByCustomThread(run);
        }
    }

    /**
     * Deletes every key that matches the pattern, one key at a time. Any error is logged and
     * swallowed so the refresh continues.
     */
    private void delOldRedisKeys(String redisNames) {
        try {
            cacheClient.getkeys(redisNames).forEach(key -> cacheClient.delete(key));
        } catch (Exception e) {
            log.error("数据清除异常, {}", e.getMessage());
            e.printStackTrace();
        }
    }
}
