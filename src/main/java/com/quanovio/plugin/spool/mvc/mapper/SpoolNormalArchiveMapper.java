/*
 * Declares MyBatis statements for SpoolNormalArchivePo rows keyed by a String id, including a
 * delete by creation time and a list query by example. Extending BaseMapper<SpoolNormalArchivePo>
 * lets it be handed to code typed against that interface.
 */
package com.quanovio.plugin.spool.mvc.mapper;

import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalArchivePo;
import com.quanovio.plugin.spool.mvc.service.clean.BaseMapper;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SpoolNormalArchiveMapper extends BaseMapper<SpoolNormalArchivePo> {
    int deleteByPrimaryKey(String id);

    /**
     * createdTime is the only named value the SQL sees; the int result counts the rows removed and
     * is zero when none qualify.
     */
    int deleteByCreatedTime(@Param("createdTime") Date createdTime);

    int insert(SpoolNormalArchivePo record);

    int insertOrUpdate(SpoolNormalArchivePo record);

    int insertOrUpdateSelective(SpoolNormalArchivePo record);

    int insertSelective(SpoolNormalArchivePo record);

    SpoolNormalArchivePo selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(SpoolNormalArchivePo record);

    int updateByPrimaryKey(SpoolNormalArchivePo record);

    int updateBatch(List<SpoolNormalArchivePo> list);

    int updateBatchSelective(List<SpoolNormalArchivePo> list);

    int batchInsert(@Param("list") List<SpoolNormalArchivePo> list);

    List<SpoolNormalArchivePo> selectByAll(SpoolNormalArchivePo record);
}
