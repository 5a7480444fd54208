/*
 * Posts the token request as form fields. The prepared body is turned into a string map, logged,
 * and sent to tokenPath with the header map. A 200 response goes with its status, body and headers
 * to dealRspBodyEnhanced. Any other status or handling failure becomes a RuntimeException.
 */
package com.quanovio.plugin.task.refresh.impl.method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.po.PluginContainHpartyCheckPO;
import com.quanovio.plugin.model.vo.TokenRefreshLogVo;
import com.quanovio.plugin.task.refresh.RefreshDealRspBodyService;
import com.quanovio.plugin.task.refresh.RefreshService;
import com.quanovio.plugin.util.HpartyCheckHttpUtil;
import com.quanovio.portalcommon.util.GsonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean name is spelled POST_FROM, so callProtocol must carry that exact value. POST_FORM would
 * match no bean and fall back to POST_JSON.
 */
@Service("POST_FROM")
public class PostFormRefreshServiceImpl implements RefreshService {

  private static final Logger log = LoggerFactory.getLogger(PostFormRefreshServiceImpl.class);

  @Autowired
  private RefreshDealRspBodyService refreshDealRspBodyService;

  @Override
  public void doLogic(JSONObject jsonObject, Map<String, String> headerMap,
      PluginContainHpartyCheckPO pluginContainHpartyCheckPo, ContainHpartyCheckTokenPO containTokenPo,
      TokenRefreshLogVo tokenRefreshLogVo) throws Exception {

    // fastjson reads each field back as a String so that the map can be sent as form values.
    Map<String, String> paramsMap = JSON.parseObject(jsonObject.toJSONString(),
        new TypeReference<Map<String, String>>() {
        });
    tokenRefreshLogVo.setCallProtocol("doPostForm");
    // The trimmed tokenPath is both the logged URL and the one posted to.
    tokenRefreshLogVo.setUrl(pluginContainHpartyCheckPo.getTokenPath().trim());
    tokenRefreshLogVo.setReqBody(GsonUtil.toJson(paramsMap));
    HpartyCheckHttpUtil.doPostWithHeaders(pluginContainHpartyCheckPo.getTokenPath().trim(), (responseData) -> {
      if (responseData.getStatusCode() != 200) {
        throw new RuntimeException("调用失败！" + "HttpStatus=" + responseData.getStatusCode());
      } else {
        try {
          refreshDealRspBodyService.dealRspBodyEnhanced(responseData.getStatusCode(),
              responseData.getBody(), responseData.getHeaders(), pluginContainHpartyCheckPo, containTokenPo,
              tokenRefreshLogVo);
          return responseData.getStatusCode();
        } catch (Exception e) {
          // Only the message of the handling error survives in the rethrown exception.
          throw new RuntimeException("返回报文处理失败！" + e.getMessage());
        }
      }
    }, paramsMap, headerMap);
  }
}
