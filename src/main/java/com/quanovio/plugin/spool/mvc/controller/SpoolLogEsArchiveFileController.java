/*
 * Lets archiving and cleanup jobs be started on demand through POST endpoints under
 * /spool/esArchiveFile. The two weekly file checks go to the ES archive file service, while the
 * weekly spool check and the exception-data archive go to the spool monitor. Every endpoint takes
 * no input and returns the service reply converted by a fastjson round trip into the web response
 * type.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.grab.service.EsArchiveFileService;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.clean.SpoolMonitor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 日志生成es历史文件
 */
@RequestMapping("${ability.context}/spool/esArchiveFile")
@RestController
public class SpoolLogEsArchiveFileController {

    @Autowired
    private EsArchiveFileService esArchiveFileService;

    @Autowired
    private SpoolMonitor spoolMonitor;

    @PostMapping("/checkWeek")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> checkWeek() {

        SpoolRspBo<String> rspBo = esArchiveFileService.checkWeek();

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }


    /**
     * 手动触发，结果前加“手动”标识
     */
    @PostMapping("/checkFileWeek")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> checkFileWeek() {

        SpoolRspBo<String> rspBo = esArchiveFileService.checkFileWeek();
        // The prefix is added before conversion, so it survives into the response; a null result
        // becomes the literal text 手动null.
        rspBo.setResult("手动"+rspBo.getResult());

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }


    @PostMapping("/checkSpoolWeek")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> checkSpoolWeek() {

        // This check runs on the spool monitor, not the archive file service, although it sits
        // under the same base path.
        SpoolRspBo<String> rspBo = spoolMonitor.checkSpoolWeek();

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

    /**
     * 异常日志归档
     */
    @PostMapping("/spoolExceptionDataArchive")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> spoolNormalToExceptionDataArchive() {

        // The Java method name differs from the mapped path, so clients call
        // /spoolExceptionDataArchive.
        SpoolRspBo<String> rspBo = spoolMonitor.spoolNormalToExceptionDataArchive();

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

}
