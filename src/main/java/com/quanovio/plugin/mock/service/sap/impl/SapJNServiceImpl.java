/*
 * Mock handling of three JSON-map purchase-order calls shaped like SAP messages, where requests
 * carry rows under Tables.Header beside a PUUID and a MessageHeader. The push call stores the
 * incoming rows with newly generated identifiers and state 0, echoes them back marked "S", and
 * publishes a PurchaseOrderEvent. That event's payload holds exactly the flat Rows, PUUID and
 * MessageHeader keys that purchaseOrderCode reads; it rewraps them and POSTs JSON to the
 * configured push URL. The nullify call marks stored matches as state 1 and echoes every row. The
 * class-level transaction rolls back on any RuntimeException that escapes a method.
 */
package com.quanovio.plugin.mock.service.sap.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mock.api.sap.bo.SapHeader;
import com.quanovio.plugin.mock.api.sap.bo.SapJNRspBo;
import com.quanovio.plugin.mock.api.sap.bo.SapPurInfoReqBo;
import com.quanovio.plugin.mock.api.sap.bo.SapPurInfoRspBo;
import com.quanovio.plugin.mock.api.sap.po.SapPurInfoPo;
import com.quanovio.plugin.mock.constant.StringUtils;
import com.quanovio.plugin.mock.dao.MockSapPurInfoMapper;
import com.quanovio.plugin.mock.service.sap.SapJNService;
import com.quanovio.plugin.mock.service.sap.event.PurchaseOrderEvent;
import com.quanovio.plugin.mock.util.HttpUtil;
import com.quanovio.plugin.mock.util.JUtil;
import com.quanovio.plugin.mock.util.OrderNoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * SAP数据处理相关
 *
 */
@Service
@Transactional(rollbackFor = RuntimeException.class)
public class SapJNServiceImpl implements SapJNService {
    private static final Logger log = LoggerFactory.getLogger(SapJNServiceImpl.class);
    @Autowired
    private MockSapPurInfoMapper mockSapPurInfoMapper;
    @Autowired
    private ApplicationEventPublisher eventPublisher;

    /**
     * The default URL applies when the property is unset; if the resolved value is empty,
     * purchaseOrderCode logs an error and returns without posting.
     */
    @Value("${sap.push.http:http://push-service.example:8080/OSN/api/backSapOrder/v1}")
    private String pushPath;
    /**
     * 采购单推送
     *
     * @param sapJNReqBo
     * @return
     */
    @Override
    public SapJNRspBo purchaseOrderInformation(Map sapJNReqBo) {
        // Serialising Tables and parsing it back turns whatever object the request holds there
        // into a plain Map that can be read by key.
        Map tables = JSONObject.parseObject(JSONObject.toJSONString(sapJNReqBo.get("Tables")), Map.class);
        SapHeader header = JUtil.js(tables.get("Header"), SapHeader.class);
        List<SapPurInfoPo> sapPurInfoPoList = JUtil.jsl(header.getRows(), SapPurInfoPo.class);
        // Every row gets a fresh uuid, ebeln and ebelp, whatever the request supplied;
        // Integer.valueOf throws NumberFormatException if the generated code is not numeric.
        sapPurInfoPoList.forEach(item -> {
            item.setUuid(OrderNoUtils.getNo());
            item.setEbeln(OrderNoUtils.getInvoiceCode(1));
            item.setEbelp(Integer.valueOf(OrderNoUtils.getInvoiceCode(1)));
            item.setState(0);
        });
        // Inserting before the response is built lets the echoed rows carry the generated keys; a
        // RuntimeException here rolls back the whole call.
        mockSapPurInfoMapper.batchInsert(sapPurInfoPoList);
        List<SapPurInfoRspBo> sapPurInfoRspBos = JUtil.jsl(sapPurInfoPoList, SapPurInfoRspBo.class);
        sapPurInfoRspBos.forEach(item -> {
            item.setSYNSTATUS("S");
            item.setSYNRESULT("成功");
        });
        // The response mirrors the request nesting: Returns.Tables.Header holds Rows and PUUID.
        Map<String, Object> result = new HashMap<>();
        result.put("Rows", sapPurInfoRspBos);
        result.put("PUUID", header.getPUUID());
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("Header", result);
        SapJNRspBo rspBo = new SapJNRspBo();
        rspBo.setReturns(new SapJNRspBo.Returns());
        rspBo.getReturns().setTables(rsp);
        rspBo.getReturns().setRESULT("S成功");
        rspBo.setMessageHeader(sapJNReqBo.get("MessageHeader"));

        // The payload passed to the event is rebuilt from the response rows, so the push carries
        // the generated identifiers; the listener is @Async, so this method returns without
        // waiting for it.
        List<SapPurInfoReqBo> reqBoList = JUtil.jsl(sapPurInfoRspBos, SapPurInfoReqBo.class);
        Map<String,Object> reqMap = new HashMap<>();
        reqMap.put("Rows",reqBoList);
        reqMap.put("MessageHeader", sapJNReqBo.get("MessageHeader"));
        reqMap.put("PUUID", header.getPUUID());
        // 发布事件
        eventPublisher.publishEvent(new PurchaseOrderEvent(this, reqMap));

        return rspBo;
    }

    /**
     * Always returns null. It wraps the flat Rows, PUUID and MessageHeader back into a
     * Tables.Header envelope, sets KZWI1 to "100" on each row and POSTs the JSON.
     */
    @Override
    public SapJNRspBo purchaseOrderCode(Map repBo) {
        List<SapPurInfoReqBo> sapPurInfoPoList = JUtil.jsl(repBo.get("Rows"), SapPurInfoReqBo.class);
        sapPurInfoPoList.forEach(item -> {
            item.setKZWI1("100");
        });
        Map<String, Object> result = new HashMap<>();
        result.put("Rows", sapPurInfoPoList);
        result.put("PUUID", repBo.get("PUUID"));
        Map<String, Object> header = new HashMap<>();
        header.put("Header", result);
        Map<String, Object> req = new HashMap<>();
        req.put("Tables", header);
        req.put("MessageHeader", repBo.get("MessageHeader"));

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json;charset=UTF-8");

        String path = pushPath;
        // An empty address ends the call before any request is sent.
        if (StringUtils.isEmpty(path)){
            log.error("推送地址为空");
            return null;
        }
        log.info("推送地址：{}", path);
        try {
            String value  = JSON.toJSONString(req);
            // A status other than 200 throws inside the callback, but the catch below logs it and
            // swallows it, so neither the caller nor the transaction sees the failure.
            HttpUtil.doPostJson(path, value, (status , map) ->{
                if (status.intValue() != HttpStatus.OK.value()) {
                    throw new ZTBusinessException("推送失败");
                }
                return map;
            }, headerMap);
        }catch (Exception e){
            log.error("推送失败",e);
        }

        return null;
    }

    /**
     * Each incoming row is matched against stored rows by selectByAllOne; a match is set to state
     * 1, updated, and its stored uuid is copied onto the echoed row.
     */
    @Override
    public SapJNRspBo purchaseOrderNullifies(Map repBo) {
        Map tables = JSONObject.parseObject(JSONObject.toJSONString(repBo.get("Tables")), Map.class);
        SapHeader header = JUtil.js(tables.get("Header"), SapHeader.class);
        List<SapPurInfoPo> sapPurInfoPoList = JUtil.jsl(header.getRows(), SapPurInfoPo.class);

        sapPurInfoPoList.forEach(item -> {
            SapPurInfoPo purInfoPo = mockSapPurInfoMapper.selectByAllOne(item);
            if (purInfoPo != null){
                purInfoPo.setState(1);
                mockSapPurInfoMapper.updateByPrimaryKey(purInfoPo);
                item.setUuid(purInfoPo.getUuid());
            }
        });
        // Unmatched rows are still reported with status "S" and keep whatever uuid the request
        // gave them.
        List<SapPurInfoRspBo> sapPurInfoRspBos = JUtil.jsl(sapPurInfoPoList, SapPurInfoRspBo.class);
        sapPurInfoRspBos.forEach(item -> {
            item.setSYNSTATUS("S");
            item.setSYNRESULT("成功");
        });
        Map<String, Object> result = new HashMap<>();
        result.put("Rows", sapPurInfoRspBos);
        result.put("PUUID", header.getPUUID());
        Map<String, Object> rsp = new HashMap<>();
        rsp.put("Header", result);
        SapJNRspBo rspBo = new SapJNRspBo();
        rspBo.setReturns(new SapJNRspBo.Returns());
        rspBo.getReturns().setTables(rsp);
        rspBo.getReturns().setRESULT("S成功");
        rspBo.setMessageHeader(repBo.get("MessageHeader"));

        return rspBo;
    }

}
