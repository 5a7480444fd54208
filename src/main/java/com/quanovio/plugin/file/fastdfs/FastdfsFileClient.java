/*
 * Stores and fetches files on FastDFS, passing its FastdfsConfig to FastdfsUtil for each transfer.
 * Every upload and download first asks the license service to verify and refuses to run when that
 * fails. An upload reads the whole stream into memory and blocks it when the type detected from
 * its bytes is in the blacklist, unless the extension is one of six exempt ones. It returns the
 * stored file's info flattened into a path string. Downloads take that same string and turn it
 * back into file info for FastdfsUtil, while ACL changes and presigned URLs are refused.
 */
package com.quanovio.plugin.file.fastdfs;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class FastdfsFileClient extends AbstractFileClient {

    private static final Logger logger = LoggerFactory.getLogger(FastdfsFileClient.class);

    private FastdfsConfig fastdfsConfig;
    /**
     * Blacklist from plugin.file.blackType, matched against the type detected from the file's
     * content rather than its name; this default omits zip and rar.
     */
    @Value("${plugin.file.blackType:exe;bat;js;html;dll;jsp;}")
    private String fileUploadBlackType;

    /**
     * Filled by Spring field injection, not by the constructor; uploads and downloads both call it
     * first.
     */
    @Autowired
    private LicenseVerifyService licenseVerifyService;

    public FastdfsFileClient(FastdfsConfig fastdfsConfig) {
        this.fastdfsConfig = fastdfsConfig;
    }

    @Override
    protected FileType getFileType() {
        return FileType.FASTDFS;
    }


    @Override
    public void setObjectAcl(String filePath, String accessAuth) {
        // Always throws; FastDFS files get no ACL control here.
        throw new ZTBusinessException("暂不支持该方法");
    }

    @Override
    public URL generatePresignedUrl(String filePath, Date expiration) {
        // Always throws; no presigned URLs are issued for FastDFS.
        throw new ZTBusinessException("暂不支持该方法");
    }

    @Override
    public void deleteFiles(List<String> filePaths) {

    }

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream) {
        // Checked before the stream is read, so an unlicensed call consumes nothing.
        if (!licenseVerifyService.verify()) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }
        //1、先转成byte数组
        byte[] bytes = FileUtils.input2byte(inputStream);
        // The extension serves only the exemptions and is compared exactly as FileUtils.ext
        // returns it; blocking itself depends on the content type, and the whole file is held in
        // memory as one array.
        String fileExtName = FileUtils.ext(fileName);
        //2、验证拦截类类型
        if (fileUploadBlackType.contains(FileUtils.getType(bytes))
                && !"mp4".equals(fileExtName) && !"json".equals(fileExtName)
                && !"txt".equals(fileExtName) && !"p12".equals(fileExtName)
                && !"pfx".equals(fileExtName) && !"cer".equals(fileExtName)) {
            throw new ZTBusinessException("禁止上传该文件，请更换后重新上传");
        }
        //3、原输入流已读完，用byte数组重新生成输入流上传
        FastdfsFileInfo fileInfo = FastdfsUtil.uploadFile(fileName, fastdfsConfig, new ByteArrayInputStream(bytes), uploadFilePath);
        // The returned path string is the form that downloadToFile and downLoadToInputStream turn
        // back into file info through FastdfsFileInfo.toFastdfsFileInfo.
        return FastdfsFileInfo.toFilePath(fileInfo);
    }


    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream, String accessAuth) {

        // accessAuth is dropped, and the license check runs once, in the delegate.
        return uploadFileByInputStream(uploadFilePath, fileName, inputStream);

    }

    @Override
    public File downloadToFile(String filePath) {
        // Verified on every call, so an expired license stops downloads as well as uploads.
        if (!licenseVerifyService.verify()) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }
        return FastdfsUtil.downloadFile(FastdfsFileInfo.toFastdfsFileInfo(filePath), fastdfsConfig);

    }

    @Override
    public InputStream downLoadToInputStream(String filePath)  {
        if (!licenseVerifyService.verify()) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }
        // Result and failure handling for the stream are left to FastdfsUtil.
        return FastdfsUtil.downloadByInputStream(FastdfsFileInfo.toFastdfsFileInfo(filePath), fastdfsConfig);
    }

}
