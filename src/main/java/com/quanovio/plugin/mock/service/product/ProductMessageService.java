/*
 * Declares the mock's product message operations: pushing one message and querying stored ones,
 * both using the same request type.
 */
package com.quanovio.plugin.mock.service.product;

import com.quanovio.plugin.mock.api.product.bo.PushProductMessageReqBo;
import com.quanovio.plugin.mock.constant.AjaxResult;

/**
 * 商品消息的模拟服务
 */
public interface ProductMessageService {

    AjaxResult push(PushProductMessageReqBo reqBo);

    AjaxResult qryPushMessage(PushProductMessageReqBo reqBo);
}
