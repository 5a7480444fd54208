/*
 * Pulls hparty check plugin data from an admin service over HTTP and writes it into local tables
 * through mappers. Each public entry point posts each SyncDataBO as JSON to an admin endpoint
 * chosen by sync type, then passes any non-blank response body to syncData2H2. A full sync (type
 * 0) truncates each known table before inserting. Incremental syncs instead delete existing rows
 * by the plugin ids found in the response, then insert, so re-sent plugins are replaced rather
 * than duplicated. Responses whose code is not "0" are skipped, and unknown table names are only
 * logged.
 */
package com.quanovio.plugin.service.sync;

import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.mapper.TableMapper;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.plugin.PluginSyncData;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.plugin.mapper.HpartyCheckAppendMapper;
import com.quanovio.plugin.mapper.HpartyCheckTokenMapper;
import com.quanovio.plugin.model.po.HpartyCheckAppendPO;
import com.quanovio.plugin.model.po.HpartyCheckTokenPO;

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
public class HpartyCheckPluginSyncData implements PluginSyncData {

    private static Logger logger = LogManager.getLogger(HpartyCheckPluginSyncData.class);

    //##====== 表名 ======##
    private static final String TABLE_HPARTY_CHECK_TOKEN = "hparty_check_token";
    /**
     * These names are matched exactly against the keys of the response's data map in syncData2H2;
     * any other key falls to the default branch.
     */
    private static final String TABLE_HPARTY_CHECK_APPEND = "hparty_check_append";

    //##====== 路径 ======##
    /**
     * 数据全量同步
     */
    private static final String ADMIN_SYNC_ALL_PATH_CHECK = "/sync/hpartyCheck/syncAllData";

    /**
     * 增量同步
     */
    private static final String ADMIN_SYNC_INCREMENT_PATH_CHECK = "/sync/hpartyCheck/syncIncrementData";

    /**
     * Chosen by sentToAdmin for any type other than 0 or 1; syncIncrementByAbilityId passes 2.
     */
    private static final String ADMIN_SYNC_INCREMENT_PATH_CHECK_BY_ABILITY = "/sync/hpartyCheck/syncIncrementDataByAbility";

    @Resource
    TableMapper tableMapper;

    @Resource
    HpartyCheckAppendMapper hpartyCheckAppendMapper;

    @Resource
    HpartyCheckTokenMapper hpartyCheckTokenMapper;

    @Resource
    SystemParam systemParam;

    @Resource
    RestTemplate restTemplate;

    @Override
    public void syncAll(List<SyncDataBO> syncDataBO) throws Exception {
        // Requests run one after another; the first failure is logged by message and rethrown, so
        // later entries are not sent while tables already written keep their new rows.
        try {
            //##-- 发送请求到admin --##
            for (SyncDataBO dataBO : syncDataBO) {
                String rspJson = sentToAdmin(dataBO, 0);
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
    public void syncIncrement(List<SyncDataBO> syncDataBO) throws Exception {
        try {
            //##-- 发送请求到admin --##
            for (SyncDataBO dataBO : syncDataBO) {
                // Type 1 both selects the incremental endpoint and makes syncData2H2 replace rows
                // per plugin id instead of truncating.
                String rspJson = sentToAdmin(dataBO, 1);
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
        // Type 2 only picks the by-ability endpoint; the response is stored as incremental (type
        // 1), so no table is truncated. Exceptions propagate without being logged here.
        String rspJson = sentToAdmin(syncDataBO, 2);
        if (StringUtils.isNotBlank(rspJson)) {
            syncData2H2(rspJson, 1);
        }
    }

    /**
     * 发送同步请求到admin
     *
     * @param type 0：全量同步，1：增量同步，其他：按能力增量同步
     */
    private String sentToAdmin(SyncDataBO syncDataBO, int type) throws Exception {
        // The whole business object becomes the POST body.
        String json = GsonUtil.toJson(syncDataBO);
        String adminPath = systemParam.getAdminPath();
        String context = systemParam.getContext();
        // The URL is adminPath, then the optional context, then the endpoint, with no separator
        // added. For example, adminPath A, context "/ctx" and type 0 give
        // A/ctx/sync/hpartyCheck/syncAllData.
        StringBuilder sb = new StringBuilder(adminPath);
        if (StringUtils.isNotEmpty(context)) {
            sb.append(context);
        }
        if (type == 0) {
            sb.append(ADMIN_SYNC_ALL_PATH_CHECK);
        } else if (type == 1) {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_CHECK);
        } else {
            sb.append(ADMIN_SYNC_INCREMENT_PATH_CHECK_BY_ABILITY);
        }
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());

        // Only the body is returned; callers skip storing when it is null or blank.
        return restTemplate.postForEntity(sb.toString(), new HttpEntity<>(json, headers), String.class).getBody();
    }

    /**
     * 数据入库到H2
     *
     * @param jsonStr admin返回的json
     * @param type    0：全量同步，1：增量同步
     * @throws IOException
     */
    private void syncData2H2(String jsonStr, int type) throws IOException {
        Map rootMap = JacksonUtil.toMap(jsonStr);
        // The response is read as {"code": ..., "data": {tableName: [row, ...]}}, and code is cast
        // to String.
        String code = (String) rootMap.get("code");
        // 通过判断 code 编号，来区分是否同步成功。
        if (!"0".equals(code)) {
            logger.warn("全量同步门户数据失败");
            return;
        }

        // Each key of data is a table name whose value is a list of row maps.
        Map dataMap = (Map<String, Object>) rootMap.get("data");
        Iterator<Map.Entry<String, Object>> iterator = dataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String tableName = entry.getKey();
            List<Map> tableRows = (List<Map>) dataMap.get(tableName);

            int size = tableRows.size();
            // Rows are turned back into JSON so Gson can rebuild them as typed PO objects below.
            String tableJson = GsonUtil.toJson(tableRows);
            switch (tableName) {
                case TABLE_HPARTY_CHECK_TOKEN:
                    //hparty_check_token表数据处理
                    if (type == 0) {
                        //全量同步的时候，才需要清空表
                        tableMapper.trucateTableByName(tableName);
                    }
                    // Truncation has already happened above this check, so a full sync that
                    // returns an empty row list still leaves the table empty.
                    if (!Objects.isNull(tableJson) && size != 0) {
                        logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
                        //json的反序列化
                        List<HpartyCheckTokenPO> hpartyCheckTokenPOList = GsonUtil
                                .fromList(tableJson, HpartyCheckTokenPO[].class);
                        if (type == 1) {
                            // Every existing row whose plugin id appears in the batch is deleted
                            // before the insert. For example, incoming rows with plugin ids 5, 5
                            // and 7 remove all stored rows for 5 and 7, then insert the three new
                            // rows.
                            List<Long> ids = hpartyCheckTokenPOList.stream().map(p -> p.getPluginId()).collect(Collectors.toList());
                            hpartyCheckTokenMapper.deleteEntityByPluginIds(ids);
                        }
                        hpartyCheckTokenMapper.insertRecords(hpartyCheckTokenPOList);
                    }
                    break;
                case TABLE_HPARTY_CHECK_APPEND:
                    //hparty_check_append表数据处理
                    if (type == 0) {
                        //全量同步的时候，才需要清空表
                        tableMapper.trucateTableByName(tableName);
                    }
                    if (!Objects.isNull(tableJson) && size != 0) {
                        logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
                        //json的反序列化
                        List<HpartyCheckAppendPO> hpartyCheckAppendPOList = GsonUtil
                                .fromList(tableJson, HpartyCheckAppendPO[].class);
                        if (type == 1) {
                            // Same replace-by-plugin-id step as the token table, applied to the
                            // append table.
                            List<Long> ids = hpartyCheckAppendPOList.stream().map(p -> p.getPluginId()).collect(Collectors.toList());
                            hpartyCheckAppendMapper.deleteEntityByPluginIds(ids);
                        }
                        // The append table's bulk insert goes through insertGatewayRecords.
                        hpartyCheckAppendMapper.insertGatewayRecords(hpartyCheckAppendPOList);
                    }
                    break;
                default:
                    // Tables this plugin does not handle are ignored without an error.
                    logger.info("全量同步数据，表名{}不存在", tableName);
                    break;
            }
        }
    }
}
