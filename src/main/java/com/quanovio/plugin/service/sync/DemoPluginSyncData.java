/*
 * Pulls plugin data from the admin service for the demo table. Each entry point posts a SyncDataBO
 * as JSON to one of three admin paths through sentToAdmin. A non-empty reply body goes to
 * syncData2H2, which checks the reply code and walks the returned tables by name. A full sync
 * truncates the demo table before reading its rows, while both increment variants leave existing
 * rows in place.
 */
package com.quanovio.plugin.service.sync;

import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.mapper.TableMapper;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.plugin.PluginSyncData;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.plugin.model.po.DemoPO;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * 示例-插件数据同步
 */
@Service
public class DemoPluginSyncData implements PluginSyncData {

    private static Logger logger = LogManager.getLogger(DemoPluginSyncData.class);
    private static final String TABLE_PLUGIN_DEMO = "demo_table";

    /**
     * These paths are appended to the configured admin base path, and sentToAdmin picks one by its
     * type argument: 0 is full, 1 is increment, and any other value is by ability.
     */
    private static final String ADMIN_SYNC_ALL_PATH_DEMO = "/sync/demo/syncAllData";
    private static final String ADMIN_SYNC_INCREMENT_PATH_DEMO = "/sync/demo/syncIncrementData";
    private static final String ADMIN_SYNC_INCREMENT_PATH_DEMO_BY_ABILITY = "/sync/demo/syncIncrementDataByAbility";

    @Resource
    TableMapper tableMapper;
    @Resource
    SystemParam systemParam;
    @Resource
    RestTemplate restTemplate;

    /**
     * Sends each entry in list order with type 0. An exception stops the loop, is logged with its
     * message only and is rethrown, so later entries are not synced.
     */
    @Override
    public void syncAll(List<SyncDataBO> list) throws Exception {
        logger.info("示例插件同步内存库");
        try {
            for (SyncDataBO syncDataBO : list) {
                String rspJson = sentToAdmin(syncDataBO, 0);
                if (!StringUtils.isEmpty(rspJson)) {
                    //同步到H2
                    syncData2H2(rspJson, 0);
                }

            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Works like syncAll but uses the increment path, and passes type 1 so the table is not
     * truncated.
     */
    @Override
    public void syncIncrement(List<SyncDataBO> list) throws Exception {
        try {
            for (SyncDataBO syncDataBO : list) {
                String rspJson = sentToAdmin(syncDataBO, 1);
                if (!StringUtils.isEmpty(rspJson)) {
                    syncData2H2(rspJson, 1);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Posts a single entry to the by-ability path with type 2, but parses the reply as type 1, so
     * no truncate happens; errors propagate without being logged here.
     */
    @Override
    public void syncIncrementByAbilityId(SyncDataBO syncDataBO) throws Exception {
        String rspJson = sentToAdmin(syncDataBO, 2);
        if (!StringUtils.isEmpty(rspJson)) {
            syncData2H2(rspJson, 1);
        }
    }


    private String sentToAdmin(final SyncDataBO syncDataBO, final int type) throws Exception {

        // 组装入参json
        String json = GsonUtil.toJson(syncDataBO);

        // 发送给云管平台的url
        String adminPath = systemParam.getAdminPath();
        StringBuilder sb = new StringBuilder(adminPath);
        if (type == 0) {
            sb.append(ADMIN_SYNC_ALL_PATH_DEMO);
        } else if (type == 1) {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_DEMO);
        } else {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_DEMO_BY_ABILITY);
        }

        // 组装请求头
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json; charset=UTF-8");
        // 设置请求头
        headers.setContentType(mediaType);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        HttpEntity<String> formEntity = new HttpEntity<>(json, headers);

        return restTemplate.postForEntity(sb.toString(), formEntity, String.class).getBody();
    }

    /**
     * @param jsonStr response
     * @param type all=0 increment=1
     * @throws IOException
     */
    private void syncData2H2(final String jsonStr, final int type) throws IOException {

        // The reply must be a JSON object whose "code" is a string. Only "0" counts as success,
        // and any other or missing code skips the whole reply.
        Map rspObject = JacksonUtil.toMap(jsonStr);
        String code = (String) rspObject.get("code");
        if (!"0".equals(code)) {
            logger.warn("全量同步门户数据失败");
            return;
        }

        // 遍历服务端返回的数据
        Map dataObject = (Map) rspObject.get("data");
        // "data" maps each table name to its list of row objects, and each table is handled on its
        // own.
        Iterator<String> iterator = dataObject.keySet().iterator();
        while (iterator.hasNext()) {
            String tableName = iterator.next();
            List<Map> tableList = (List<Map>) dataObject.get(tableName);
            int size = tableList.size();
            // The rows are serialized back to JSON so that Gson can map them onto DemoPO.
            String tableJson = GsonUtil.toJson(tableList);

            switch (tableName) {
                case TABLE_PLUGIN_DEMO:
                    // 更新处理
                    if (type == 0) {
                        // Only a full sync clears the table first, and it does so even when the
                        // reply sends zero rows for it, which leaves the table empty.
                        tableMapper.trucateTableByName(tableName);
                    }
                    // An empty row list skips both logging and parsing; for example, 3 rows logs a
                    // count of 3.
                    if (!Objects.isNull(tableJson) && size != 0) {
                        logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
                        GsonUtil.fromList(tableJson, DemoPO[].class);
                    }
                    break;
                // Tables other than demo_table are only logged and otherwise ignored.
                default:
                    logger.info("全量同步数据，表名{}不存在", tableName);
            }
        }
    }
}
