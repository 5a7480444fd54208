/*
 * Mutable data holder for nine fields. Lombok generates accessors, equals, hashCode, toString and
 * both constructors.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SpoolExcPo {
    private String excId;
    private String msgHsn;
    private String msgType;
    private String excOrigin;
    private String excType;
    private String excDesc;
    private String msgId;
    /**
     * Lombok's equals and hashCode compare this array by content.
     */
    private byte[] excCtx;
    private Date createdTime;
}
