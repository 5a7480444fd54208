/*
 * City row with a code and name, linked to its province by provinceCode.
 */
package com.quanovio.plugin.mock.api.product.po;

import java.io.Serializable;
import lombok.Data;

@Data
public class AddrCityPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String name;

    private String provinceCode;
}
