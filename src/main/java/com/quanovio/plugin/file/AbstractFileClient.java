package com.quanovio.plugin.file;

import com.quanovio.plugin.file.constant.FileType;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * Base of the file clients. Listing, ACLs and presigned URLs are unsupported unless a backend
 * overrides them: they throw IllegalArgumentException naming getFileType(). Deleting is a no-op,
 * and the upload with an access setting ignores it.
 */
public abstract class AbstractFileClient implements FileClient {
    private static final String SLANT_LINE = "/";

    @Override
    public abstract String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream);

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream, String accessAuth) {
        return uploadFileByInputStream(uploadFilePath, fileName, inputStream);
    }

    @Override
    public abstract File downloadToFile(String filePath);

    @Override
    public abstract InputStream downLoadToInputStream(String filePath);

    @Override
    public List<String> listObjects(String prefix) {
        throw unsupported("listObjects");
    }

    @Override
    public List<String> listFiles(String filePath, String suffix) {
        throw unsupported("listFiles");
    }

    @Override
    public void setObjectAcl(String key, String privateCode) {
        throw unsupported("setObjectAcl");
    }

    @Override
    public URL generatePresignedUrl(String key, Date expiration) {
        throw unsupported("generatePresignedUrl");
    }

    @Override
    public void deleteFiles(List<String> urls) {
    }

    protected abstract FileType getFileType();

    /**
     * Adds a slash only when the directory lacks a trailing one, e.g. "a/b" or "a/b/" with "c.txt"
     * both give "a/b/c.txt".
     */
    protected final String getFilePath(String uploadFilePath, String fileName) {
        if (!uploadFilePath.endsWith(SLANT_LINE)) {
            uploadFilePath = uploadFilePath + SLANT_LINE;
        }
        return uploadFilePath + fileName;
    }

    /**
     * Closes the stream if there is one; a failure to close is ignored.
     */
    protected static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that cannot be closed
            }
        }
    }

    private IllegalArgumentException unsupported(String method) {
        FileType fileType = getFileType();
        if (fileType == null) {
            return new IllegalArgumentException("this class [" + this.getClass().getName() + "] method getFileType() is null");
        }
        return new IllegalArgumentException(fileType.name() + " not support " + method + " method");
    }
}
