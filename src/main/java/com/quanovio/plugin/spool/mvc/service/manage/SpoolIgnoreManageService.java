/*
 * Management contract for ignore-pool records keyed by a String id: paged search by
 * SpoolIgnoreReqBo, detail lookup, and single or batch deletion.
 */
package com.quanovio.plugin.spool.mvc.service.manage;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolIgnoreReqBo;

/**
 * Paged queries return SpoolRspPage; the rest return SpoolRspBo, with deletions reporting a
 * String.
 */
public interface SpoolIgnoreManageService {

    /**
     * 分页查询
     */
    SpoolRspPage<SpoolIgnorePo> selectPage(SpoolIgnoreReqBo reqBo);

    /**
     * 获取详情
     */
    SpoolRspBo<SpoolIgnorePo> selectById(String id);

    /**
     * 删除
     */
    SpoolRspBo<String> deleteById(String id);

    /**
     * 批量删除
     */
    SpoolRspBo<String> batchDelete(String[] ids);
}
