/*
 * Stores uploads in OSS and serves downloads, listings, ACL changes, presigned URLs and deletions
 * by passing the injected OssConfig to the static OssUtil helpers. An upload is read fully into
 * memory, checked against a configurable extension blacklist, given a path by the inherited
 * getFilePath and sent with an optional access setting. The returned path is the key that the
 * other calls take.
 */
package com.quanovio.plugin.file.oss;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.AbstractFileClient;
import com.quanovio.plugin.file.constant.FileType;
import com.quanovio.plugin.file.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

public class OssFileClient extends AbstractFileClient {

    private final OssConfig ossConfig;

    /**
     * Semicolon-separated extension list; the default rejects exe, bat, js, html, dll and jsp.
     */
    @Value("${plugin.file.blackType:exe;bat;js;html;dll;jsp;}")
    private String fileUploadBlackType;

    public OssFileClient(OssConfig ossConfig) {
        this.ossConfig = ossConfig;
    }

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream) {
        // A null accessAuth makes OssUtil skip setting an object ACL.
        return uploadFileByInputStream(uploadFilePath, fileName, inputStream, null);
    }

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream, String accessAuth) {
        // The stream is read completely before any check, so it is consumed even when the upload
        // is then rejected.
        byte[] bytes = FileUtils.input2byte(inputStream);
        String fileExtName = FileUtils.ext(fileName);
        if(!StringUtils.hasText(fileExtName)){
            throw new ZTBusinessException("禁止上传无类型文件，请更换后重新上传");
        }
        // Locale.ROOT keeps lowercasing independent of the server's default locale.
        String lowerExtName = fileExtName.toLowerCase(Locale.ROOT);
        // contains is a substring test on the whole configured string, so with the default list an
        // extension such as "sp" is rejected because it occurs inside "jsp". The six extensions
        // named below pass even if they appear in the list.
        if (fileUploadBlackType.toLowerCase(Locale.ROOT).contains(lowerExtName) &&
                 (!"mp4".equals(lowerExtName))&&
                 (!"json".equals(lowerExtName))&&
                 (!"txt".equals(lowerExtName))&&
                 (!"p12".equals(lowerExtName))&&
                 (!"pfx".equals(lowerExtName))&&
                 (!"cer".equals(lowerExtName))) {
            throw new ZTBusinessException("禁止上传该文件，请更换后重新上传");
        }
        // The path is computed before the upload and returned, so the caller can address the
        // stored object later.
        String filePath = getFilePath(uploadFilePath,fileName);
        //        上传到OSS
        OssUtil.uploadFileToOssByInputStream(fileExtName, filePath, ossConfig, new ByteArrayInputStream(bytes), accessAuth);
        return filePath;
    }



    @Override
    public File downloadToFile(String filePath) {
        return OssUtil.downloadFile(filePath, ossConfig);
    }

    @Override
    public InputStream downLoadToInputStream(String filePath) {
        return OssUtil.downloadByInputStream(filePath, ossConfig);
    }

    @Override
    public List<String> listObjects(String prefix) {
        return OssUtil.listObjects(ossConfig, prefix);
    }

    @Override
    protected FileType getFileType() {
        return FileType.OSS;
    }

    @Override
    public void setObjectAcl(String filePath, String accessAuth) {
        OssUtil.setObjectAcl(filePath, this.ossConfig, accessAuth);
    }

    @Override
    public URL generatePresignedUrl(String filePath, Date expiration) {
        return OssUtil.generatePresignedUrl(filePath, this.ossConfig, expiration);
    }

    @Override
    public void deleteFiles(List<String> filePaths) {
        OssUtil.deleteFiles(filePaths, this.ossConfig);
    }
}
