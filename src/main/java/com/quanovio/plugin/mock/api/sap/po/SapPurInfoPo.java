/*
 * Stored SAP purchase row: the nine fields in lower case, plus a String uuid and an Integer state.
 * Unlike the Bo classes, it carries no JSON annotations.
 */
package com.quanovio.plugin.mock.api.sap.po;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class SapPurInfoPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;

    private String ebeln;

    private Integer ebelp;

    private String matnr;

    private String txz01;

    private BigDecimal menge;

    private String meins;

    private BigDecimal netpr;

    private String werks;

    private String lifnr;

    private Integer state;
}
