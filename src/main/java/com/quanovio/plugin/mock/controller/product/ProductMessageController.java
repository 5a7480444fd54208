/*
 * Serves the product-message endpoints under the product/message path. Push and query requests go
 * to ProductMessageService, while deletion is routed to OrderService. Both services are
 * field-injected, and the handlers keep no state between calls.
 */
package com.quanovio.plugin.mock.controller.product;

import com.quanovio.plugin.mock.api.order.bo.fjdm.DeletePushMessageReqBO;
import com.quanovio.plugin.mock.api.product.bo.PushProductMessageReqBo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.order.OrderService;
import com.quanovio.plugin.mock.service.product.ProductMessageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 描述：上架消息 Controller
 *
 * </pre>
 */
@RestController
@RequestMapping("${ability.context}/electricityMock/product/message")
public class ProductMessageController {


    @Autowired
    private ProductMessageService productMessageService;
    /**
     * Used only by deletePushMessage. Its delete request type comes from the order API package,
     * not the product one.
     */
    @Autowired
    private OrderService orderService;

    /**
     * 上架消息推送
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/push")
    public AjaxResult push(@RequestBody PushProductMessageReqBo reqBo) {
        // The same PushProductMessageReqBo type drives both push and query, so one JSON shape
        // serves sending and searching.
        return productMessageService.push(reqBo);
    }

    /**
     * 上架消息查询
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/qryPushMessage")
    public AjaxResult qryPushMessage(@RequestBody PushProductMessageReqBo reqBo) {
        return productMessageService.qryPushMessage(reqBo);
    }

    /**
     * 上架消息删除
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/deletePushMessage")
    public AjaxResult deletePushMessage(@RequestBody DeletePushMessageReqBO reqBo) {
        // Deletion goes through OrderService.delete with a DeletePushMessageReqBO, not through
        // ProductMessageService. Changes to how pushed messages are removed have to be made on the
        // order side.
        return orderService.delete(reqBo);
    }


}
