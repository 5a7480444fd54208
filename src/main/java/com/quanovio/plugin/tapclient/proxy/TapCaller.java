/*
 * Sends the request behind an annotated interface method over HTTP and maps the reply to the
 * return type. In the default mode the argument is wrapped in a head-and-body envelope, the
 * reply's response code is checked against the configured success codes, and the body entry named
 * after the service code is converted. In pass-through mode the argument is posted as is and the
 * reply is converted directly. The base URL, app id and secret are looked up per call by the
 * annotation's propKey.
 */
package com.quanovio.plugin.tapclient.proxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.tapclient.annotation.TapMethod;
import com.quanovio.plugin.tapclient.config.TapProperties;
import com.quanovio.plugin.tapclient.dto.UniBss;
import com.quanovio.plugin.tapclient.dto.UniBssBody;
import com.quanovio.plugin.tapclient.dto.UniBssHead;
import com.quanovio.plugin.tapclient.dto.builder.UniBssHeadBuilder;
import com.quanovio.plugin.tapclient.exception.TapCallEx;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

public class TapCaller {
    /**
     * Filled in by field injection, so the caller only works once created as a managed bean.
     */
    @Autowired
    private RestTemplate restTemplate;

    private TapProperties props;

    public TapCaller(TapProperties tapProperties) {
        this.props = tapProperties;
    }

    public TapProperties getProps() {
        return props;
    }

    public void setProps(TapProperties props) {
        this.props = props;
    }

    /**
     * Exactly one argument is accepted; it becomes the payload under the key built from
     * serviceCode.
     */
    private JSONObject callTransInner(TapMethod tapMethod, Object[] args) {
        if (args.length != 1) {
            throw new IllegalArgumentException("请求参数不正确");
        }
        // The timestamp must be set before genTransId and genToken, which both format it.
        UniBssHead head = UniBssHeadBuilder.anUniBssHead().withAppId(getProps().getAppId(tapMethod.propKey()))
                .withTimestamp(new Date())
                .genTransId().genToken(getProps().getAppSecret(tapMethod.propKey())).build();
        UniBss req = new UniBss();
        UniBssBody body = new UniBssBody();
        // For serviceCode "query" the payload key becomes "QUERY_REQ".
        body.setData((tapMethod.serviceCode() + "_REQ").toUpperCase(), args[0]);
        req.setHead(head);
        req.setBody(body);

        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.ACCEPT_ENCODING, "");
        HttpEntity<UniBss> request = new HttpEntity<>(req, headers);
        JSONObject resp = restTemplate.postForObject(
                getProps().getBaseUrl(tapMethod.propKey()) + tapMethod.path(), request, JSONObject.class);
        JSONObject respHead = resp.getJSONObject("UNI_BSS_HEAD");
        String respCode = respHead.getString("RESP_CODE");
        // A failure code becomes a TapCallEx carrying the reply's code and description.
        if (!props.getSuccessCode().contains(respCode)) {
            throw new TapCallEx(respCode, respHead.getString("RESP_DESC"));
        }
        JSONObject uniBssBody = resp.getJSONObject("UNI_BSS_BODY");
        return uniBssBody;
    }

    /**
     * Pass-through mode: no envelope, no signature and no response-code check; the reply is
     * converted straight to rspType.
     */
    private <T> T callTrans(TapMethod tapMethod, Object[] args, Class<T> rspType) {
        if (args.length != 1) {
            throw new IllegalArgumentException("请求参数不正确");
        }
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.ACCEPT_ENCODING, "");
        HttpEntity<Object> request = new HttpEntity<>(args[0], headers);
        return restTemplate.postForObject(
                getProps().getBaseUrl(tapMethod.propKey()) + tapMethod.path(), request, rspType);
    }

    public <T> T call(TapMethod tapMethod, Object[] args, Class<T> rspType) {
        if (tapMethod.isTrans()) {
            return callTrans(tapMethod, args, rspType);
        } else {
            JSONObject uniBssBody = callTransInner(tapMethod, args);
            // The reply entry is looked up as serviceCode plus "_RSP" in upper case, then
            // re-serialized and parsed into rspType.
            JSONObject respBody = uniBssBody.getJSONObject((tapMethod.serviceCode() + "_RSP").toUpperCase());
            return JSONObject.parseObject(respBody.toJSONString(), rspType);
        }
    }

    /**
     * Always uses the envelope path, whatever isTrans says, and expects the reply entry to be a
     * JSON array.
     */
    public <T> List<T> callList(TapMethod tapMethod, Object[] args, Class<T> rspType) {
        JSONObject uniBssBody = callTransInner(tapMethod, args);
        JSONArray respBody = uniBssBody.getJSONArray((tapMethod.serviceCode() + "_RSP").toUpperCase());
        // Passing rspType to the TypeReference fills in T, so each element is converted to that
        // class.
        List<T> ret = JSON.parseObject(respBody.toJSONString(), new TypeReference<List<T>>(rspType) {
        });
        return ret;
    }
}
