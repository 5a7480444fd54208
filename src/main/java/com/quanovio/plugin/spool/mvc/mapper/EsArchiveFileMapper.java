/*
 * Declares the MyBatis mapper for EsArchiveFilePo rows, with single lookup and deletion by trace
 * id and queryByCond taking a condition record.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.EsArchiveFilePo;

import java.util.List;

public interface EsArchiveFileMapper {
    EsArchiveFilePo queryByTraceId(String traceId);

    List<EsArchiveFilePo> queryByCond(EsArchiveFilePo condPo);

    int insert(EsArchiveFilePo po);

    int update(EsArchiveFilePo po);

    int deleteByTraceId(String traceId);
}
