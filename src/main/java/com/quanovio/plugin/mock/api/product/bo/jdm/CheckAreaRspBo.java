/*
 * success is a primitive boolean that defaults to false, while resultCode and addressId stay null
 * until set.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class CheckAreaRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private Integer resultCode;

    private Integer addressId;
}
