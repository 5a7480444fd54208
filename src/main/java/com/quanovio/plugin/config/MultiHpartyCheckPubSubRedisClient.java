/*
 * Handles Redis pub/sub messages for this node by reading a sync record from the cache rather than
 * from the message body. The record's key is built from the node's IP, port and cluster id. A
 * PLUGIN record's payload becomes a token row that is upserted by organisation id through the
 * mapper, and a NOTIFY record is only logged. After handling, the record is overwritten with a
 * PROCESSED wrapper, so the cached record is the state shared between calls.
 */
package com.quanovio.plugin.config;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.redis.PubSubRedisBaseClient;
import com.quanovio.abilitycommon.model.bo.PluginDataRspBO;
import com.quanovio.abilitycommon.model.bo.RedisSyncDataBo;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.ValidBatchUtils;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;

import java.util.Collections;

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
 *多方认证redis监听器，将推送给本节点的token数据同步入库
 */
@Service
public class MultiHpartyCheckPubSubRedisClient extends PubSubRedisBaseClient {

    private static final Logger log = LoggerFactory.getLogger(MultiHpartyCheckPubSubRedisClient.class);

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Resource
    MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;


    @Resource
    private CacheClient cacheClient;

    @Resource
    NodeInfoConfig nodeInfo;

    @Override
    public void redisCoreNodeDeal(Message message) {
        log.info(message.toString());

        // Example: node IP "n1", port 80 and cluster "c1" give the key "atp-push-n1:80-c1".
        String key = "atp-push-"+nodeInfo.getNodeIp()+":"+nodeInfo.getPort()+"-"+nodeInfo.getClusterId();
        // The cached value is parsed from JSON, and an empty result falls to the error branch
        // below.
        RedisSyncDataBo redisSyncDataBo = GsonUtil.fromJson(cacheClient.get(key).toString(),RedisSyncDataBo.class);
        if (!ObjectUtils.isEmpty(redisSyncDataBo)){
            if ("PLUGIN".equals(redisSyncDataBo.getCode())){
                try {
                    log.info("插件数据同步中...");
                    pluginDataSync(redisSyncDataBo.getPluginDataRspBO());
                    log.info("插件数据同步完成");
                }catch (Exception e){
                    log.error("插件数据同步失败！");
                    e.printStackTrace();
                    // Returning here skips the PROCESSED rewrite, so a failed sync leaves the
                    // record's code unchanged for the next message to handle again.
                    return;
                } 
            }else if ("NOTIFY".equals(redisSyncDataBo.getCode())){
                log.info(redisSyncDataBo.getMsg());
            }
            // This check stops a record that is already PROCESSED from being wrapped again when
            // more messages arrive. The wrapper keeps the whole original record as JSON in its msg
            // field.
            if (!"PROCESSED".equals(redisSyncDataBo.getCode())){
                RedisSyncDataBo redisSyncProcessedDataBo = new RedisSyncDataBo();
                redisSyncProcessedDataBo.setCode("PROCESSED");
                redisSyncProcessedDataBo.setMsg(GsonUtil.toJson(redisSyncDataBo));
                cacheClient.set(key,GsonUtil.toJson(redisSyncProcessedDataBo));
                log.info("Redis记录修改！");
            } }else {
            log.error("Redis数据获取失败！");
        }
    }

    private void  pluginDataSync(PluginDataRspBO pluginDataRspBO){
        // The record is acted on only if the cluster list includes this node's cluster, the plugin
        // type is multiTokenHPC and the operation is refresh. Any other PLUGIN record changes
        // nothing here but is still marked PROCESSED by the caller.
        if (!CollectionUtils.isEmpty(pluginDataRspBO.getClusterIds()) && pluginDataRspBO.getClusterIds().contains(nodeInfo.getClusterId()) &&
                "multiTokenHPC".equals(pluginDataRspBO.getPluginType()) && "refresh".equals(pluginDataRspBO.getOpr())) {
            String poStr =String.valueOf(pluginDataRspBO.getData());
            MultiHpartyCheckTokenPO po = GsonUtil.fromJson(poStr, MultiHpartyCheckTokenPO.class);
            // The six listed fields are checked before any database write.
            ValidBatchUtils.isNotEmpty(po, new String[]{"pluginId", "regionCode", "userName", "orgId", "clientId", "accessToken"});
            Long aLong = multiHpartyCheckTokenMapper.queryCountByOrgid(po.getOrgId());
            // This is an upsert keyed on orgId: an existing count above zero updates the row, and
            // zero inserts the single parsed row.
            if (aLong >0) {
                multiHpartyCheckTokenMapper.updateHpartyCheckTokenByCond(po);
                log.info("刷新token成功{}",po.getOrgId());
            }else {
                multiHpartyCheckTokenMapper.insertRecords(Collections.singletonList(po));
                log.info("插入token成功{}",po.getOrgId());
            }
            log.info("刷新token成功{}",po.getOrgId());
        }

    }
}
