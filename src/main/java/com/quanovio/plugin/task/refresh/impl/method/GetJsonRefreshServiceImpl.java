/*
 * Sends a token refresh as a GET request. Each field of the prepared body becomes a query
 * parameter on tokenPath, and the built URL is logged. A 200 response goes to dealRspBodyEnhanced
 * with its status, body and headers. Any other status, or a failure while handling the body, is
 * thrown as a RuntimeException for ContainTokenRefreshServiceImpl to catch.
 */
package com.quanovio.plugin.task.refresh.impl.method;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;
import com.quanovio.plugin.task.refresh.RefreshDealRspBodyService;
import com.quanovio.plugin.task.refresh.RefreshService;
import com.quanovio.plugin.util.HpartyCheckHttpUtil;
import com.quanovio.portalcommon.util.GsonUtil;

import java.util.Map;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean name is the callProtocol value that RefreshStrategy maps to this sender.
 */
@Service("GET_JSON")
public class GetJsonRefreshServiceImpl implements RefreshService {


  private final static Logger log = LoggerFactory.getLogger(GetJsonRefreshServiceImpl.class);

  @Autowired
  private RefreshDealRspBodyService refreshDealRspBodyService;

  @Override
  public void doLogic(JSONObject jsonObject, Map<String, String> headerMap,
      PluginContainHpartyCheckPO pluginContainHpartyCheckPo, ContainHpartyCheckTokenPO containTokenPo,
      TokenRefreshLogVo tokenRefreshLogVo) throws Exception {

    URIBuilder uriBuilder = new URIBuilder(pluginContainHpartyCheckPo.getTokenPath().trim());
    // 参数放入
    for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
      // setParameter replaces a parameter of the same name already in tokenPath rather than adding
      // a second one. A field whose value is null throws NullPointerException here.
      uriBuilder.setParameter(entry.getKey(), entry.getValue().toString());
    }

    tokenRefreshLogVo.setCallProtocol("doGetJson");
    // The URL is built again for the request from the same builder, so the logged URL and the
    // called URL match.
    tokenRefreshLogVo.setUrl(uriBuilder.build().toString());
    tokenRefreshLogVo.setReqBody(GsonUtil.toJson(jsonObject));

    HpartyCheckHttpUtil
        .doGetWithHeaders(uriBuilder.build().toString(), (responseData) -> {
          if (responseData.getStatusCode() != 200) {
            throw new RuntimeException("调用失败！" + "HttpStatus=" + responseData.getStatusCode());
          } else {
            try {
              refreshDealRspBodyService.dealRspBodyEnhanced(responseData.getStatusCode(),
                  responseData.getBody(), responseData.getHeaders(), pluginContainHpartyCheckPo,
                  containTokenPo, tokenRefreshLogVo);
              return responseData.getStatusCode();
            } catch (Exception e) {
              // Only the message of the handling error is kept in the new exception.
              throw new RuntimeException("返回报文处理失败！" + e.getMessage());
            }
          }
        }, null, headerMap);
  }
}
