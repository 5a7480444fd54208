/*
 * Exposes POST endpoints under /esArchiveFile, and each one runs a single job synchronously on
 * either the archive file service or the spool monitor. Every handler takes the SpoolRspBo the job
 * returns and converts it into a SpoolFormatRspBo by writing it to JSON and parsing it back. The
 * controller keeps no state of its own besides the two injected services.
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
 * Endpoints for manually triggering the archive and spool cleanup jobs.
 **/
@RequestMapping(value = "/esArchiveFile")
@RestController
public class EsArchiveFileController {
    @Autowired
    private EsArchiveFileService esArchiveFileService;
    @Autowired
    private SpoolMonitor spoolMonitor;

    @PostMapping(value = "/checkWeek")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> checkWeek() {
        SpoolRspBo<String> spoolRspBo = esArchiveFileService.checkWeek();
        // The fastjson round trip copies each property whose JSON name matches from SpoolRspBo
        // into SpoolFormatRspBo. The anonymous TypeReference subclass keeps the String type
        // argument, which a plain class literal would lose to erasure.
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }

    /**
     * Runs the archive file check and marks the result as manually triggered.
     */
    @PostMapping(value = "/checkFileWeek")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> checkFileWeek() {
        SpoolRspBo<String> spoolRspBo = esArchiveFileService.checkFileWeek();
        // Puts a fixed text marker in front of the service's result before the conversion,
        // changing the returned object in place, so only this endpoint's response carries the
        // marker.
        spoolRspBo.setResult("\u624b\u52a8" + spoolRspBo.getResult());
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }

    @PostMapping(value = "/checkSpoolWeek")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> checkSpoolWeek() {
        SpoolRspBo<String> spoolRspBo = spoolMonitor.checkSpoolWeek();
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }

    /**
     * The mapped path differs from the Java method name, so callers must use the path.
     */
    @PostMapping(value = "/spoolExceptionDataArchive")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> spoolNormalToExceptionDataArchive() {
        SpoolRspBo<String> spoolRspBo = spoolMonitor.spoolNormalToExceptionDataArchive();
        return JSON.parseObject(JSON.toJSONString(spoolRspBo), new TypeReference<SpoolFormatRspBo<String>>() {
        });
    }
}
