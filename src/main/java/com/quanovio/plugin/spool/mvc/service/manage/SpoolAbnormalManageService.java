/*
 * Management contract for abnormal-pool records, with paged search by SpoolAbnormalReqBo and
 * lookup and deletion by String id, singly or as an array.
 */
package com.quanovio.plugin.spool.mvc.service.manage;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.SpoolAbnormalPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolAbnormalReqBo;

/**
 * Paged results come wrapped in SpoolRspPage, and the other calls in SpoolRspBo.
 */
public interface SpoolAbnormalManageService {

    /**
     * 分页查询
     */
    SpoolRspPage<SpoolAbnormalPo> selectPage(SpoolAbnormalReqBo reqBo);

    /**
     * 获取详情
     */
    SpoolRspBo<SpoolAbnormalPo> selectById(String id);

    /**
     * 删除
     */
    SpoolRspBo<String> deleteById(String id);

    /**
     * 批量删除
     */
    SpoolRspBo<String> batchDelete(String[] ids);
}
