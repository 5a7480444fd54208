/*
 * Stores files on an FTP server described by the injected FtpConfig, passing each transfer to
 * FtpUtil. Uploads and both download methods first require licenseVerifyService.verify() to pass
 * and throw a business exception otherwise. Uploads also reject content whose detected type is in
 * a configurable blacklist, unless the file name's extension is on a fixed allow list. Listing
 * passes straight through, while ACL changes and presigned URLs always throw as unsupported.
 */
package com.quanovio.plugin.file.ftp;

import com.quanovio.license.verify.service.LicenseVerifyService;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * ftp 存储
 *
 */
public class FtpFileClient extends AbstractFileClient {
    private FtpConfig ftpConfig;

    /**
     * Semicolon-separated blacklist. Matching is a substring test on this whole string, so a
     * detected type "js" matches the default value.
     */
    @Value("${plugin.file.blackType:exe;bat;js;html;dll;jsp;}")
    private String fileUploadBlackType;

    public FtpFileClient(FtpConfig ftpConfig) {
        this.ftpConfig = ftpConfig;
    }

    @Autowired
    private LicenseVerifyService licenseVerifyService;

    /**
     * 上传文件
     *
     * @param uploadFilePath 文件路径
     * @param fileName       文件名称
     * @param inputStream    inputStream
     * @return 文件路径
     */
    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream) {
        boolean verify = licenseVerifyService.verify();
        if (!verify) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }
        // The stream is read fully into memory so the bytes can be type-sniffed and then replayed
        // to FtpUtil through a fresh ByteArrayInputStream.
        byte[] bytes = FileUtils.input2byte(inputStream);
        // The detected content type decides a blacklist hit, but the name's extension can exempt
        // it: a blacklisted type named clip.mp4 is still uploaded.
        String extName = FileUtils.ext(fileName);
        // 文件黑名单校验
        if (fileUploadBlackType.contains(FileUtils.getType(bytes))
                && !"mp4".equals(extName) && !"json".equals(extName) && !"txt".equals(extName) && !"p12".equals(extName)
                && !"pfx".equals(extName) && !"cer".equals(extName)) {
            throw new ZTBusinessException("禁止上传该文件，请更换后重新上传");
        }

        // The returned path is built from the arguments, not from anything FtpUtil reports.
        String filePath = getFilePath(uploadFilePath, fileName);
        FtpUtil.uploadFileByInputStream(fileName, ftpConfig, new ByteArrayInputStream(bytes), uploadFilePath);
        return filePath;
    }

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream, String accessAuth) {
        // accessAuth is ignored, and the three-argument upload runs with its license and blacklist
        // checks.
        return uploadFileByInputStream(uploadFilePath, fileName, inputStream);
    }

    @Override
    public File downloadToFile(String filePath) {
        boolean verify = licenseVerifyService.verify();
        if (!verify) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }
        return FtpUtil.downloadFile(filePath, ftpConfig);
    }

    @Override
    public InputStream downLoadToInputStream(String filePath) {
        boolean verify = licenseVerifyService.verify();
        if (!verify) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }
        return FtpUtil.downloadByInputStream(filePath, ftpConfig);
    }

    @Override
    public void deleteFiles(List<String> filePaths) {
    }

    @Override
    public List<String> listFiles(String filePath, String suffix) {
        return FtpUtil.listFiles(filePath, suffix, ftpConfig);
    }

    @Override
    protected FileType getFileType() {
        return FileType.FTP;
    }

    @Override
    public void setObjectAcl(String filePath, String accessAuth) {
        throw new ZTBusinessException("暂不支持该方法");
    }

    @Override
    public URL generatePresignedUrl(String filePath, Date expiration) {
        throw new ZTBusinessException("暂不支持该方法");
    }
}
