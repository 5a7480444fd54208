/*
 * Declares the storage-neutral contract: upload a stream under a folder, fetch a stored path as a
 * File or stream, and list entries by prefix or by folder and suffix.
 */
package com.quanovio.plugin.uuid.file;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * @Param fileName 上传文件的原始文件名
 */
public interface FileClient {

    String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream);

    File downloadToFile(String filePath);

    InputStream downLoadToInputStream(String filePath);


    /**
     * 列出指定前缀下的对象
     */
    List<String> listObjects(String prefix);

    List<String> listFiles(String filePath, String suffix);
}
