/*
 * Carries a PUUID string plus a list of SapPurInfoBo rows.
 */
package com.quanovio.plugin.mock.api.sap.bo;

import java.util.List;

import lombok.Data;

@Data
public class SapHeader {
    public String PUUID;
    public List<SapPurInfoBo> Rows;
}
