/*
 * Wraps the FastDFS StorageClient for uploads and downloads. Each call builds a new client through
 * client(), which first checks and loads the settings. Every IOException or MyException becomes a
 * ZTBusinessException carrying the library's message. Downloads read the whole file into a byte
 * array, then either write it to a temp file or wrap it in a stream.
 */
package com.quanovio.plugin.file.fastdfs;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import org.csource.common.MyException;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.StorageClient;

/**
 * FastDFS operations of FastdfsFileClient through the tracker named in FastdfsConfig. FastDFS
 * keeps no directories, so the upload directory is not part of the stored name.
 */
public final class FastdfsUtil {

    private FastdfsUtil() {
    }

    public static FastdfsFileInfo uploadFile(String fileName, FastdfsConfig fastdfsConfig, InputStream inputStream, String dir) {
        try {
            // The whole stream is read into memory and stored with only the file name's extension
            // and no metadata. The answer holds the group first and the remote file name second.
            String[] stored = client(fastdfsConfig).upload_file(FileUtils.input2byte(inputStream), FileUtils.ext(fileName), null);
            // A null answer is turned into an IOException, so the one catch below reports it the
            // same way as library errors.
            if (stored == null) {
                throw new IOException("upload refused");
            }
            return new FastdfsFileInfo(stored[0], stored[1]);
        } catch (IOException | MyException e) {
            throw new ZTBusinessException("FastDFS上传失败: " + e.getMessage());
        }
    }

    public static File downloadFile(FastdfsFileInfo fileInfo, FastdfsConfig fastdfsConfig) {
        String name = fileInfo.getRemoteFileName();
        // The temp name is a random UUID plus the last part of the remote name. For example,
        // M00/00/00/ab.jpg becomes <uuid>_ab.jpg, so repeated downloads of one file do not
        // collide.
        File file = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID() + "_" + name.substring(name.lastIndexOf('/') + 1));
        try {
            Files.write(file.toPath(), download(fileInfo, fastdfsConfig));
        } catch (IOException e) {
            throw new ZTBusinessException("FastDFS下载失败: " + e.getMessage());
        }
        return file;
    }

    public static InputStream downloadByInputStream(FastdfsFileInfo fileInfo, FastdfsConfig fastdfsConfig) {
        return new ByteArrayInputStream(download(fileInfo, fastdfsConfig));
    }

    private static byte[] download(FastdfsFileInfo fileInfo, FastdfsConfig fastdfsConfig) {
        try {
            byte[] bytes = client(fastdfsConfig).download_file(fileInfo.getGroup(), fileInfo.getRemoteFileName());
            if (bytes == null) {
                throw new IOException("no such file " + FastdfsFileInfo.toFilePath(fileInfo));
            }
            return bytes;
        } catch (IOException | MyException e) {
            throw new ZTBusinessException("FastDFS下载失败: " + e.getMessage());
        }
    }

    private static StorageClient client(FastdfsConfig fastdfsConfig) throws IOException, MyException {
        if (!fastdfsConfig.check()) {
            throw new MyException("FastDFS settings incomplete: " + fastdfsConfig);
        }
        // ClientGlobal is static, so each call reloads these settings for the whole process before
        // the StorageClient is made.
        ClientGlobal.initByProperties(fastdfsConfig.getProperties());
        return new StorageClient(null, null);
    }
}
