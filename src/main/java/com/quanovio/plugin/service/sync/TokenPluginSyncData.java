/*
 * Pulls ability_plugin_jwt rows from the admin service and writes them through the mappers. Each
 * entry point posts the SyncDataBO as JSON to an admin URL. The URL is built from adminPath, an
 * optional context and one of three fixed paths chosen by a type code. Any non-blank response body
 * is applied by syncData2H2. A full sync truncates the table before inserting. Incremental and
 * by-ability syncs delete rows with the same ability plugin ids and then insert. Only the
 * ability_plugin_jwt entry of the response data is applied; other table names are logged and
 * skipped.
 */
package com.quanovio.plugin.service.sync;

import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.mapper.TableMapper;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.plugin.PluginSyncData;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.plugin.mapper.AbilityPluginJwtMapper;
import com.quanovio.plugin.model.po.AbilityPluginJwtPO;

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
public class TokenPluginSyncData implements PluginSyncData {
    private static Logger logger = LogManager.getLogger(TokenPluginSyncData.class);
    /**
     * Used both as the switch label for the response's table keys and as the name passed to
     * truncate.
     */
    private static final String TABLE_ABILITY_PLUGIN_JWT = "ability_plugin_jwt";
    /**
     * 在admin中注册的处理请求的全量接口
     */
    private static final String ADMIN_SYNC_ALL_PATH_TOKEN = "/sync/token/syncAllData";

    /**
     * 在admin中注册的处理请求的增量接口
     */
    private static final String ADMIN_SYNC_INCREMENT_PATH_TOKEN = "/sync/token/syncIncrementData";

    /**
     * 在admin中注册的处理请求的根据能力同步数据的接口
     */
    private static final String ADMIN_SYNC_INCREMENT_PATH_TOKEN_BY_ABILITY = "/sync/token/syncIncrementDataByAbility";

    @Resource
    TableMapper tableMapper;
    @Resource
    AbilityPluginJwtMapper abilityPluginJwtMapper;
    @Resource
    SystemParam systemParam;
    @Resource
    RestTemplate restTemplate;

    @Override
    public void syncAll(List<SyncDataBO> list) throws Exception {
        // Elements are sent one by one; if one throws, the loop stops, and rows already applied
        // for earlier elements stay.
        try {
            // 遍历获取token插件待同步的表数据
            for (SyncDataBO syncDataBO : list) {
                // 查询权限集群的响应对象
                String rspJson = sentToAdmin(syncDataBO, 0);
                // A null or blank body is skipped with no log, and the local table is left as it
                // was.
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
            // 遍历获取token插件待同步的表数据
            for (SyncDataBO syncDataBO : list) {
                // 查询权限集群的响应对象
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

    @Override
    public void syncIncrementByAbilityId(SyncDataBO syncDataBO) throws Exception {
        // Type 2 only picks the by-ability URL; the reply is applied in incremental mode (1), so
        // rows are replaced by id, not truncated.
        String rspJson = sentToAdmin(syncDataBO, 2);
        if (StringUtils.isNotBlank(rspJson)) {
            syncData2H2(rspJson, 1);
        }
    }

    private String sentToAdmin(SyncDataBO syncDataBO, int type) {
        // 将方法对象转换为json
        String json = GsonUtil.toJson(syncDataBO);
        // 调用授权集群接口 根据二级路径进行区分
        String adminPath = systemParam.getAdminPath();
        String context = systemParam.getContext();
        StringBuilder sb = new StringBuilder(adminPath);
        // The context goes between adminPath and the sync path only when non-empty, e.g. adminPath
        // + "/ctx" + "/sync/token/syncAllData".
        if (StringUtils.isNotEmpty(context)) {
            sb.append(context);
        }
        // 0 selects full, 1 incremental, and any other value the by-ability path.
        if (type == 0)
            sb.append(ADMIN_SYNC_ALL_PATH_TOKEN);
        else if (type == 1) {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_TOKEN);
        } else {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_TOKEN_BY_ABILITY);
        }
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        // Only the body is returned; an empty body comes back as null, which callers treat as
        // blank.
        return restTemplate.postForEntity(sb.toString(), new HttpEntity<>(json, headers), String.class).getBody();
    }

    // 同步不同表的数据
    @SuppressWarnings("unchecked")
    private void syncData2H2(String jsonStr, int type) throws IOException {
        Map rootMap = JacksonUtil.toMap(jsonStr);
        String code = (String) rootMap.get("code");
        // code must be the string "0"; on any other code nothing is applied, so even a full sync
        // leaves the old table contents in place.
        if (!"0".equals(code)) {
            logger.warn("全量同步门户数据失败");
            return;
        }
        Map dataMap = (Map) rootMap.get("data");
        Iterator<String> iterator = dataMap.keySet().iterator();
        while (iterator.hasNext()) {
            String tableName = iterator.next();
            // Each data value is taken as a list of row maps, written back to JSON with Gson and
            // read into POs.
            List<Map> tableRows = (List<Map>) dataMap.get(tableName);
            int size = tableRows.size();
            String tableJson = GsonUtil.toJson(tableRows);
            switch (tableName) {
                // JWT配置表
            case TABLE_ABILITY_PLUGIN_JWT:
                if (type == 0)
                    tableMapper.trucateTableByName(tableName);
                if (!Objects.isNull(tableJson) && size != 0) {
                    logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
                        List<AbilityPluginJwtPO> abilityPluginJwtPOList = GsonUtil.fromList(tableJson,
                                AbilityPluginJwtPO[].class);
                        if(type == 1) {
                            List<Long> ids = abilityPluginJwtPOList.stream().map(p -> p.getAbilityPluginId()).collect(
                                    Collectors.toList());
                            // Deleting then inserting by id replaces those plugins' rows, e.g. ids
                            // 7 and 9 drop their old rows and get the new ones; other ids stay.
                            abilityPluginJwtMapper.deleteEntityByAbilityPluginIds(ids);
                        }

                    abilityPluginJwtMapper.insertRecords(abilityPluginJwtPOList);
                }
                break;
            default:
                // Keys for other tables are logged and ignored, so adding a table needs a new case
                // here.
                logger.info("全量同步数据，表名{}不存在", tableName);
                break;
            }
        }
    }

}
