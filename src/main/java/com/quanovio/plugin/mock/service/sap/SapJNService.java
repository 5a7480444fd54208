package com.quanovio.plugin.mock.service.sap;

import com.quanovio.plugin.mock.api.sap.bo.SapJNRspBo;

import java.util.Map;

/**
 * SAP数据处理相关
 *
 */
public interface SapJNService {
    /**
     * 采购单推送
     * @param sapJNReqBo
     * @return
     */
    SapJNRspBo purchaseOrderInformation(Map sapJNReqBo);

    /**
     * 编码回推接口
     * @param repBo
     * @return
     */
    SapJNRspBo purchaseOrderCode(Map repBo);

    /**
     * 采购单作废
     * @param repBo
     * @return
     */
    SapJNRspBo purchaseOrderNullifies(Map repBo);
}
