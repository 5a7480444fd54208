/*
 * Resolved address at five levels, from nation down to town, each given as a name String with an
 * id String beside it.
 */
package com.quanovio.plugin.mock.api.product.bo.jdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class GetJDAddressFromAddressRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nation;

    private String nationId;

    private String province;

    private String provinceId;

    private String city;

    private String cityId;

    private String county;

    private String countyId;

    private String town;

    private String townId;
}
