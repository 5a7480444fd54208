/*
 * Acts as a Redis pub/sub client for plugin data sync. Incoming messages are only logged.
 * pluginDataSync upserts a token record keyed by orgId, but only when a message targets this
 * node's cluster, the token plugin type and the refresh operation.
 */
package com.quanovio.plugin.config;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.redis.PubSubRedisBaseClient;
import com.quanovio.abilitycommon.model.bo.PluginDataRspBO;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.ValidBatchUtils;
import com.quanovio.plugin.mapper.ContainHpartyCheckTokenMapper;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @desc Redis 订阅客户端，处理 token 插件数据同步
 */
@Service
public class ContainHpartyCheckPubSubRedisClient extends PubSubRedisBaseClient {

    private static final Logger log = LoggerFactory.getLogger(ContainHpartyCheckPubSubRedisClient.class);

    @Resource
    ContainHpartyCheckTokenMapper containHpartyCheckTokenMapper;
    
    @Resource
    NodeInfoConfig                nodeInfo;

    /**
     * @desc   订阅消息处理，未设置推送处理，仅记录消息
     * @param  message 订阅到的消息
     */
    public void redisCoreNodeDeal(String message) {
        log.info("未设置推送处理：{}", message);
    }
    
    
    /**
     * @desc   插件数据同步更新处理
     * @param  pluginDataRspBO 插件数据
     */
    private void pluginDataSync(PluginDataRspBO pluginDataRspBO) {
        // Returns without writing unless all four checks pass: cluster ids are present, they
        // include this node's cluster, the type equals TYPE, and the operation is "refresh".
        if(CollectionUtils.isEmpty(pluginDataRspBO.getClusterIds())
            || !pluginDataRspBO.getClusterIds().contains(nodeInfo.getClusterId())
            || !InitContainPluginName.TYPE.equals(pluginDataRspBO.getPluginType())
            || !"refresh".equals(pluginDataRspBO.getOpr())) {
            return;
        }
        
        // The data payload is turned into a string and parsed from JSON into a token record; the
        // same string is reused in the log lines.
        String poStr = String.valueOf(pluginDataRspBO.getData());
        ContainHpartyCheckTokenPO po = GsonUtil.fromJson(poStr, ContainHpartyCheckTokenPO.class);
        // These names are the record fields listed as required.
        ValidBatchUtils.isNotEmpty(po, new String[]{"pluginId", "regionCode",
            "userName", "orgId", "clientId", "accessToken"});
        
        // 插入or更新
        Long count = containHpartyCheckTokenMapper.queryCountByOrgid(po.getOrgId());
        // Upsert keyed by orgId: a count above zero updates the existing row, otherwise the record
        // is inserted; a null count would throw on unboxing.
        if(count > 0) {
            containHpartyCheckTokenMapper.updateHpartyCheckTokenByCond(po);
            log.info("刷新token成功{}", poStr);
        } else {
            containHpartyCheckTokenMapper.insertSelective(po);
            log.info("插入token成功{}", poStr);
        }
        log.info("刷新token成功{}", poStr);
    }
}
