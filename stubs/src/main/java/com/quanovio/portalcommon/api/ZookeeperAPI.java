package com.quanovio.portalcommon.api;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.redis.PubSubRedisBaseClient;
import com.quanovio.abilitycommon.model.bo.PluginDataRspBO;
import com.quanovio.abilitycommon.model.bo.RedisSyncDataBo;
import com.quanovio.abilitycommon.util.GsonUtil;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the portal's gateway notice API: leaves the plugin data (a PluginDataRspBO as JSON)
 * for this program's gateway node under its push key and publishes a notice, which the gateway
 * side's PubSubRedisBaseClient beans handle.
 */
@Service
public class ZookeeperAPI {

    private final StringRedisTemplate redisTemplate;

    private final NodeInfoConfig nodeInfoConfig;

    public ZookeeperAPI(StringRedisTemplate redisTemplate, NodeInfoConfig nodeInfoConfig) {
        this.redisTemplate = redisTemplate;
        this.nodeInfoConfig = nodeInfoConfig;
    }

    public void hpartyCheckPluginTokenNotice(String pluginData) {
        RedisSyncDataBo redisSyncDataBo = new RedisSyncDataBo();
        redisSyncDataBo.setCode("PLUGIN");
        redisSyncDataBo.setPluginDataRspBO(GsonUtil.fromJson(pluginData, PluginDataRspBO.class));
        String key = "atp-push-" + nodeInfoConfig.getNodeIp() + ":" + nodeInfoConfig.getPort() + "-" + nodeInfoConfig.getClusterId();
        redisTemplate.opsForValue().set(key, GsonUtil.toJson(redisSyncDataBo));
        redisTemplate.convertAndSend(PubSubRedisBaseClient.CHANNEL, key);
    }
}
