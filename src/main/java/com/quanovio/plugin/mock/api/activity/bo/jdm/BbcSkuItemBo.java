/*
 * Serializable pairing of a sku string with an Integer operation type code.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class BbcSkuItemBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sku;

    private Integer operType;
}
