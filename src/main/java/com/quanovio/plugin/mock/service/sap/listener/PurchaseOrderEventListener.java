package com.quanovio.plugin.mock.service.sap.listener;

import com.quanovio.plugin.mock.service.sap.SapJNService;
import com.quanovio.plugin.mock.service.sap.event.PurchaseOrderEvent;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 监听器
 *
 */
@Component
public class PurchaseOrderEventListener {
    @Autowired
    private SapJNService purchaseOrderService;

    /**
     * Runs on another thread (MockAsyncConfig enables async support), after the publisher has
     * answered. The null return is ignored.
     */
    @Async
    @EventListener
    public void handlePurchaseOrderEvent(PurchaseOrderEvent event) {
        Map<String, Object> repBo = event.getRepBo();

        purchaseOrderService.purchaseOrderCode(repBo);
    }
}
