/*
 * Stores and fetches files in an HCP namespace whose endpoint, namespace and credentials come from
 * an HROssConfig. Upload buffers the whole input, rejects it when its detected content type
 * appears in the blacklist unless the file name carries one of a few exempt extensions, then puts
 * the bytes under the path from getFilePath. Every transfer builds a fresh namespace client
 * through getHcpClient. Transfer failures are logged and reported as null. The blacklist rejection
 * still throws, and so do client construction errors in the two download methods, where
 * getHcpClient runs outside the try.
 */
package com.quanovio.plugin.file.hross;

import com.hitachivantara.common.ex.HSCException;
import com.hitachivantara.core.http.Protocol;
import com.hitachivantara.core.http.client.ClientConfiguration;
import com.hitachivantara.hcp.build.HCPClientBuilder;
import com.hitachivantara.hcp.build.HCPNamespaceClientBuilder;
import com.hitachivantara.hcp.common.auth.LocalCredentials;
import com.hitachivantara.hcp.standard.api.HCPNamespace;
import com.hitachivantara.hcp.standard.model.HCPObject;
import com.hitachivantara.hcp.standard.model.PutObjectResult;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.AbstractFileClient;
import com.quanovio.plugin.file.constant.FileType;
import com.quanovio.plugin.file.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class HROssFileClient extends AbstractFileClient {
    private static final Logger log = LoggerFactory.getLogger(HROssFileClient.class);
    /**
     * Semicolon-joined list of types; the upload check tests the detected type with
     * String.contains against this whole string.
     */
    @Value("${plugin.file.blackType:exe;bat;js;html;dll;jsp;}")
    private String fileUploadBlackType;

    /**
     * Source of endpoint, namespace (bucket name) and credentials for every call; only the
     * one-argument constructor sets it.
     */
    private HROssConfig hrOssConfig;

    public HROssFileClient() {
    }

    public HROssFileClient(HROssConfig hrOssConfig) {
        this.hrOssConfig = hrOssConfig;
    }

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream) {
        // The stream is read fully so the same bytes can be sniffed for their type and then
        // replayed to the put.
        byte[] bytes = FileUtils.input2byte(inputStream);
        String fileExtName = FileUtils.ext(fileName);
        // The exemption goes by name, the block by content: bytes detected as "exe" pass when the
        // name is "a.txt", but are rejected when it is "a.bin".
        if (fileUploadBlackType.contains(FileUtils.getType(bytes)) && !"mp4".equals(fileExtName) && !"xml".equals(fileExtName) && !"json".equals(fileExtName) && !"txt".equals(fileExtName)  && !"p12".equals(fileExtName) && !"pfx".equals(fileExtName) && !"cer".equals(fileExtName)) {
            throw new ZTBusinessException("禁止上传该文件，请更换后重新上传");
        }
        try {
            String filePath = getFilePath(uploadFilePath, fileName);
            // Inside the try, so a client construction failure here is logged and yields null
            // instead of propagating.
            HCPNamespace hcpClient = getHcpClient(hrOssConfig.getEndpoint(),hrOssConfig.getBucketName(),hrOssConfig.getAccessKeyId(),hrOssConfig.getAccessKeySecret());
            PutObjectResult putObjectResult = hcpClient.putObject(filePath, new ByteArrayInputStream(bytes));
            if (putObjectResult == null) {
                return null;
            }
            // Null is returned both for an empty put result and for any exception below.
            return putObjectResult.getLocation();
        } catch (Exception e) {
            log.error("上传文件到HROss失败,bucketName：" + hrOssConfig.getBucketName() + ";fileName：" + fileName, e);
            return null;
        }
    }

    @Override
    public File downloadToFile(String filePath) {
        HCPNamespace hcpClient = getHcpClient(hrOssConfig.getEndpoint(),hrOssConfig.getBucketName(),hrOssConfig.getAccessKeyId(),hrOssConfig.getAccessKeySecret());
        int dotIndex = filePath.lastIndexOf(".");
        // The random name keeps the key's extension: "docs/a.pdf" becomes "<uuid>.pdf", and a key
        // with no dot gets no extension.
        String fileName = UUID.randomUUID() + (dotIndex >= 0 ? filePath.substring(dotIndex) : "");
        String dir = System.getProperty("java.io.tmpdir");
        // A separator is inserted only when tmpdir lacks a trailing slash, avoiding a doubled one.
        if (!dir.endsWith("/")) {
            fileName = dir + File.separator + fileName;
        } else {
            fileName = dir + fileName;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        dirFile = new File(fileName);
        try {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                HCPObject hcpObject = hcpClient.getObject(filePath);
                in = hcpObject.getContent();
                out = new FileOutputStream(dirFile);
                // Copies in 1 KB chunks until read reports end of stream with -1.
                byte[] bytes = new byte[1024];
                int temp = 0;
                while ((temp = in.read(bytes)) != -1) {
                    out.write(bytes, 0, temp);
                }
            } catch (Exception e) {
                throw e;
            }finally {
                // Both streams are closed whether or not the copy finished.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }catch (Throwable e) {
            log.error("从HROss上下载文件,bucketName：" + hrOssConfig.getBucketName() + ";key：" + filePath + ";下载的文件路径:" + fileName, e);
            // On any failure the temp file is deleted and null returned, so callers get either a
            // complete copy or null.
            dirFile.delete();
            return null;
        }
        return dirFile;
    }

    @Override
    public InputStream downLoadToInputStream(String filePath) {
        InputStream inputStream = null;
        HCPNamespace hcpClient = getHcpClient(hrOssConfig.getEndpoint(),hrOssConfig.getBucketName(),hrOssConfig.getAccessKeyId(),hrOssConfig.getAccessKeySecret());
        // The stream is handed to the caller open; the caller closes it.
        try {
            HCPObject hcpObject = hcpClient.getObject(filePath);
            inputStream = hcpObject.getContent();
        }catch (Throwable e) {
            log.error("从HROss上下载文件,bucketName：" + hrOssConfig.getBucketName()+ ";key：" + filePath,e);
        }
        // Stays null when fetching the object failed.
        return inputStream;
    }

    @Override
    protected FileType getFileType() {
        return FileType.HR_OSS;
    }

    public static HCPNamespace getHcpClient(String endpoint,String bucketName,String accessKey,String secretKey){
            ClientConfiguration clientConfig = new ClientConfiguration();
            // The client talks to the endpoint over plain HTTP.
            clientConfig.setProtocol(Protocol.HTTP);
        HCPNamespaceClientBuilder builder = HCPClientBuilder.defaultHCPClient();
        HCPNamespace hcpClient = null;
        try {
            // The casts keep the namespace builder type across the chained calls; the bucket name
            // is used as the HCP namespace.
            hcpClient = (HCPNamespace) ((HCPNamespaceClientBuilder) ((HCPNamespaceClientBuilder) builder.withClientConfiguration(clientConfig))
                    .withCredentials(new LocalCredentials(accessKey, secretKey)))
                    .withEndpoint(endpoint)
                    .withNamespace(bucketName)
                    .bulid();
        } catch (HSCException e) {
            log.error("Create Object storage client failure, please check params!", e);
            // Rethrown as unchecked, so callers of getHcpClient need no HSCException handling.
            throw new IllegalStateException("Create Object storage client failure, please check params!", e);
        }
        return hcpClient;
    }
}
