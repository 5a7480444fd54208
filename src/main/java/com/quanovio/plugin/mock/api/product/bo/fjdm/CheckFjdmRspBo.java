/*
 * SKU id and name, with saleState as a primitive int that reads 0 when never set.
 */
package com.quanovio.plugin.mock.api.product.bo.fjdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class CheckFjdmRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String skuId;

    private String name;

    private int saleState;
}
