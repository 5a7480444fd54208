/*
 * Maps EsArchiveFilePo rows keyed by traceId: an insert, an update, a delete and a single-row
 * lookup by traceId, plus a list query filtered by an example object.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.EsArchiveFilePo;

import java.util.List;

public interface SpoolEsArchiveFileMapper {
    EsArchiveFilePo queryByTraceId(String traceId);

    List<EsArchiveFilePo> queryByCond(EsArchiveFilePo po);

    int insert(EsArchiveFilePo po);

    int update(EsArchiveFilePo po);

    int deleteByTraceId(String traceId);
}
