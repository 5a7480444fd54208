/*
 * Pulls IP whitelist plugin extension rows from an admin service and writes them into the local
 * database. syncAll and syncIncrement post each SyncDataBO as JSON to an admin endpoint chosen by
 * a type flag, 0 for full and 1 for increment. They then pass any non-blank response body to
 * syncData2H2 with the same flag. That method checks the response code and handles only the
 * ability_plugin_ext_ip table. A full sync truncates that table before inserting, while an
 * increment first deletes rows with the incoming plugin ids; other table names are only logged.
 */
package com.quanovio.plugin.service.sync;

import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.mapper.TableMapper;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.plugin.PluginSyncData;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.plugin.mapper.WebAbilityPluginExtIpMapper;
import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;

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
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * @report:ip 白名单插件->同步采集
 */
@Service
public class IpPluginSyncData implements PluginSyncData {

    private static Logger logger = LogManager.getLogger(IpPluginSyncData.class);

    /**
     * Only this key of the response's data map is written to the database; any other key is logged
     * and skipped.
     */
    private static final String TABLE_ABILITY_PLUGIN_EXT_IP = "ability_plugin_ext_ip";

    /**
     * Appended after the admin base path and optional context; type 0 selects this path, any other
     * type selects the increment path.
     */
    private static final String ADMIN_SYNC_ALL_PATH_IP = "/sync/ip/syncAllData";
    private static final String ADMIN_SYNC_INCREMENT_PATH_IP = "/sync/ip/syncIncrementData";

    @Resource
    TableMapper tableMapper;
    @Resource(name = "webAbilityPluginExtIpMapper")
    WebAbilityPluginExtIpMapper abilityPluginExtIpMapper;

    @Resource
    private SystemParam systemParam;
    @Resource
    RestTemplate restTemplate;

    @Override
    public void syncAll(List<SyncDataBO> list) throws Exception {
        // Items are processed in list order; the first failure is logged and rethrown, so later
        // items get no request.
        try {
            for (SyncDataBO syncDataBO : list) {
                //1.发送请求到admin
                String rspJson = sentToAdmin(syncDataBO, 0);
                //2.同步数据到db
                if (StringUtils.isNotBlank(rspJson)) {
                    // Type 0 makes syncData2H2 truncate the table before inserting the returned
                    // rows.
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
                //1.发送请求到admin
                String rspJson = sentToAdmin(syncDataBO, 1);
                //2.同步数据到db
                if (StringUtils.isNotBlank(rspJson)) {
                    // Type 1 replaces rows by plugin id instead of truncating the table.
                    syncData2H2(rspJson, 1);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * 白名单插件没有扩展信息，只记录日志
     */
    @Override
    public void syncIncrementByAbilityId(SyncDataBO syncDataBO) {
        logger.info("白名单没有扩展信息");
    }

    /**
     * 发送请求
     */
    private String sentToAdmin(SyncDataBO syncDataBO, int type) throws Exception {
        // The whole BO is serialized with Gson and sent as the request body.
        String json = GsonUtil.toJson(syncDataBO);
        String adminPath = systemParam.getAdminPath();
        String context = systemParam.getContext();

        // The URL is built as admin path, then context if it is non-empty, then the endpoint; for
        // example base A with context /ctx and type 0 gives A/ctx/sync/ip/syncAllData.
        StringBuilder sb = new StringBuilder(adminPath);
        if (StringUtils.isNotEmpty(context)) {
            sb.append(context);
        }

        if (type == 0) {
            sb.append(ADMIN_SYNC_ALL_PATH_IP);
        } else {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_IP);
        }

        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        ResponseEntity<String> responseEntity = restTemplate.postForEntity(sb.toString(), new HttpEntity(json, headers), String.class);
        // A null or blank body is skipped by both callers.
        return responseEntity.getBody();
    }

    /**
     * 根据返回的json同步db数据
     *
     * @throws IOException
     */
    private void syncData2H2(String jsonStr, int type) throws IOException {
        // The body must be a JSON object with a string "code" and a "data" object mapping table
        // names to lists of row objects.
        Map rootMap = JacksonUtil.toMap(jsonStr);
        String code = (String) rootMap.get("code");
        // Any code other than the string "0", including a missing code, ends handling of this
        // response with only a warning.
        if (!"0".equals(code)) {
            logger.warn("全量同步门户数据失败");
            return;
        }
        Map dataMap = (Map) rootMap.get("data");
        for (Iterator<Map.Entry<String, Object>> it = dataMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            String tableName = entry.getKey();
            List<Map> tableRows = (List) dataMap.get(tableName);
            int size = tableRows.size();

            // Rows are turned back into JSON so Gson can bind them to AbilityPluginExtIpPO.
            String tableJson = GsonUtil.toJson(tableRows);
            switch (tableName) {
                case TABLE_ABILITY_PLUGIN_EXT_IP:

                    // Truncation runs before the empty check, so a full sync that returns zero
                    // rows still empties the table.
                    if (type == 0) {
                        //全量同步,清空h2表
                        tableMapper.trucateTableByName(tableName);
                    }

                    if (Objects.isNull(tableJson) || size == 0) {
                        break;
                    }
                    logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
                    List<AbilityPluginExtIpPO> abilityPluginExtIpPOList = GsonUtil.fromList(tableJson, AbilityPluginExtIpPO[].class);

                    // An increment deletes every stored row whose plugin id appears in the batch,
                    // then inserts the batch; for example, incoming rows with plugin ids 5, 5 and
                    // 7 remove all rows for 5 and 7, then insert three rows.
                    if (type == 1) {
                        //先删除旧的数据
                        List<Long> ids = abilityPluginExtIpPOList.stream().map(p -> p.getPluginId()).collect(Collectors.toList());
                        abilityPluginExtIpMapper.deleteEntityByPluginIds(ids);
                    }

                    // Both modes insert the whole list in one batch call.
                    abilityPluginExtIpMapper.insertRecords(abilityPluginExtIpPOList);
                    break;
                default:
                    // Unknown table names are logged and their rows are ignored.
                    logger.info("全量同步数据，表名{}不存在", tableName);
            }
        }
    }
}
