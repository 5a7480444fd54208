/*
 * Provides the shared base for storage-backed FileClient implementations: upload and both
 * downloads stay abstract, while both listing methods throw unless a subclass overrides them. Each
 * subclass reports its storage kind through getFileType(), which the listing methods use only to
 * build their error messages.
 */
package com.quanovio.plugin.uuid.file;

import com.quanovio.plugin.uuid.file.constant.FileType;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public abstract class AbstractFileClient implements FileClient {
    private static final String SLANT_LINE = "/";

    @Override
    public abstract String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream);

    @Override
    public abstract File downloadToFile(String filePath);

    @Override
    public abstract InputStream downLoadToInputStream(String filePath);

    /**
     * Always throws IllegalArgumentException; a null getFileType() gets its own message naming the
     * concrete class.
     */
    @Override
    public List<String> listObjects(String prefix) {
        FileType fileType = getFileType();
        if (fileType == null) {
            throw new IllegalArgumentException("this class ["+ this.getClass().getName() +"] method getFileType() is null");
        }
        throw new IllegalArgumentException(fileType.name() + " not support listFiles method");
    }

    @Override
    public List<String> listFiles(String filePath, String suffix) {
        FileType fileType = getFileType();
        if (fileType == null) {
            throw new IllegalArgumentException("this class ["+ this.getClass().getName() +"] method getFileType() is null");
        }
        throw new IllegalArgumentException(fileType.name() + " not support listFiles method");
    }

    protected abstract FileType getFileType();

    /**
     * Joins folder and name with exactly one added slash: "docs" + "a.txt" gives "docs/a.txt", and
     * "docs/" keeps its slash; a null folder throws NullPointerException.
     */
    protected final String getFilePath(String uploadFilePath, String fileName) {
        if (!uploadFilePath.endsWith(SLANT_LINE)) {
            uploadFilePath = uploadFilePath + SLANT_LINE;
        }
        return uploadFilePath + fileName;
    }
}
