/*
 * Fetches priority plugin rows from the admin console over HTTP and writes them into the local
 * plugin_priority table. Each public entry point posts its SyncDataBO as JSON to an endpoint
 * chosen by a type code. Any non-blank response body then goes to syncData2H2, which either
 * truncates and reloads the table or replaces rows by ability plugin ID. The type passed to
 * sentToAdmin selects the URL and the type passed to syncData2H2 selects the write mode, and the
 * two need not match.
 */
package com.quanovio.plugin.service.sync;

import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.mapper.TableMapper;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.plugin.PluginSyncData;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.plugin.mapper.PluginPriorityMapper;
import com.quanovio.plugin.model.po.PluginPriorityPO;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class PriorityPluginSyncData implements PluginSyncData {

    private static Logger logger = LogManager.getLogger(PriorityPluginSyncData.class);

    /**
     * Key in the response's data map that this class writes; any other key is only logged.
     */
    private final static String TABLE_PLUGIN_PRIORITY = "plugin_priority";

    /**
     * Endpoint suffixes appended after the admin path and the optional context; sentToAdmin picks
     * the first for type 0, the second for type 1 and the third for any other value.
     */
    private final static String ADMIN_SYNC_ALL_PATH_PRIORITY = "/sync/priority/syncAllData";
    private final static String ADMIN_SYNC_INCREMENT_PATH_PRIORITY = "/sync/priority/syncIncrementData";
    private final static String ADMIN_SYNC_INCREMENT_PATH_PRIORITY_BY_ABILITY = "/sync/priority/syncIncrementDataByAbility";


    @Resource
    TableMapper tableMapper;

    @Resource
    PluginPriorityMapper pluginPriorityMapper;

    @Resource
    SystemParam systemParam;

    @Resource
    RestTemplate restTemplate;

    /**
     * Full sync: the first failing item stops the loop and is logged and rethrown, while items
     * already processed stay written.
     */
    @Override
    public void syncAll(List<SyncDataBO> list) throws Exception {
        try {
            for (SyncDataBO syncDataBO : list) {
                String rspJson = sentToAdmin(syncDataBO, 0);
                if (StringUtils.isNotBlank(rspJson)) {
                    syncData2H2(rspJson, 0);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Runs the same loop as syncAll but calls the incremental endpoint, and merges rows by ability
     * plugin ID instead of truncating the table.
     */
    @Override
    public void syncIncrement(List<SyncDataBO> list) throws Exception {
        try {
            for (SyncDataBO syncDataBO : list) {
                String rspJson = sentToAdmin(syncDataBO, 1);
                if (StringUtils.isNotBlank(rspJson)) {
                    syncData2H2(rspJson, 1);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Calls the per-ability endpoint (type 2) but writes in incremental mode (type 1), so only
     * rows for the returned ability plugin IDs are replaced. Failures propagate without being
     * logged here.
     */
    @Override
    public void syncIncrementByAbilityId(SyncDataBO syncDataBO) throws Exception {
        String rspJson = sentToAdmin(syncDataBO, 2);
        if (StringUtils.isNotBlank(rspJson)) {
            syncData2H2(rspJson, 1);
        }
    }

    /**
     * Builds the URL as admin path, then the context if it is not empty, then the endpoint; for
     * example, type 1 gives admin path plus context plus /sync/priority/syncIncrementData. The
     * body is the Gson JSON of the SyncDataBO, and the return value is the raw response body,
     * which can be null.
     */
    private String sentToAdmin(SyncDataBO syncDataBO, int type) throws Exception {
        String json = GsonUtil.toJson(syncDataBO);
        // 获取配置的管理台请求地址
        String adminPath = systemParam.getAdminPath();
        String context = systemParam.getContext();
        StringBuilder sb = new StringBuilder(adminPath);
        if (StringUtils.isNotEmpty(context)) {
            sb.append(context);
        }
        if (type == 0) {
            sb.append(ADMIN_SYNC_ALL_PATH_PRIORITY);
        } else if (type == 1) {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_PRIORITY);
        } else {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_PRIORITY_BY_ABILITY);
        }
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        // 发送post请求
        return restTemplate.postForEntity(sb.toString(), new HttpEntity(json, headers), String.class).getBody();
    }

    private void syncData2H2(String jsonStr, int type) throws IOException {
        Map rootJson = JacksonUtil.toMap(jsonStr);
        String code = (String) rootJson.get("code");
        // Only the string code "0" counts as success. Anything else, including a missing code,
        // logs a warning and writes nothing.
        if (!"0".equals(code)) {
            logger.warn("全量同步门户数据失败");
            return;
        }
        // Each key in data is a table name that maps to a list of row objects. The rows are
        // converted to JSON with Gson and read back as PluginPriorityPO instances.
        Map dataMap = (Map) rootJson.get("data");
        Iterator<String> iterator = dataMap.keySet().iterator();
        while (iterator.hasNext()) {
            String tableName = iterator.next();
            List<Map> tableRows = (List) dataMap.get(tableName);
            int size = tableRows.size();
            String tableJson = GsonUtil.toJson(tableRows);
            switch (tableName) {
                // 优先级插件表
                case TABLE_PLUGIN_PRIORITY:
                    // In full mode the table is truncated before the size check, so a full sync
                    // that returns an empty list leaves the table empty.
                    if (type == 0) {
                        tableMapper.trucateTableByName(tableName);
                    }
                    if (!(Objects.isNull(tableJson)) && size != 0) {
                        logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
                        List<PluginPriorityPO> pluginPriorityPOList = GsonUtil.fromList(tableJson, PluginPriorityPO[].class);
                        // Incremental mode first deletes stored rows that share any incoming
                        // ability plugin ID and then inserts. For example, three incoming rows for
                        // IDs 5 and 7 replace all stored rows for 5 and 7.
                        if (type == 1) {
                            List<Long> ids = pluginPriorityPOList.stream().map(p -> p.getAbilityPluginId()).collect(Collectors.toList());
                            pluginPriorityMapper.deleteEntityByAbilityPluginIds(ids);
                        }
                        pluginPriorityMapper.insertRecords(pluginPriorityPOList);
                    }
                    break;
                // Table names that are not recognised are skipped without failing the sync.
                default:
                    logger.info("全量同步数据，表名{}不存在", tableName);
                    break;
            }
        }
    }
}
