/*
 * Declares no fields beyond the serialization id, so instances carry no data.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import lombok.Data;

import java.io.Serializable;

/**
 * 京东联盟商品时效承诺（时效服务）
 */
@Data
public class GetPromiseTipsJdmRspBo implements Serializable {
    private static final long serialVersionUID = 1L;
}
