package com.quanovio.plugin.file.fastdfs;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A stored FastDFS file: its group and the remote file name inside the group. The file path
 * handed to callers is "group/remoteFileName".
 */
@Data
@AllArgsConstructor
public class FastdfsFileInfo {

    private String group;

    private String remoteFileName;

    public static String toFilePath(FastdfsFileInfo fileInfo) {
        return fileInfo.getGroup() + "/" + fileInfo.getRemoteFileName();
    }

    public static FastdfsFileInfo toFastdfsFileInfo(String filePath) {
        String path = filePath.startsWith("/") ? filePath.substring(1) : filePath;
        int slash = path.indexOf('/');
        if (slash <= 0) {
            throw new IllegalArgumentException("not a FastDFS file path: " + filePath);
        }
        return new FastdfsFileInfo(path.substring(0, slash), path.substring(slash + 1));
    }
}
