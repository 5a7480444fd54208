/*
 * Copies the route plugin's settings tables from the admin service into the local tables through
 * the mappers. Each public entry point posts a SyncDataBO to an admin path chosen by sentToAdmin.
 * syncData2H2 then parses the JSON reply and dispatches each table's rows by table name. In full
 * mode (type 0), each table that the reply names is truncated and reloaded. In incremental mode
 * (type 1), the rows for the ids in the batch are deleted and then reinserted.
 */
package com.quanovio.plugin.service.sync;

import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.mapper.TableMapper;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.plugin.PluginSyncData;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.plugin.mapper.PluginRouteColumnMapper;
import com.quanovio.plugin.mapper.PluginRouteExtMapper;
import com.quanovio.plugin.mapper.PluginRouteMapper;
import com.quanovio.plugin.model.po.PluginRouteColumnPO;
import com.quanovio.plugin.model.po.PluginRouteExtPO;
import com.quanovio.plugin.model.po.PluginRoutePO;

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
public class RoutePluginSyncData implements PluginSyncData {
    private static Logger logger = LogManager.getLogger(RoutePluginSyncData.class);
    /**
     * These names must equal the keys of the reply's data map; any other key is only logged.
     */
    private static final String TABLE_PLUGIN_ROUTE = "plugin_route";
    private static final String TABLE_PLUGIN_ROUTE_COLUMN = "plugin_route_column";
    private static final String TABLE_PLUGIN_ROUTE_EXT = "plugin_route_ext";

    /**
     * Suffixes appended after the admin path and optional context; sentToAdmin chooses one by
     * type.
     */
    private static final String ADMIN_SYNC_ALL_PATH_ROUTE = "/sync/route/syncAllData";
    private static final String ADMIN_SYNC_INCREMENT_PATH_ROUTE = "/sync/route/syncIncrementData";
    private static final String ADMIN_SYNC_INCREMENT_PATH_ROUTE_BY_ABILITY = "/sync/route/syncIncrementDataByAbility";

    @Resource
    TableMapper tableMapper;
    @Resource
    private PluginRouteMapper pluginRouteMapper;
    @Resource
    private PluginRouteColumnMapper pluginRouteColumnMapper;
    @Resource
    private PluginRouteExtMapper pluginRouteExtMapper;

    @Resource
    SystemParam systemParam;
    @Resource
    RestTemplate restTemplate;


    @Override
    public void syncAll(List<SyncDataBO> list) throws Exception {
        try {
            // One request is sent per item. A blank reply is skipped, and the first exception
            // stops the loop after logging, leaving later items unsent.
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

    @Override
    public void syncIncrement(List<SyncDataBO> list) throws Exception {
        try {
            for (SyncDataBO syncDataBO : list) {
                // Each item goes to the incremental path, and its reply is applied as type 1, so
                // no table is truncated.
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
     * 增量同步数据（基于ability）
     *
     * @param syncDataBO 数据对象
     */
    @Override
    public void syncIncrementByAbilityId(SyncDataBO syncDataBO) throws Exception {
        // The request uses the by-ability path (type 2), but the reply is stored as type 1, so
        // rows are replaced by key and not truncated.
        String rspJson = sentToAdmin(syncDataBO, 2);
        if (StringUtils.isNotBlank(rspJson)) {
            syncData2H2(rspJson, 1);
        }
    }

    /**
     * 向管理端发送同步请求（0 全量，1 增量，其他 按能力增量）
     *
     * @param params 请求参数
     */
    private String sentToAdmin(SyncDataBO params, int type) throws Exception {
        // The body is the SyncDataBO as JSON. The URL is the admin path, then the context if it is
        // not empty, then one suffix: for example, context /admin with type 0 ends in
        // /admin/sync/route/syncAllData.
        String json = GsonUtil.toJson(params);
        String adminPath = systemParam.getAdminPath();
        String context = systemParam.getContext();
        StringBuilder sb = new StringBuilder(adminPath);
        if (StringUtils.isNotEmpty(context)) {
            sb.append(context);
        }
        // Any type other than 0 or 1 falls to the by-ability path.
        if (type == 0) {
            sb.append(ADMIN_SYNC_ALL_PATH_ROUTE);
        } else if (type == 1) {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_ROUTE);
        } else {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_ROUTE_BY_ABILITY);
        }

        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        // With RestTemplate's default error handler, a 4xx or 5xx reply raises an exception. An
        // empty body comes back as null, which the callers' blank check skips.
        return this.restTemplate.postForEntity(sb.toString(), new
                HttpEntity<>(json, headers), String.class).getBody();
    }

    private void syncData2H2(String jsonStr, int type) throws IOException {
        // The reply must carry a String code of "0"; any other code logs a warning and leaves all
        // tables untouched.
        Map rootMap = JacksonUtil.toMap(jsonStr);

        String code = (String) rootMap.get("code");
        if (!"0".equals(code)) {
            logger.warn("全量同步门户数据失败");
            return;
        }
        // The data map goes from table name to a list of row maps, which are converted back to
        // JSON and read as the matching type.
        Map dataMap = (Map) rootMap.get("data");
        for (Iterator iterator = dataMap.keySet().iterator(); iterator.hasNext(); ) {
            String tableName = (String) iterator.next();
            List<Map> tableRows = (List<Map>) dataMap.get(tableName);
            int size = tableRows.size();
            String tableJson = GsonUtil.toJson(tableRows);
            switch (tableName) {
                case TABLE_PLUGIN_ROUTE:
                    if (type == 0) {
                        // In full mode the table is truncated before the size check, so a table
                        // listed with no rows is left empty.
                        tableMapper.trucateTableByName(tableName);
                    }
                    if (!Objects.isNull(tableJson) && size != 0) {
                        logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
                        List<PluginRoutePO> pluginRoutePOList = GsonUtil.fromList(tableJson, PluginRoutePO[].class);
                        if (type == 1) {
                            // Incremental mode deletes every row whose pluginId appears in the
                            // batch and then inserts the batch, so a plugin's old rows missing
                            // from the reply are dropped.
                            List<Long> ids = pluginRoutePOList.stream().map(p -> p.getPluginId()).collect(Collectors.toList());
                            pluginRouteMapper.deleteEntityByPluginIds(ids);
                        }
                        pluginRouteMapper.insertRecords(pluginRoutePOList);
                    }
                    break;
                case TABLE_PLUGIN_ROUTE_COLUMN:
                    if (type == 0) {
                        tableMapper.trucateTableByName(tableName);
                    }
                    if (!Objects.isNull(tableJson) && size != 0) {
                        logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
                        List<PluginRouteColumnPO> pluginRouteColumnPOList = GsonUtil.fromList(tableJson, PluginRouteColumnPO[].class);
                        if (type == 1) {
                            // The column and extension tables are replaced by abilityPluginId
                            // instead of pluginId.
                            List<Long> ids = pluginRouteColumnPOList.stream().map(p -> p.getAbilityPluginId()).collect(Collectors.toList());
                            pluginRouteColumnMapper.deleteEntityByAbilityPluginIds(ids);
                        }
                        pluginRouteColumnMapper.insertRecords(pluginRouteColumnPOList);
                    }
                    break;
                case TABLE_PLUGIN_ROUTE_EXT:
                    if (type == 0) {
                        tableMapper.trucateTableByName(tableName);
                    }
                    if (!Objects.isNull(tableJson) && size != 0) {
                        logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
                        List<PluginRouteExtPO> pluginRouteExtPOList = GsonUtil.fromList(tableJson, PluginRouteExtPO[].class);
                        if (type == 1) {
                            List<Long> ids = pluginRouteExtPOList.stream().map(p -> p.getAbilityPluginId()).collect(Collectors.toList());
                            pluginRouteExtMapper.deleteEntityByAbilityPluginIds(ids);
                        }
                        pluginRouteExtMapper.insertRecords(pluginRouteExtPOList);
                    }
                    break;
                // Unknown table names are logged and skipped, even during an incremental sync.
                default:
                    logger.info("全量同步数据，表名{}不存在", tableName);
            }
        }
    }
}
