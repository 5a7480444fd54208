/*
 * Mocks two SAP purchase-order calls, placing and cancelling an order. Each hands the raw request
 * body to SapJNService and returns its SapJNRspBo directly, not wrapped in AjaxResult.
 */
package com.quanovio.plugin.mock.controller.sap;

import com.quanovio.plugin.mock.api.sap.bo.SapJNRspBo;
import com.quanovio.plugin.mock.service.sap.SapJNService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 描述：sap Controller
 *
 * </pre>
 */
@RestController
@RequestMapping("${ability.context}/electricityMock/sap")
public class SapJNController {

    @Autowired
    private SapJNService sapJNService;

    /**
     * sap 下单
     */
    @PostMapping("/sendSapOrder")
    public SapJNRspBo purchaseOrderInformation(@RequestBody Map repBo) {
        // The body is bound to a raw Map, so nothing is typed or checked here. Jackson turns
        // nested JSON objects into maps and arrays into lists, and the service must read the keys
        // by name.
        return sapJNService.purchaseOrderInformation(repBo);
    }

    /**
     * sap 撤单
     */
    @PostMapping("/cancelSapOrder")
    public SapJNRspBo purchaseOrderNullifies(@RequestBody Map repBo) {
        // Uses the same untyped Map binding as order placement. The SapJNRspBo is serialized as
        // the top-level JSON response.
        return sapJNService.purchaseOrderNullifies(repBo);
    }


}
