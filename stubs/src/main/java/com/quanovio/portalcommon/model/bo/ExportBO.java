package com.quanovio.portalcommon.model.bo;

import com.alibaba.excel.metadata.Sheet;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * Stand-in for the portal library's export sheet: one Excel sheet and its rows.
 */
@Data
@Builder
public class ExportBO {

    private Sheet sheet;

    private List<List<Object>> rows;
}
