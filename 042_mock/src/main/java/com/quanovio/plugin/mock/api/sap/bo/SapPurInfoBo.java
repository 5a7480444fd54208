package com.quanovio.plugin.mock.api.sap.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class SapPurInfoBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String EBELN;

    private Integer EBELP;

    private String MATNR;

    private String TXZ01;

    private BigDecimal MENGE;

    private String MEINS;

    private BigDecimal NETPR;

    private String WERKS;

    private String LIFNR;
}
