/*
 * A SKU row reduced to two Strings: its id and its name.
 */
package com.quanovio.plugin.mock.api.product.bo;

import java.io.Serializable;
import lombok.Data;

@Data
public class QryNoPoolSkuRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String skuId;

    private String name;
}
