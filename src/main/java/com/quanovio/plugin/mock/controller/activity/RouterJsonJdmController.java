/*
 * Emulates a single router-style endpoint: a form POST names an operation in its method parameter
 * and carries that operation's arguments as a JSON string in 360buy_param_json. The handler parses
 * the JSON and pulls out the one DTO key each operation expects. BeanMapper maps that value onto
 * the operation's Bo, and the matching ActivityService method is called. The service's AjaxResult
 * is then nested two levels deep by encapsulation and returned as a JSON string, so the caller
 * receives a reply keyed by the operation name. The injected service is the only field.
 */
package com.quanovio.plugin.mock.controller.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.activity.bo.jdm.AddOrUpdateActivityJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddOrUpdateAssetJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddSkusJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddUsersJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchDeleteSkusJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchDeleteUsersJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchQueryAssetJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.ChangeSkuGroupJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.SetActivityProductGroupJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.updateActivityStateJdSdkRepBo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.activity.ActivityService;
import com.quanovio.plugin.mock.util.ControllerUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 京东模拟接口定义
 */
@RestController
@RequestMapping(value = "${ability.context}/electricityMock")
public class RouterJsonJdmController {

    /**
     * This is the same service that ActivityJdmController calls, so both entry points reach one
     * implementation of each operation.
     */
    @Autowired
    private ActivityService activityService;

    @PostMapping(value = "/routerjson",consumes = "application/x-www-form-urlencoded")
    public String handleRouterJsonPostRequest(HttpServletRequest request) {
        // 将 HttpServletRequest 中的所有参数转换为 Map
        Map<String, String> map = ControllerUtil.servletMapConvert(request.getParameterMap());
        // This value selects the switch branch; if the parameter is absent, map.get gives null,
        // and switching on a null String throws NullPointerException before any branch runs.
        String method = map.get("method");

        // 获取 "360buy_param_json" 参数
        String requestBody = map.get("360buy_param_json");

        // 解析请求体
        JSONObject reqJson = JSON.parseObject(requestBody);

        // 根据请求方法分发到相应的处理方法
        switch (method) {
            case "jingdong.bbcAddOrUpdateActivity":
                Object activityExecuteDTO = getData(reqJson,"activityExecuteDTO");
                // For example, method jingdong.bbcAddOrUpdateActivity with 360buy_param_json
                // {"activityExecuteDTO":{...}} returns
                // {"jingdong.bbcAddOrUpdateActivity_response":{"returnType":<result>}}; the three
                // bbc activity operations use the returnType key, and every later branch,
                // including the default, uses openRpcResult.
                return encapsulation("jingdong.bbcAddOrUpdateActivity_response","returnType",
                        activityService.addOrUpdateActivity(BeanMapper.map(activityExecuteDTO, AddOrUpdateActivityJdSdkRepBo.class)));
            case "jingdong.bbcChangeActivityState":
                Object activityStateUpdateDTO = getData(reqJson,"activityStateUpdateDTO");
                return encapsulation("jingdong.bbcChangeActivityState_response","returnType",
                        activityService.changeActivityState(BeanMapper.map(activityStateUpdateDTO, updateActivityStateJdSdkRepBo.class)));
            case "jingdong.bbcSetProductGroupRelation":
                Object activityProductGroupExcuteDTO = getData(reqJson,"activityProductGroupExcuteDTO");
                return encapsulation("jingdong.bbcSetProductGroupRelation_response","returnType",
                        activityService.setProductGroupRelation(BeanMapper.map(activityProductGroupExcuteDTO, SetActivityProductGroupJdSdkRepBo.class)));
            case "jingdong.batchAddUsers":
                Object batchAddOrUpdateUserDTO = getData(reqJson,"batchAddOrUpdateUserDTO");
                return encapsulation("jingdong.batchAddUsers_response","openRpcResult",
                        activityService.batchAddUsers(BeanMapper.map(batchAddOrUpdateUserDTO, BatchAddUsersJdSdkReqBo.class)));
            case "jingdong.batchDeleteUsers":
                Object batchDeleteUserDTO = getData(reqJson,"batchDeleteUserDTO");
                return encapsulation("jingdong.batchDeleteUsers_response","openRpcResult",
                        activityService.batchDeleteUsers(BeanMapper.map(batchDeleteUserDTO, BatchDeleteUsersJdSdkReqBo.class)));
            case "jingdong.batchAddOrUpdateAsset":
                Object batchAddOrUpdateAssetDTO = getData(reqJson,"batchAddOrUpdateAssetDTO");
                return encapsulation("jingdong.batchAddOrUpdateAsset_response","openRpcResult",
                        activityService.batchAddOrUpdateAsset(BeanMapper.map(batchAddOrUpdateAssetDTO, BatchAddOrUpdateAssetJdSdkRepBo.class)));
            case "jingdong.batchQueryAsset":
                Object assetBatchQueryDTO = getData(reqJson,"assetBatchQueryDTO");
                return encapsulation("jingdong.batchQueryAsset_response","openRpcResult",
                        activityService.batchQueryAsset(BeanMapper.map(assetBatchQueryDTO, BatchQueryAssetJdSdkRepBo.class)));
            case "jingdong.bbc.skuGroup.info.addOrUpdate":
                Object skuGroupExecuteDTO = getData(reqJson,"skuGroupExecuteDTO");
                return encapsulation("jingdong.bbc.skuGroup.info.addOrUpdate_response","openRpcResult",
                        activityService.changeSkuGroup(BeanMapper.map(skuGroupExecuteDTO, ChangeSkuGroupJdSdkRepBo.class)));
            case "jingdong.bbc.skuGroup.sku.batchAdd":
                Object skuGroupBatchAddSkuDTO = getData(reqJson,"skuGroupBatchAddSkuDTO");
                return encapsulation("jingdong.bbc.skuGroup.sku.batchAdd_response","openRpcResult",
                        activityService.batchAddSkus(BeanMapper.map(skuGroupBatchAddSkuDTO, BatchAddSkusJdSdkRepBo.class)));
            case "jingdong.bbc.skuGroup.sku.batchDelete":
                Object skuGroupBatchDelSkuDTO = getData(reqJson,"skuGroupBatchDelSkuDTO");
                return encapsulation("jingdong.bbc.skuGroup.sku.batchDelete_response","openRpcResult",
                        activityService.batchDeleteSkus(BeanMapper.map(skuGroupBatchDelSkuDTO, BatchDeleteSkusJdSdkRepBo.class)));
            case "jingdong.bbc.activity.info.getDockingConfig":
                Object reqDTO = getData(reqJson,"reqDTO");
                return encapsulation("jingdong.bbc.activity.info.getDockingConfig_response","openRpcResult",
                        activityService.getActivityConfig(BeanMapper.map(reqDTO, updateActivityStateJdSdkRepBo.class)));
            default:
                // An unrecognised operation is not rejected: the reply is keyed by the raw method
                // value, without the _response suffix, and carries a success AjaxResult with a
                // fixed message.
                return encapsulation(method,"openRpcResult",AjaxResult.success("没有改请求参数"));
        }
    }

    /**
     * Returns the raw value under key, which may be a nested JSONObject, an array, a scalar, or
     * null when the key is absent; only an exception thrown by the lookup itself, such as when
     * reqJson is null, becomes a ZTBusinessException naming the key.
     */
    private Object getData(JSONObject reqJson , String key) {
        try {
            return reqJson.get(key);
        } catch (Exception e) {
            throw new ZTBusinessException("入参报文错误提取：" + key + "失败");
        }
    }

    /**
     * Builds {response: {openRpc: data}} and serialises it with fastjson; for example,
     * ("jingdong.batchQueryAsset_response", "openRpcResult", r) yields
     * {"jingdong.batchQueryAsset_response":{"openRpcResult":r}}.
     */
    private String encapsulation( String response , String openRpc,Object data) {
        Map<String, Object> relust = new HashMap<>();
        relust.put(openRpc,data);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(response,relust);
        return jsonObject.toString();
    }
}
