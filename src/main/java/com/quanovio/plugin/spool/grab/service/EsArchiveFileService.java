package com.quanovio.plugin.spool.grab.service;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

/**
 * ES-FileBeat导出文件服务-接口
 */
public interface EsArchiveFileService {

    /**
     * 日志平台-检查ES数据库存储
     */
    SpoolRspBo<String> checkWeek();

    /**
     * 日志平台-检查ES存储文件
     */
    SpoolRspBo<String> checkFileWeek();
}
