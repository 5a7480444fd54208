/*
 * Answers the two archive checks. checkWeek hands the Elasticsearch storage check straight to
 * EsMonitorConfig.checkEsWeek. checkFileWeek deletes nothing and always returns an error response
 * advising manual deletion.
 */
package com.quanovio.plugin.spool.grab.service.impl;

import com.quanovio.plugin.spool.grab.config.EsMonitorConfig;
import com.quanovio.plugin.spool.grab.service.EsArchiveFileService;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ES归档-文件删除
 */
@Service
public class SpoolLogEsArchiveFileServiceImpl implements EsArchiveFileService {
    private static final Logger log = LoggerFactory.getLogger(SpoolLogEsArchiveFileServiceImpl.class);

    @Autowired
    EsMonitorConfig esMonitorConfig;

    /**
     * 日志平台-检查ES数据库存储
     */
    @Override
    public SpoolRspBo<String> checkWeek() {

        // The result and any exception come unchanged from checkEsWeek.
        return esMonitorConfig.checkEsWeek();
    }

    /**
     * 日志平台-ES存储文件不支持程序删除
     */
    @Override
    public SpoolRspBo<String> checkFileWeek() {

        return SpoolRspBo.error("不支持程序删除，建议手动删除！");
    }
}
