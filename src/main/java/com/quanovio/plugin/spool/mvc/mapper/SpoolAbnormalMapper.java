/*
 * Declares the MyBatis statements for SpoolAbnormalPo rows keyed by a String abnormalId: single
 * and batch writes, lookups by key, and list queries by example object or by page. Each int result
 * is the affected-row count that MyBatis reports for the mapped statement.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.SpoolAbnormalPo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolAbnormalMapper {
    int deleteByPrimaryKey(String abnormalId);

    int insert(SpoolAbnormalPo record);

    int insertOrUpdate(SpoolAbnormalPo record);

    int insertOrUpdateSelective(SpoolAbnormalPo record);

    int insertSelective(SpoolAbnormalPo record);

    SpoolAbnormalPo selectByPrimaryKey(String abnormalId);

    int updateByPrimaryKeySelective(SpoolAbnormalPo record);

    int updateByPrimaryKey(SpoolAbnormalPo record);

    int updateBatch(List<SpoolAbnormalPo> list);

    int updateBatchSelective(List<SpoolAbnormalPo> list);

    int batchInsert(@Param("list") List<SpoolAbnormalPo> list);

    int updateByAbnormalIdSelective(SpoolAbnormalPo spoolAbnormalPo);

    List<SpoolAbnormalPo> selectByAllPage(@Param("pageNo")Integer pageNo, @Param("pageSize")Integer pageSize);

    List<SpoolAbnormalPo> selectByAll(SpoolAbnormalPo spoolAbnormalPo);

    /**
     * Both the example object and the paging values are named, so the SQL reads the filter fields
     * through the reqPo prefix rather than directly as selectByAll does.
     */
    List<SpoolAbnormalPo> qryByAllPage(@Param("reqPo")SpoolAbnormalPo reqPo, @Param("pageNo")Integer pageNo,
                                    @Param("pageSize")Integer pageSize);

}
