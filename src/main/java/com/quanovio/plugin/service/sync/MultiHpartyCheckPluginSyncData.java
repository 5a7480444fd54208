/*
 * Pulls token records from an admin service and writes them into the local
 * multi_hparty_check_token table. Each public sync method serializes a SyncDataBO and posts it to
 * one of three admin endpoints, chosen by a type code. A non-blank response body then goes to
 * syncData2H2. A full sync (type 0) truncates the table before inserting. An increment first
 * deletes existing rows by plugin id. The by-ability sync calls its own endpoint but applies the
 * result as an increment.
 */
package com.quanovio.plugin.service.sync;

import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.mapper.TableMapper;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.plugin.PluginSyncData;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.plugin.mapper.MultiHpartyCheckTokenMapper;
import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;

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

@Service
public class MultiHpartyCheckPluginSyncData implements PluginSyncData {
	private static Logger logger = LogManager.getLogger(MultiHpartyCheckPluginSyncData.class);
    /**
     * Only a table with this name is written from a response; any other table name in the data is
     * logged and skipped.
     */
    private static final String TABLE_MULTI_HPARTY_CHECK_TOKEN = "multi_hparty_check_token";

	private static final String ADMIN_SYNC_ALL_PATH_CHECK = "/sync/multiTokenHPC/syncAllData";
	private static final String ADMIN_SYNC_INCREMENT_PATH_CHECK = "/sync/multiTokenHPC/syncIncrementData";
	private static final String ADMIN_SYNC_INCREMENT_PATH_CHECK_BY_ABILITY = "/sync/multiTokenHPC/syncIncrementDataByAbility";

	@Resource
	TableMapper tableMapper;

	@Resource
	MultiHpartyCheckTokenMapper multiHpartyCheckTokenMapper;

	@Resource
	SystemParam 	systemParam;

	@Resource
	RestTemplate restTemplate;

    /**
     * 全量同步数据
     * @param list
     * @throws Exception
     */
    @Override
    public void syncAll(List<SyncDataBO> list) throws Exception {
        try {
            for (SyncDataBO syncDataBO:list) {
                // Type 0 selects the full-sync endpoint; a blank or null body leaves the database
                // untouched for this item.
                String rspJson=sentToAdmin(syncDataBO,0);
                if(StringUtils.isNotBlank(rspJson)){
                    syncData2H2(rspJson,0);
                }
            }
        } catch (Exception e) {
            // The exception is rethrown after logging, so a failure on one item stops the loop and
            // later items in the list are not synced.
            logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * 增量同步授权数据
     * @param list
     * @throws Exception
     */
    @Override
    public void syncIncrement(List<SyncDataBO> list) throws Exception {
        try {
            for (SyncDataBO syncDataBO:list) {
                String rspJson=sentToAdmin(syncDataBO,1);
                if(StringUtils.isNotBlank(rspJson)){
                    syncData2H2(rspJson,1);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
    }

	@Override
	public void syncIncrementByAbilityId(SyncDataBO syncDataBO) throws Exception {
		// Type 2 selects the by-ability endpoint, but the response is applied with type 1, so rows
		// are replaced per plugin id rather than the table being truncated.
		String rspJson=sentToAdmin(syncDataBO,2);
		if(StringUtils.isNotBlank(rspJson)){
			syncData2H2(rspJson,1);
		}
	}

	/**
	 * Builds the URL as adminPath, then context if non-empty, then the endpoint path, and returns
	 * the raw response body.
	 */
	private String sentToAdmin(SyncDataBO syncDataBO, int type) throws Exception {
        String json= GsonUtil.toJson(syncDataBO);
		String adminPath = systemParam.getAdminPath();
		String context = systemParam.getContext();
		StringBuilder sb = new StringBuilder(adminPath);
		if(StringUtils.isNotEmpty(context)){
			sb.append(context);
		}
		// Any type other than 0 or 1 falls to the by-ability path, e.g. type 2.
		if(type==0) {
			sb.append(ADMIN_SYNC_ALL_PATH_CHECK);
		}else if(type==1){
			sb.append(ADMIN_SYNC_INCREMENT_PATH_CHECK);
		}else{
			sb.append(ADMIN_SYNC_INCREMENT_PATH_CHECK_BY_ABILITY);
		}

		//设置header
		HttpHeaders headers = new HttpHeaders();
		MediaType mediaType = MediaType.parseMediaType("application/json; charset=UTF-8");
		headers.setContentType(mediaType);
		headers.add("Accept", MediaType.APPLICATION_JSON.toString());
		//用HttpEntity封装整个请求报文
		HttpEntity<String> requestEntity = new HttpEntity<String>(json, headers);
		ResponseEntity<String> responseEntity = restTemplate.postForEntity(sb.toString(), requestEntity, String.class);
		return responseEntity.getBody();
	}

	/**
	 * 数据插入h2
	 * @param jsonStr
	 * @param type
	 * @throws IOException
	 */
	private void syncData2H2(String jsonStr,int type) throws IOException {
		// The response must hold a string code and a data map from table name to a list of rows;
		// any code other than "0" writes nothing.
		Map rootMap = JacksonUtil.toMap(jsonStr);
		String code = (String) rootMap.get("code");
		if(!"0".equals(code)){
			logger.warn("全量同步门户数据失败");
			return;
		}
		Map dataMap = (Map) rootMap.get("data");
		for (Iterator<Map.Entry<String,Object>> it = dataMap.entrySet().iterator(); it.hasNext();) {


			Map.Entry<String, Object> entry = it.next();
			String tableName = entry.getKey();
			List<Map> tableRows = (List) dataMap.get(tableName);
			int size = tableRows.size();
			String tableJson = GsonUtil.toJson(tableRows);


			if(!tableName.equalsIgnoreCase(TABLE_MULTI_HPARTY_CHECK_TOKEN)) {
				logger.info("全量同步数据，表名{}不存在", tableName);
				continue;
			}
			// Truncation happens before the empty-rows check, so a full sync that returns an empty
			// list for this table still clears it.
			if (type == 0 ) {
				tableMapper.trucateTableByName(tableName);
			}

			if ((Objects.isNull(tableJson)) || (size == 0)) {
				continue;
			}

			logger.info("同步" + tableName + "表成功，共同步" + size + "条数据");
			// Rows are turned back into JSON and parsed as MultiHpartyCheckTokenPO, mapping each
			// row's fields onto the record type.
			List<MultiHpartyCheckTokenPO> multiHpartyCheckTokenPOS = GsonUtil.fromList(tableJson, MultiHpartyCheckTokenPO[].class);

			if (type == 1) { //增量
				// Incoming rows for plugin ids 5 and 7 delete every stored row of those two
				// plugins, so each plugin's rows are fully replaced by the batch.
				List<Long> ids = multiHpartyCheckTokenPOS.stream().map(p -> p.getPluginId()).collect(Collectors.toList());
				multiHpartyCheckTokenMapper.deleteEntityByPluginIds(ids);
			}
			multiHpartyCheckTokenMapper.insertRecords(multiHpartyCheckTokenPOS);

		}
	}

}
