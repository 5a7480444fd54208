/*
 * Pool row holding a String pageNum, the hsn and a name.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;
import lombok.Data;

@Data
public class ProductPoolPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pageNum;

    private String hsn;

    private String name;
}
