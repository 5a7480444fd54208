/*
 * Adapts FastdfsUtil to the FileClient contract using one FastdfsConfig kept for the client's
 * life. Uploads turn the returned FastdfsFileInfo into a path string, and downloads parse such a
 * string back with toFastdfsFileInfo before calling FastdfsUtil. Neither listing method is
 * overridden, so both throw from the base class.
 */
package com.quanovio.plugin.uuid.file.fastdfs;

import com.quanovio.plugin.uuid.file.AbstractFileClient;
import com.quanovio.plugin.uuid.file.constant.FileType;

import java.io.File;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastdfsFileClient extends AbstractFileClient {

    private static final Logger logger = LoggerFactory.getLogger(FastdfsFileClient.class);
    private FastdfsConfig fastdfsConfig;

    public FastdfsFileClient(FastdfsConfig fastdfsConfig) {
        this.fastdfsConfig = fastdfsConfig;
    }

    /**
     * The debug log and the return value each call toFilePath on the same FastdfsFileInfo.
     */
    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream) {
        FastdfsFileInfo fileInfo = FastdfsUtil.uploadFile(fileName, fastdfsConfig, inputStream, uploadFilePath);
        logger.debug("plugin-file: Upload File Success Result [{}]", FastdfsFileInfo.toFilePath(fileInfo));
        return FastdfsFileInfo.toFilePath(fileInfo);
    }

    @Override
    public File downloadToFile(String filePath) {
        return FastdfsUtil.downloadFile(FastdfsFileInfo.toFastdfsFileInfo(filePath), fastdfsConfig);
    }

    @Override
    public InputStream downLoadToInputStream(String filePath) {
        return FastdfsUtil.downloadByInputStream(FastdfsFileInfo.toFastdfsFileInfo(filePath), fastdfsConfig);
    }

    @Override
    protected FileType getFileType() {
        return FileType.FASTDFS;
    }
}
