/*
 * One answer row per ware: its Long id and count, plus two lists of Long codes, customerExpect and
 * pickupWareType.
 */
package com.quanovio.plugin.mock.api.order.bo.jdm;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
public class GetGoodsAttributesRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long wareId;

    private Long wareNum;

    private List<Long> customerExpect;

    private List<Long> pickupWareType;
}
