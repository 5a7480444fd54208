/*
 * Response form of an SAP purchase row: the nine shared fields plus two status fields. Jackson
 * sees only fields, so the upper-case names reach JSON unchanged, while fastjson reads the
 * @JSONField names. A renamed field must have its annotation updated too, or the two libraries
 * will write different keys.
 */
package com.quanovio.plugin.mock.api.sap.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import lombok.Data;

/**
 * SAP row: Jackson and fastjson name each field as written (MATNR, not mATNR)
 */
@Data
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
public class SapPurInfoRspBo implements Serializable {

    private static final long serialVersionUID = 1L;

    @JSONField(name = "EBELN")
    private String EBELN;

    @JSONField(name = "EBELP")
    private Integer EBELP;

    @JSONField(name = "MATNR")
    private String MATNR;

    @JSONField(name = "TXZ01")
    private String TXZ01;

    @JSONField(name = "MENGE")
    private BigDecimal MENGE;

    @JSONField(name = "MEINS")
    private String MEINS;

    @JSONField(name = "NETPR")
    private BigDecimal NETPR;

    @JSONField(name = "WERKS")
    private String WERKS;

    @JSONField(name = "LIFNR")
    private String LIFNR;

    /**
     * SYNSTATUS and SYNRESULT are what this response adds to the shared fields, and both are kept
     * as Strings.
     */
    @JSONField(name = "SYNSTATUS")
    private String SYNSTATUS;

    @JSONField(name = "SYNRESULT")
    private String SYNRESULT;
}
