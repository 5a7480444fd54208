/*
 * Records product change notifications as push-message rows and reads them back. push turns a
 * request into one PushMessage whose result is a small JSON of sku and state. qryPushMessage
 * filters stored rows by hsn and type.
 */
package com.quanovio.plugin.mock.service.product.impl;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;
import com.quanovio.plugin.mock.api.product.bo.PushProductMessageReqBo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.dao.MockPushMessageMapper;
import com.quanovio.plugin.mock.service.product.ProductMessageService;
import org.springframework.stereotype.Service;

import javax.annotation.Resource;
import java.util.Date;
import java.util.List;

/**
 * 商品消息: product changes (2 price, 4 up/down, 6 pool add/delete) are queued as push messages of the sku's hsn
 */
@Service
public class ProductMessageServiceImpl implements ProductMessageService {

    @Resource
    private MockPushMessageMapper mockPushMessageMapper;

    @Override
    public AjaxResult push(PushProductMessageReqBo reqBo) {
        // Type is the only field checked, so a request with no sku or hsn is still stored.
        if (reqBo.getType() == null) {
            return AjaxResult.error("没有该消息推送类型");
        }
        JSONObject result = new JSONObject();
        result.put("skuId", reqBo.getSku());
        if (reqBo.getUpOrDown() != null) {
            result.put("state", reqBo.getUpOrDown());
        }
        // This runs after upOrDown, so when both are set the stored state is addOrDelete's.
        // page_num appears only in this case.
        if (reqBo.getAddOrDelete() != null) {
            result.put("state", reqBo.getAddOrDelete());
            result.put("page_num", reqBo.getPageNum());
        }
        // The description is the hsn's message, then "-商品消息-", then the type. For example, an hsn
        // whose message is X with type 2 gives "X-商品消息-2".
        PushMessage pushMessage = new PushMessage().setType(reqBo.getType()).setHsn(reqBo.getHsn()).setTime(new Date())
                .setTypeDescription(HsnEnum.getMessageByCode(reqBo.getHsn()) + "-商品消息-" + reqBo.getType())
                .setPushResult(result.toJSONString());
        mockPushMessageMapper.insert(pushMessage);
        return AjaxResult.success(pushMessage);
    }

    @Override
    public AjaxResult qryPushMessage(PushProductMessageReqBo reqBo) {
        PushMessage query = new PushMessage().setHsn(reqBo.getHsn()).setType(reqBo.getType());
        List<PushMessage> pushMessages = mockPushMessageMapper.queryAllByLimit(query);
        return AjaxResult.success(pushMessages);
    }
}
