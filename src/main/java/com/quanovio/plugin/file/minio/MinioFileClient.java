/*
 * Stores and fetches files in a MinIO bucket through the MinIO Java client, which is built fresh
 * from MinioConfig on each call. An upload checks the file extension against a configurable
 * blocklist, joins the directory and file name into an object key, streams the data in parts, and
 * returns the object key recovered from the object URL. A download returns either the raw object
 * stream or a copy written into the JVM temp directory. Storage errors during upload and download
 * are logged and reported as null; only the extension checks and the unsupported ACL and
 * presigned-URL operations throw.
 */
package com.quanovio.plugin.file.minio;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.AbstractFileClient;
import com.quanovio.plugin.file.constant.FileType;
import com.quanovio.plugin.file.util.FileUtils;

import io.minio.MinioClient;
import io.minio.PutObjectOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

public class MinioFileClient extends AbstractFileClient {

    private static final Logger log = LoggerFactory.getLogger(MinioFileClient.class);

    // 禁止上传文件的后缀名(多个之间分号隔开,例:exe;bat;js;html;dll;jsp)
    @Value("${plugin.file.blackType:exe;bat;js;html;dll;jsp;zip;rar}")
    private String fileUploadBlackType;

    /**
     * Every upload and download reads this. The no-argument constructor leaves it null, so those
     * calls need an instance built with the config constructor.
     */
    private MinioConfig minioConfig;

    public MinioFileClient() {
    }

    public MinioFileClient(MinioConfig minioConfig) {
        this.minioConfig = minioConfig;
    }

    @Override
    public void deleteFiles(List<String> filePaths) {
    }

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream) {
        return uploadFileByInputStream(uploadFilePath, fileName, inputStream, null);
    }

    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream, String accessAuth) {
        // Spring's hasText is false for null, empty or whitespace, so a name whose extension comes
        // back as any of these is refused before anything is sent.
        String fileExtName = FileUtils.ext(fileName);
        if (!StringUtils.hasText(fileExtName)) {
            throw new ZTBusinessException("\u7981\u6b62\u4e0a\u4f20\u65e0\u7c7b\u578b\u6587\u4ef6\uff0c\u8bf7\u66f4\u6362\u540e\u91cd\u65b0\u4e0a\u4f20");
        }
        // Locale.ROOT makes "JSP" and "jsp" compare the same whatever the default locale is, for
        // example under Turkish casing rules.
        fileExtName = fileExtName.toLowerCase(Locale.ROOT);
        // Refuses an extension that occurs anywhere inside the configured blocklist string, unless
        // it is one of six always-allowed types. With the default list, "jsp" and "exe" are
        // refused, while "mp4" or "txt" pass even if configured as blocked.
        if (fileUploadBlackType.contains(fileExtName) &&
                !"mp4".equals(fileExtName) &&
                !"json".equals(fileExtName) &&
                !"txt".equals(fileExtName) &&
                !"p12".equals(fileExtName) &&
                !"pfx".equals(fileExtName) &&
                !"cer".equals(fileExtName)) {
            throw new ZTBusinessException("\u7981\u6b62\u4e0a\u4f20\u8be5\u6587\u4ef6\uff0c\u8bf7\u66f4\u6362\u540e\u91cd\u65b0\u4e0a\u4f20");
        }
        String objectName = "";
        // Inserts one separator only when neither side supplies it: "docs" + "a.pdf" and "docs/" +
        // "a.pdf" both give "docs/a.pdf".
        if (uploadFilePath.endsWith("/") || fileName.startsWith("/")) {
            objectName = uploadFilePath + fileName;
        } else {
            objectName = uploadFilePath + "/" + fileName;
        }
        try {
            // A new client is built per call from the current config, so nothing is shared between
            // calls.
            MinioClient minioClient = new MinioClient(minioConfig.getEndPoint(), minioConfig.getAccessKeyId(), minioConfig.getAccessKeySecret());
            long partSize = 5 * 1024 * 1024; // 5MB
            // unknown object size, uploaded in 5MB parts
            PutObjectOptions putObjectOptions = new PutObjectOptions(-1L, partSize);
            minioClient.putObject(minioConfig.getBucketName(), objectName, inputStream, putObjectOptions);
            String url = minioClient.getObjectUrl(minioConfig.getBucketName(), objectName);
            String path = keepAfterFourthSlash(url);
            // Undoes percent-escapes in the URL text, so names with spaces or non-ASCII characters
            // come back readable. A "+" also becomes a space.
            String decodedPath = URLDecoder.decode(path, "UTF-8");
            return decodedPath;
        } catch (Exception e) {
            // Any exception from connecting, uploading or building the path ends here. Callers
            // must treat null as failure.
            e.printStackTrace();
            log.error("Minio\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25," + e.getMessage());
            return null;
        }
    }

    public static String keepAfterFourthSlash(String url) {
        int count = 0;
        int index = 0;

        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) == '/') {
                count++;
                if (count == 4) {
                    index = i;
                    break;
                }
            }
        }

        return url.substring(index + 1);
    }

    @Override
    public File downloadToFile(String filePath) {
        // Keeps only the last path segment, so docs/sub/a.pdf becomes a.pdf.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        String dir = System.getProperty("java.io.tmpdir");

        if (!dir.endsWith("/")) {
            fileName = dir + File.separator + fileName;
        } else {
            fileName = dir + fileName;
        }
        File dirFile = new File(dir);
        // Creates the temp directory if it is missing so that FileOutputStream can open the
        // target.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Keys that end in the same file name map to the same temp file. FileOutputStream
        // truncates any file already there.
        dirFile = new File(fileName);
        // Try-with-resources closes both streams. If downLoadToInputStream returned null, the
        // first read throws NullPointerException, and the catch turns that into a null result.
        try (InputStream inputStream = downLoadToInputStream(filePath);
             OutputStream outputStream = new FileOutputStream(dirFile)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Minio\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25,filePath=" + filePath + ",\u5f02\u5e38=" + e.getMessage());
            return null;
        }
        return dirFile;
    }

    @Override
    public InputStream downLoadToInputStream(String filePath) {
        try {
            MinioClient minioClient = new MinioClient(minioConfig.getEndPoint(), minioConfig.getAccessKeyId(), minioConfig.getAccessKeySecret());
            // The caller owns the returned stream and must close it. On any failure, null is
            // returned after logging.
            InputStream stream = minioClient.getObject(minioConfig.getBucketName(), filePath);
            return stream;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Minio\u6587\u4ef6\u6d41\u4e0b\u8f7d\u5931\u8d25,filePath=" + filePath + ",\u5f02\u5e38=" + e.getMessage());
            return null;
        }
    }

    @Override
    protected FileType getFileType() {
        return FileType.MINIO;
    }

    @Override
    public void setObjectAcl(String filePath, String accessAuth) {
        throw new ZTBusinessException("\u6682\u4e0d\u652f\u6301\u8be5\u65b9\u6cd5");
    }

    @Override
    public java.net.URL generatePresignedUrl(String filePath, Date expiration) {
        throw new ZTBusinessException("\u6682\u4e0d\u652f\u6301\u8be5\u65b9\u6cd5");
    }


}
