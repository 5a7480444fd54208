/*
 * Wraps MinIO client calls that upload a file or stream, download an object to a temporary file or
 * as a stream, delete an object, and list object names, all in the bucket named by the given
 * MinioConfig. Every method gets the shared client through getMinioClient. deleteFile and
 * listObjects close that client and clear the field, so the next call builds a new one from its
 * own config. Content types come from the OSS Mimetypes helper, judged from the object key.
 * Failures are logged and wrapped in RuntimeException, except in downloadByInputStream, which logs
 * checked errors and returns null.
 */
package com.quanovio.plugin.file.minio;

import com.aliyun.oss.internal.Mimetypes;

import io.minio.GetObjectArgs;
import io.minio.GetObjectResponse;
import io.minio.ListObjectsArgs;
import io.minio.MinioClient;
import io.minio.ObjectWriteArgs;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;
import io.minio.Result;
import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidResponseException;
import io.minio.errors.ServerException;
import io.minio.errors.XmlParserException;
import io.minio.messages.Item;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * minio文件操作工具类
 *
 */
public class MinioUtil {

    private static final Logger log = LoggerFactory.getLogger(MinioUtil.class);

    /**
     * One client is cached for the whole process. It is built from the first MinioConfig passed
     * in (and rebuilt after deleteFile or listObjects closes it), and later calls use its endpoint
     * and credentials while reading only the bucket name from their own config.
     */
    private static MinioClient minioClient;

    /**
     * Builds the client lazily, only while the cached field is null, so a config passed while a
     * client exists contributes only its bucket name in the callers.
     */
    public static MinioClient getMinioClient(MinioConfig minioConfig) {
        if (minioClient == null) {
            minioClient = MinioClient
                    .builder()
                    .endpoint(minioConfig.getMinioEndpoint())
                    .credentials(minioConfig.getMinioAccesskey(), minioConfig.getMinioAccessKeySecret())
                    .build();
        }
        return minioClient;
    }

    /**
     * 上传文件方法
     *
     * @param file       文件对象
     * @param minioConfig     参数
     * @param uploadPath 上传的路径
     */
    public static void uploadFile(File file, MinioConfig minioConfig, String uploadPath) {
        // The object key is uploadPath and the file name joined with no separator added, so
        // uploadPath "docs/" and file "a.pdf" give "docs/a.pdf", while "docs" would give
        // "docsa.pdf".
        String fileName = file.getName();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The object size comes from available(), which for a freshly opened FileInputStream
            // is the number of bytes left to read, and part size -1 lets the client choose the
            // part size from that known length.
            getMinioClient(minioConfig).putObject(
                    PutObjectArgs.builder().bucket(minioConfig.getMinioBucketName()).object(uploadPath + fileName)
                            .stream(inputStream, inputStream.available(), -1)
                            .contentType(Mimetypes.getInstance().getMimetype(uploadPath + fileName))
                            .build());
        } catch (Exception e) {
            // Upload failures are logged and rethrown, so callers see that the upload failed.
            log.error("连接远程oss服务器出错！", e);
            throw new RuntimeException(e);
        } finally {
            // The stream is opened inside the try, so it may still be null here if opening the
            // file failed. A close failure is only logged and does not replace the upload result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error("关闭流失败！", e);
                }
            }
        }
    }

    /**
     * 上传文件流方法
     *
     * @param fileName    文件名
     * @param minioConfig 配置信息
     * @param uploadPath  上传的路径
     */
    public static void uploadFileByInputStream(String fileName, MinioConfig minioConfig, InputStream inputStream, String uploadPath) {
        try {
            // Size -1 marks the length as unknown, so the client reads the stream in parts of
            // MIN_MULTIPART_SIZE. The stream is not closed here and stays owned by the caller.
            getMinioClient(minioConfig).putObject(
                    PutObjectArgs.builder().bucket(minioConfig.getMinioBucketName()).object(uploadPath + fileName)
                            .stream(inputStream, -1, ObjectWriteArgs.MIN_MULTIPART_SIZE)
                            .contentType(Mimetypes.getInstance().getMimetype(uploadPath + fileName))
                            .build());
        } catch (Exception e) {
            log.error("上传MINIO文件出错！", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 上传文件流方法
     *
     * @param filePath    文件名(带路径的)
     * @param minioConfig 配置信息
     */
    public static void uploadFileToOssByInputStream(String filePath, MinioConfig minioConfig, InputStream inputStream) {
        try {
            // Same as uploadFileByInputStream, except the caller supplies the full object key,
            // which is also used to pick the content type.
            getMinioClient(minioConfig).putObject(
                    PutObjectArgs.builder().bucket(minioConfig.getMinioBucketName()).object(filePath)
                            .stream(inputStream, -1, ObjectWriteArgs.MIN_MULTIPART_SIZE)
                            .contentType(Mimetypes.getInstance().getMimetype(filePath))
                            .build());
        } catch (Exception e) {
            log.error("文件流上传至MINO出错！", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 下载文件方法
     *
     * @param filePath    文件全名称（带路径，例如：/test/twoCode.jpg ）
     * @param minioConfig 配置信息
     */
    public static File downloadFile(String filePath, MinioConfig minioConfig) {
        // The local name keeps the key's extension from its last dot, so "/test/twoCode.jpg"
        // becomes "<tmpdir>/<random uuid>.jpg". A key with no dot makes lastIndexOf return -1 and
        // substring throw before anything is downloaded.
        String fileName = UUID.randomUUID() + filePath.substring(filePath.lastIndexOf("."), filePath.length());
        String dir = System.getProperty("java.io.tmpdir");
        fileName = dir + File.separator + fileName;
        File dirFile = new File(dir);
        // The temporary directory is created if it is missing, so the FileOutputStream below can
        // open the new file.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        dirFile = new File(fileName);
        // The nested try-with-resources closes the output file before the object response. Each
        // read copies up to 8192 bytes until read returns -1 at end of object.
        try (GetObjectResponse response = getMinioClient(minioConfig).getObject(
                GetObjectArgs.builder().bucket(minioConfig.getMinioBucketName()).object(filePath).build())) {
            try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(dirFile))) {
                byte data[] = new byte[8192];
                int readByte = 0;
                while ((readByte = response.read(data)) != -1) {
                    outputStream.write(data, 0, readByte);
                }
            }
        } catch (Exception ie) {
            log.error("从minios上下载文件,bucketName：" + minioConfig.getMinioBucketName() + ";accesskey：" + filePath + ";下载的文件路径:" + fileName, ie);
            throw new RuntimeException(ie);
        }
        // Download errors are logged and rethrown, so a returned File holds the whole object.
        return dirFile;
    }

    /**
     * 下载文件方法
     *
     * @param filePath    文件全名称（带路径，例如：/test/twoCode.jpg ）
     * @param minioConfig 配置信息
     */
    public static InputStream downloadByInputStream(String filePath, MinioConfig minioConfig) {
        // Each checked MinIO or IO error below is only logged, so the method returns null on
        // failure. Callers must check for null and close the returned response themselves, because
        // it holds the connection open.
        GetObjectResponse response = null;
        try {
            response = getMinioClient(minioConfig).getObject(
                    GetObjectArgs.builder().bucket(minioConfig.getMinioBucketName()).object(filePath).build());
        } catch (ErrorResponseException e) {
            log.error("响应错误", e);
        } catch (InsufficientDataException e) {
            log.error("数据错误", e);
        } catch (InternalException e) {
            log.error("内部错误", e);
        } catch (InvalidKeyException e) {
            log.error("acesskey不正确", e);
        } catch (InvalidResponseException e) {
            log.error("response不可用", e);
        } catch (IOException e) {
            log.error("IO异常", e);
        } catch (NoSuchAlgorithmException e) {
            log.error("MINO服务异常", e);
        } catch (ServerException e) {
            log.error("MINO服务异常", e);
        } catch (XmlParserException e) {
            log.error("XML转换异常！", e);
        }

        return response;
    }

    /**
     * 删除文件方法
     *
     * @param filePath    文件全名称（带路径，例如：/test/twoCode.jpg ）
     * @param minioConfig 配置信息
     */
    public static void deleteFile(String filePath, MinioConfig minioConfig) {
        // The client is captured locally because the finally block clears the shared field but
        // still has to close this same instance.
        MinioClient client = getMinioClient(minioConfig);
        try {
            client.removeObject(
                    RemoveObjectArgs.builder().bucket(minioConfig.getMinioBucketName()).object(filePath).build());
        } catch (ErrorResponseException e) {
            log.error("响应错误", e);
            throw new RuntimeException(e);
        } catch (InsufficientDataException e) {
            log.error("数据错误", e);
            throw new RuntimeException(e);
        } catch (InternalException e) {
            log.error("内部错误", e);
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            log.error("acesskey不正确", e);
            throw new RuntimeException(e);
        } catch (InvalidResponseException e) {
            log.error("response不可用", e);
            throw new RuntimeException(e);
        } catch (IOException e) {
            log.error("IO异常", e);
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            log.error("MINO服务异常", e);
            throw new RuntimeException(e);
        } catch (ServerException e) {
            log.error("MINO服务异常", e);
            throw new RuntimeException(e);
        } catch (XmlParserException e) {
            log.error("XML转换异常！", e);
            throw new RuntimeException(e);
        } finally {
            // Clearing and closing happen after success or failure, so the next call to any method
            // builds a fresh client. An exception from close is wrapped and replaces any exception
            // already thrown from the try.
            minioClient = null;
            try {
                client.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 查看存储bucket及目录列表方法
     *
     * @param prefix 存放的目录名称
     * @param minioConfig 配置信息
     */
    public static List<String> listObjects(MinioConfig minioConfig, String prefix) {
        MinioClient ossClient = getMinioClient(minioConfig);
        List<String> list = new ArrayList<>();
        try {
            // The listing is lazy: objects are fetched while the loop iterates, and result.get()
            // can throw for an entry. Any such error is wrapped with a message, and no partial
            // list is returned.
            Iterable<Result<Item>> objectListing = ossClient.listObjects(
                    ListObjectsArgs.builder().bucket(minioConfig.getMinioBucketName()).prefix(prefix).build());
            for (Result<Item> result : objectListing) {
                Item item = result.get();
                // Only object names are kept, in the order the listing yields them. An empty
                // prefix match gives an empty list, not null.
                list.add(item.objectName());
            }
        } catch (Exception e) {
            throw new RuntimeException("Error listing objects from Minio", e);
        } finally {
            // As in deleteFile, the shared client is cleared and closed even after an error, so
            // the next call rebuilds it from the config it passes.
            minioClient = null;
            try {
                ossClient.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return list;
    }

}
