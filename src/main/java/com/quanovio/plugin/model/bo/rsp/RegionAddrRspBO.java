/*
 * Pairs a region code with one address; both are plain strings and stay null until set.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

@Data
public class RegionAddrRspBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String regionCode;
    /** ip[:port] */
    private String address;
}
