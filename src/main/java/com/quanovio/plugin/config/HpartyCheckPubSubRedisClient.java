/*
 * Handles a Redis broadcast for this node by reading the pending sync record that the cache holds
 * for this node, rather than parsing the message. A PLUGIN record is passed to pluginDataSync,
 * which may update a token row through the mapper. A NOTIFY record only has its text logged.
 * Afterwards, any record not already PROCESSED is overwritten with a PROCESSED record that wraps
 * it. A repeated broadcast therefore finds PROCESSED, matches neither branch and changes nothing.
 */
package com.quanovio.plugin.config;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.redis.PubSubRedisBaseClient;
import com.quanovio.abilitycommon.model.bo.PluginDataRspBO;
import com.quanovio.abilitycommon.model.bo.RedisSyncDataBo;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.ValidBatchUtils;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mapper.HpartyCheckTokenMapper;
import com.quanovio.plugin.model.po.HpartyCheckTokenPO;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
* 广播订阅redis
*/
@Service
public class HpartyCheckPubSubRedisClient extends PubSubRedisBaseClient {

    private final static Logger log = LoggerFactory.getLogger(HpartyCheckPubSubRedisClient.class);

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Resource
    HpartyCheckTokenMapper hpartyCheckTokenMapper;

    @Resource
    private CacheClient cacheClient;

    /**
     * Supplies the node IP, port and cluster id that build the cache key, and the cluster id that
     * filters plugin updates.
     */
    @Resource
    NodeInfoConfig nodeInfo;

    /**
     * 核心专区业务逻辑处理
     * redis数据同步
     *
     * @param message
     */
    @Override
    public void redisCoreNodeDeal(Message message) {

        log.info(message.toString());
        // The key is unique per node, for example "atp-push-<ip>:<port>-<clusterId>", so each node
        // reads and marks only its own record.
        String key = "atp-push-" + nodeInfo.getNodeIp() + ":" + nodeInfo.getPort() + "-" + nodeInfo.getClusterId();

        // A missing cache entry reaches the parser as the text "null", because String.valueOf
        // turns a null object into that string.
        RedisSyncDataBo redisSyncDataBo = GsonUtil.fromJson(String.valueOf(cacheClient.get(key)), RedisSyncDataBo.class);
        if (!ObjectUtils.isEmpty(redisSyncDataBo)) {
            // A failed PLUGIN sync is logged and the record is left unmarked, so it is not
            // rewritten as PROCESSED below.
            if (redisSyncDataBo.getCode().equals("PLUGIN")) {
                try {
                    log.info("插件数据同步中...");
                    pluginDataSync(redisSyncDataBo.getPluginDataRspBO());
                    log.info("插件数据同步完成");
                } catch (Exception e) {
                    log.error("插件数据同步失败！");
                    e.printStackTrace();
                    return;
                }
            } else if (redisSyncDataBo.getCode().equals("NOTIFY")) {
                log.info(redisSyncDataBo.getMsg());
            }

            // Every code other than PROCESSED is marked here, including unknown codes and PLUGIN
            // records whose sync did nothing.
            if (!redisSyncDataBo.getCode().equals("PROCESSED")) {
                RedisSyncDataBo redisSyncProcessedDataBo = new RedisSyncDataBo();
                redisSyncProcessedDataBo.setCode("PROCESSED");
                // The processed marker keeps the whole original record as JSON in its message, so
                // what was handled can still be read from the cache.
                redisSyncProcessedDataBo.setMsg(GsonUtil.toJson(redisSyncDataBo));
                cacheClient.set(key, GsonUtil.toJson(redisSyncProcessedDataBo));
                log.info("Redis记录修改！");
            }

        } else {
            log.error("Redis数据获取失败！");
        }
    }

    /**
     * 插件数据同步
     *
     * @param pluginDataRspBO
     */
    private void pluginDataSync(PluginDataRspBO pluginDataRspBO) {
        // An update applies only when its cluster list is non-empty and contains this node's
        // cluster id. Other clusters, plugin types or operations are ignored without logging, and
        // the record is still marked PROCESSED by the caller.
        if (!CollectionUtils.isEmpty(pluginDataRspBO.getClusterIds()) && pluginDataRspBO.getClusterIds().contains(nodeInfo.getClusterId())) {
            if ("hpartyCheck".equals(pluginDataRspBO.getPluginType())) {
                if ("refresh".equals(pluginDataRspBO.getOpr())){
                    // The payload is turned into text and parsed again as a token row, so it must
                    // carry JSON field names matching HpartyCheckTokenPO.
                    String poStr = String.valueOf(pluginDataRspBO.getData());
                    HpartyCheckTokenPO po = GsonUtil.fromJson(poStr, HpartyCheckTokenPO.class);
                    // 数据校验
                    ValidBatchUtils.isNotEmpty(po, "pluginId", "regionCode", "clientId", "accessToken", "callProtocol");
                    hpartyCheckTokenMapper.updateHpartyCheckTokenByCond(po);
                    log.info("HpartyCheck刷新token成功:{}",poStr);
                }
            }
        }


    }

}
