/*
 * Stores and fetches files in an OBS bucket through the OBS Java SDK, opening a new ObsClient from
 * ObsConfig for each call and closing it afterwards. An upload reads the whole input into memory,
 * applies the same extension blocklist rule as the MinIO client, and writes the object with either
 * a per-call ACL or the configured default. It then turns the returned object URL into a bare
 * object key. Downloads either copy the object into a uniquely named temp file or hand back its
 * content stream, and their errors are logged and rethrown as RuntimeException. Setting an ACL and
 * generating presigned URLs are not supported.
 */
package com.quanovio.plugin.file.obs;

import com.obs.services.ObsClient;
import com.obs.services.model.AccessControlList;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.AbstractFileClient;
import com.quanovio.plugin.file.constant.FileType;
import com.quanovio.plugin.file.constant.ObsFileAccessAuthEnum;
import com.quanovio.plugin.file.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

public class ObsFileClient extends AbstractFileClient {

    private static final Logger log = LoggerFactory.getLogger(ObsFileClient.class);

    // 禁止上传文件的后缀名(多个之间分号隔开,例:exe;bat;js;html;dll;jsp)
    @Value("${plugin.file.blackType:exe;bat;js;html;dll;jsp;zip;rar}")
    private String fileUploadBlackType;

    /**
     * Every operation reads this. The no-argument constructor leaves it null, so those operations
     * need an instance built with the config constructor.
     */
    private ObsConfig obsConfig;

    public ObsFileClient() {
    }

    public ObsFileClient(ObsConfig obsConfig) {
        this.obsConfig = obsConfig;
    }

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream) {
        return uploadFileByInputStream(uploadFilePath, fileName, inputStream, null);
    }

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream, String accessAuth) {
        // A non-blank per-call code overrides the configured default ACL when setAcl is called
        // below. Otherwise the default applies, and it may itself be null.
        AccessControlList obsAccessAuth = null;
        if (StringUtils.hasText(accessAuth)){
            obsAccessAuth = ObsFileAccessAuthEnum.getAccessControlByCode(accessAuth);
        }
        AccessControlList obsAccessAuthByConfig = obsConfig.getObsAccessAuth();
        // The whole stream is buffered in memory before validation, so upload size is limited by
        // heap. A null buffer ends the upload with a null result.
        byte[] bytes = FileUtils.input2byte(inputStream);
        if (null==bytes){
            return null;
        }
        String fileExtName = FileUtils.ext(fileName);
        if (!StringUtils.hasText(fileExtName)){
            throw new ZTBusinessException("\u7981\u6b62\u4e0a\u4f20\u65e0\u7c7b\u578b\u6587\u4ef6\uff0c\u8bf7\u66f4\u6362\u540e\u91cd\u65b0\u4e0a\u4f20");
        }
        fileExtName = fileExtName.toLowerCase(Locale.ROOT);
        // Refused when the lowercased extension occurs anywhere in the blocklist string, unless it
        // is mp4, json, txt, p12, pfx or cer.
        if (fileUploadBlackType.contains(fileExtName) &&
                !"mp4".equals(fileExtName) &&
                !"json".equals(fileExtName) &&
                !"txt".equals(fileExtName) &&
                !"p12".equals(fileExtName) &&
                !"pfx".equals(fileExtName) &&
                !"cer".equals(fileExtName)) {
            throw new ZTBusinessException("\u7981\u6b62\u4e0a\u4f20\u8be5\u6587\u4ef6\uff0c\u8bf7\u66f4\u6362\u540e\u91cd\u65b0\u4e0a\u4f20");
        }
        String filePath = getFilePath(uploadFilePath,fileName);
        // The finally below closes the client whatever putObject does. A close failure is only
        // printed, so an upload that succeeded still returns its key.
        ObsClient obsClient = new ObsClient(obsConfig.getAk(), obsConfig.getSk(), obsConfig.getEndPoint());
        PutObjectRequest request = new PutObjectRequest();
        request.setBucketName(obsConfig.getBucketName());
        request.setInput(new ByteArrayInputStream(bytes));
        request.setObjectKey(filePath);
        request.setAcl(null==obsAccessAuth?obsAccessAuthByConfig:obsAccessAuth);
        PutObjectResult putObjectResult;
        try {
            // If putObject throws, the exception propagates after the client is closed; it is not
            // turned into null.
            putObjectResult = obsClient.putObject(request);
        } finally {
            try {
                obsClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (putObjectResult!=null){
            String url = putObjectResult.getObjectUrl();
            // The one-argument decode uses the platform default charset.
            url = URLDecoder.decode(url);
            url = url.replaceFirst("http://","");
            int index = url.indexOf("/") + 1;
            url = url.substring(index);
            if(url.contains(":443/")){
                int splitIndex = url.indexOf(":443/") + 5;
                url = url.substring(splitIndex);
            }
            // a path-style endpoint (an IP address) puts the bucket before the key
            if (!putObjectResult.getObjectUrl().contains("//" + obsConfig.getBucketName() + ".") && url.startsWith(obsConfig.getBucketName() + "/")) {
                url = url.substring(obsConfig.getBucketName().length() + 1);
            }
            return url;
        }else {
            return null;
        }
    }

    @Override
    public void deleteFiles(List<String> filePaths) {
    }

    @Override
    public File downloadToFile(String filePath) {
        ObsClient obsClient = new ObsClient(obsConfig.getAk(), obsConfig.getSk(), obsConfig.getEndPoint());
        int dotIndex = filePath.lastIndexOf(".");
        // A random UUID name keeps downloads of the same key from sharing a temp file, and the
        // suffix from the last '.' keeps the extension. For example, docs/a.pdf gives <uuid>.pdf.
        String fileName = UUID.randomUUID() + (dotIndex >= 0 ? filePath.substring(dotIndex) : "");
        String dir = System.getProperty("java.io.tmpdir");
        if (!dir.endsWith("/")) {
            fileName = dir + File.separator + fileName;
        } else {
            fileName = dir + fileName;
        }
        File dirFile = new File(dir);
        // Creates the temp directory if it is missing so that the target file can be opened.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        dirFile = new File(fileName);
        try {
            GetObjectRequest getObjectRequest = new GetObjectRequest(this.obsConfig.getBucketName(), filePath);
            ObsObject obsObject = obsClient.getObject(getObjectRequest);
            if (obsObject != null) {
                OutputStream outputStream = null;
                try {
                    // Copies through an 8 KB buffer. Any error here is wrapped in RuntimeException
                    // and reaches the outer catch.
                    outputStream = new BufferedOutputStream(new FileOutputStream(dirFile));
                    int bytesRead;
                    byte[] buffer = new byte[8192];
                    while ((bytesRead = obsObject.getObjectContent().read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    // Runs after both success and failure, closing the file stream and the object
                    // content through the inherited safeClose.
                    safeClose(outputStream);
                    safeClose(obsObject.getObjectContent());
                }
            }
        } catch (Throwable e) {
            log.error("\u4eceobs\u4e0a\u4e0b\u8f7d\u6587\u4ef6,bucketName\uff1a" + this.obsConfig.getBucketName() + ";obskey\uff1a" + filePath + ";\u4e0b\u8f7d\u7684\u6587\u4ef6\u8def\u5f84:" + fileName, e);
            // Logs the bucket, key and target path. Unchecked exceptions are rethrown unchanged,
            // and everything else is wrapped, so callers get either the File or an exception.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        } finally {
            try {
                // Closes the client on every path. A close failure is only printed and does not
                // change the result.
                obsClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dirFile;
    }

    @Override
    public InputStream downLoadToInputStream(String filePath) {
        InputStream inputStream = null;
        ObsClient obsClient = new ObsClient(obsConfig.getAk(), obsConfig.getSk(), obsConfig.getEndPoint());
        try {
            // Unlike the MinIO client, failures here are logged and rethrown as RuntimeException
            // rather than returned as null.
            ObsObject obsObject = obsClient.getObject(this.obsConfig.getBucketName(), filePath);
            inputStream = obsObject.getObjectContent();
        } catch (Throwable e) {
            log.error("\u4eceobs\u4e0a\u4e0b\u8f7d\u6587\u4ef6,bucketName\uff1a" + this.obsConfig.getBucketName() + ";obskey\uff1a" + filePath, e);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        } finally {
            try {
                obsClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    @Override
    protected FileType getFileType() {
        return FileType.OBS;
    }

    @Override
    public void setObjectAcl(String filePath, String accessAuth) {
        // Unsupported: every call throws ZTBusinessException.
        throw new ZTBusinessException("\u6682\u4e0d\u652f\u6301\u8be5\u65b9\u6cd5");
    }

    @Override
    public java.net.URL generatePresignedUrl(String filePath, Date expiration) {
        // Unsupported: every call throws ZTBusinessException.
        throw new ZTBusinessException("\u6682\u4e0d\u652f\u6301\u8be5\u65b9\u6cd5");
    }



}
