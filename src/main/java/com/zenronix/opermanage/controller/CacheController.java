/*
 * Serves code-list and configuration lookups under /opermanage/application and writes each
 * non-null lookup result into the shared CacheClient under a key built from the request
 * parameters. It also exposes generic service and DAO calls, which InvokeReflectService routes
 * using the request parameters. Request maps and results pass through
 * BaseTool.underlineToCamelhump around those calls. Two further endpoints return the configured
 * workflow server address and a counter read from the cache.
 */
package com.zenronix.opermanage.controller;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.cache.CacheClient;
import com.zenronix.opermanage.common.Constants;
import com.zenronix.opermanage.entity.ResponseBO;
import com.zenronix.opermanage.entity.bo.CodeListBO;
import com.zenronix.opermanage.entity.bo.CodeListOtherBO;
import com.zenronix.opermanage.service.CodeListOtherService;
import com.zenronix.opermanage.service.CodeListService;
import com.zenronix.opermanage.service.InvokeReflectService;
import com.zenronix.opermanage.tools.BaseTool;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/opermanage/application")
public class CacheController {
	static final Logger logger = LoggerFactory.getLogger(CacheController.class);

	@Autowired
	private CodeListService codeListService;
	@Autowired
	private InvokeReflectService invokeReflectService;

	@Resource
	CacheClient cacheClient;

	@Autowired
	private CodeListOtherService codeListOtherService;

	/**
	 * Both this field and osworkflowUrl read osworkflow.web.server; getOsworkflowUrl returns the
	 * latter.
	 */
	@Value("${osworkflow.web.server}")
	private String osworkflowWebServer;

	@Value("${osworkflow.web.server}")
	private String osworkflowUrl;

	@RequestMapping("/queryListByTypeCode")
	@BusiResponseBody
	public ResponseBO queryListByTypeCode(String typeCode) throws Exception {
		ResponseBO response = new ResponseBO();
		
		// 查询条件
		CodeListBO codeListBO = new CodeListBO();
		codeListBO.setTypeCode(typeCode);
		List<CodeListBO> listData = codeListService.queryListByCondition(codeListBO);

		if(listData != null) {
			// The key is codeList_ plus the type code, so STATUS gives codeList_STATUS. A null
			// typeCode concatenates as codeList_null. A null result is not cached but is still
			// returned.
			cacheClient.set("codeList_"+typeCode, listData);	
		}
		response.setCode("0");
		response.setData(listData);
		return response;
	}

	@RequestMapping("/queryListOtherConfig")
	@BusiResponseBody
	public ResponseBO queryListOtherConfig(String tableName,String tableArgs) throws Exception {
		ResponseBO response = new ResponseBO();

		if (tableName != null && !tableName.isEmpty()) {
			// 查询条件
			CodeListOtherBO codeListOtherBO = new CodeListOtherBO();
			codeListOtherBO.setTableName(tableName);
			// The value company is treated like an absent argument, so the query runs on tableName
			// alone.
			if (tableArgs != null && !tableArgs.isEmpty() && !tableArgs.equals("company")) {
				codeListOtherBO.setTableArgs(tableArgs);
			}
			List<CodeListOtherBO> listData = codeListOtherService.queryListByCondition(codeListOtherBO);

			if(listData != null) {
				// The key follows the filter actually applied. tableName tsm_company with
				// tableArgs company is cached as codeConfig_tsm_company, while tableArgs A1 gives
				// codeConfig_tsm_company_A1.
				if (codeListOtherBO.getTableArgs() == null) {
					cacheClient.set("codeConfig_" + tableName, listData);
				} else {
					cacheClient.set("codeConfig_" + tableName + "_" + tableArgs, listData);
				}
			}
			response.setCode("0");

			// For tsm_company, each row's codeId is used as tableArgs for a second query on the
			// same table, and rows whose query returns null get tableArgs -1. The loop reuses
			// codeListOtherBO, which the caching step has already finished with.
			if (listData != null && tableName.equals("tsm_company") && !"company".equals(tableArgs)) {
				for (int i = 0; i < listData.size(); i++) {
					codeListOtherBO.setTableArgs(listData.get(i).getCodeId());
					List<CodeListOtherBO> listCheck = codeListOtherService.queryListByCondition(codeListOtherBO);
					if (listCheck == null ) {
						listData.get(i).setTableArgs("-1");
					}
				}
			}
			response.setData(listData);
		} else {
			// A null or empty tableName queries and caches nothing.
			response.setCode("-1");
			response.setMessage("tableName is empty!!");
		}
		return response;
	}

	/**
	 * 创建方法：查询所有的code_list记录。
	 **/
	@RequestMapping("/queryAll")
	@BusiResponseBody
	public ResponseBO queryAll() throws Exception {
		List<CodeListBO> listData = codeListService.queryAll();

		ResponseBO response = new ResponseBO();
		response.setCode("0");
		response.setData(listData);
		return response;
	}

	/**
	 * invoke传入value条件。
	 **/
	@RequestMapping("/invokeReflectServiceMethod")
	@BusiResponseBody
	public Map invokeReflectServiceMethod(@RequestParam Map reqBO) throws Exception {
		// service调用
		BaseTool.underlineToCamelhump(reqBO);
		// The return value of underlineToCamelhump is ignored, so any effect on the request map
		// and the result comes through the objects passed in.
		Object rspBO = invokeReflectService.invokeReflectServiceMethod(reqBO);

		BaseTool.underlineToCamelhump(rspBO);
		JSONObject response = new JSONObject();
		response.put("code", "0");
		response.put("message", "操作成功");
		response.put("data", rspBO);
		return response;
	}
	/**
	 * 执行调用通用Dao并传入参数。
	 **/
	@RequestMapping("/executeInvokeReflectDaoMethod")
	@BusiResponseBody
	public Map executeInvokeReflectDaoMethod(@RequestParam Map reqBO) throws Exception {
		// dao调用
		BaseTool.underlineToCamelhump(reqBO);
		Object rspBO = invokeReflectService.executeInvokeReflectDaoMethod(reqBO);

		BaseTool.underlineToCamelhump(rspBO);
		JSONObject response = new JSONObject();
		response.put("code", "0");
		response.put("message", "操作成功");
		response.put("data", rspBO);
		return response;
	}
	/**
	 * 执行调用通用Dao并传入参数，分页数据。
	 **/
	@RequestMapping("/executeInvokeReflectDaoMethodPage")
	@BusiResponseBody
	public Map executeInvokeReflectDaoMethodPage(int pageNo, int pageSize, @RequestParam Map reqBO) throws Exception {
		// dao分页调用
		BaseTool.underlineToCamelhump(reqBO);
		Object rspBO = invokeReflectService.executeInvokeReflectDaoMethodPage(pageNo, pageSize, reqBO);

		// The paged result is cast to JSONObject, and only its rows entry is converted, with
		// numbers turned into strings. A result of any other type throws ClassCastException.
		BaseTool.underlineToCamelhump(((JSONObject)rspBO).get("rows"));
		BaseTool.parseNumberToString(((JSONObject)rspBO).get("rows"));
		JSONObject response = new JSONObject();
		response.put("code", "0");
		response.put("message", "操作成功");
		response.put("data", rspBO);
		return response;
	}
	@RequestMapping("/getOsworkflowUrl")
	@BusiResponseBody
	public ResponseBO getOsworkflowUrl() throws Exception {
		ResponseBO response = new ResponseBO();
		response.setCode("0");
		response.setData(osworkflowUrl);
		return response;
	}

	@RequestMapping("/getAllOnlineThreadCount")
	@BusiResponseBody
	public ResponseBO getAllOnlineThreadCount() throws Exception {
		ResponseBO response = new ResponseBO();
		response.setCode("0");
		// Returns whatever the cache holds under Constants.ALL_ONLINE_PROCESS_COUNT, which this
		// controller never writes.
		response.setData(cacheClient.get(Constants.ALL_ONLINE_PROCESS_COUNT));
		return response;
	}
}
