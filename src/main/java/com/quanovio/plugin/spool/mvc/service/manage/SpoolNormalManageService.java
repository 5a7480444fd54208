package com.quanovio.plugin.spool.mvc.service.manage;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolNormalReqBo;

import java.util.Date;

/**
 * Normal pool records are addressed by a normalId and recheckingId pair, yet batch delete takes
 * plain ids. Archiving takes a start and end date, and the count call gives the size for the same
 * range.
 */
public interface SpoolNormalManageService {

    /**
     * 分页查询
     */
    SpoolRspPage<SpoolNormalPo> selectPage(SpoolNormalReqBo reqBo);

    /**
     * 获取详情
     */
    SpoolRspBo<SpoolNormalPo> selectById(String normalId, String recheckingId);

    /**
     * 删除
     */
    SpoolRspBo<String> deleteById(String normalId, String recheckingId);

    /**
     * 批量删除
     */
    SpoolRspBo<String> batchDelete(String[] ids);

    /**
     * 统计异常表待归档的数据量
     * */
    SpoolRspBo<Integer> countForExceptionArchive(Date startDate, Date endDate);

    /**
     * 普通消息池异常项归档
     * */
    SpoolRspBo<String> exceptionArchive(Date startDate, Date endDate);
}
