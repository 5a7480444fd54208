/*
 * Adapts FtpUtil to FileClient with one FtpConfig; it overrides listFiles but not listObjects, so
 * prefix listing still throws from the base class.
 */
package com.quanovio.plugin.uuid.file.ftp;

import com.quanovio.plugin.uuid.file.AbstractFileClient;
import com.quanovio.plugin.uuid.file.constant.FileType;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class FtpFileClient extends AbstractFileClient {

    private FtpConfig ftpConfig;

    public FtpFileClient(FtpConfig ftpConfig) {
        this.ftpConfig = ftpConfig;
    }

    /**
     * The returned path is built locally by getFilePath, e.g. "in" + "a.txt" gives "in/a.txt";
     * FtpUtil itself receives folder and name separately.
     */
    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream) {
        String filePath = getFilePath(uploadFilePath, fileName);
        FtpUtil.uploadFileByInputStream(fileName, ftpConfig, inputStream, uploadFilePath);
        return filePath;
    }

    /**
     * The path string goes to FtpUtil as given, with no parsing, unlike the FastDFS client.
     */
    @Override
    public File downloadToFile(String filePath) {
        return FtpUtil.downloadFile(filePath, ftpConfig);
    }

    @Override
    public InputStream downLoadToInputStream(String filePath) {
        return FtpUtil.downloadByInputStream(filePath, ftpConfig);
    }

    @Override
    public List<String> listFiles(String filePath, String suffix) {
        return FtpUtil.listFiles(filePath, suffix, ftpConfig);
    }

    @Override
    protected FileType getFileType() {
        return FileType.FTP;
    }
}
