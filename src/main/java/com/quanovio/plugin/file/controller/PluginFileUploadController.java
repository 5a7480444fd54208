/*
 * Accepts a multipart POST with one or more files and stores each through the injected FileClient
 * under a single configured directory. It returns the resulting URL and original name for each
 * file. Files are handled one at a time, and the first failure ends the whole request with a
 * business exception.
 */
package com.quanovio.plugin.file.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.FileClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 主动上传文件
 */
@RestController
@RequestMapping("/plugin/file")
public class PluginFileUploadController {
    private static final Logger log = LoggerFactory.getLogger(PluginFileUploadController.class);
    /**
     * Every upload goes into this directory, which falls back to "default/" when the property is
     * absent.
     */
    @Value("${common.fileUploadPath:default/}")
    private String fileUploadPath;
    @Autowired
    private FileClient fileClient;

    @PostMapping("/upload")
    @BusiResponseBody
    public PluginUploadServiceRspBo upload(MultipartFile[] files){
        PluginUploadServiceRspBo rspBo = new PluginUploadServiceRspBo();
        List<PluginUploadServiceRspDataBo> fileList = new ArrayList<>();
        // A null or empty file array returns null rather than raising an error.
        if (files==null||files.length==0){
            log.info("上传文件内容为空！");
            return null;
        }
        // No rollback follows a failure, so files stored before the failing one stay in storage,
        // though their URLs are not returned.
        for (MultipartFile file : files) {
            try {
                PluginUploadServiceRspDataBo rspDataBo = uploadFile(file);
                fileList.add(rspDataBo);
            } catch (Exception e) {
                // Only the exception message is logged, not the stack trace, and the caller gets
                // just the generic message.
                log.error("文件上传失败: {}",e.getMessage());
                throw new ZTBusinessException("文件上传失败");
            }
        }
        rspBo.setFileList(fileList);
        return rspBo;
    }

    /**
     * 上传文件
     * @param file 文件
     * @return 上传响应
     * @throws IOException IO异常
     */
    private PluginUploadServiceRspDataBo uploadFile(MultipartFile file) throws IOException{
        // Declared outside the try so the finally block can close the stream even when the upload
        // throws; a failure to close is logged and not rethrown.
        InputStream inputStream = null;
        try {
            inputStream = file.getInputStream();
            String fileName = file.getOriginalFilename();
            // The client-supplied original filename is passed unchanged as the stored name.
            String path = fileClient.uploadFileByInputStream(fileUploadPath, fileName, inputStream);
            PluginUploadServiceRspDataBo rspDataBo = new PluginUploadServiceRspDataBo();
            rspDataBo.setUrl(path);
            rspDataBo.setName(fileName);
            return rspDataBo;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error("文件上传关闭流失败: {}",e.getMessage());
                }
            }
        }
    }

}
