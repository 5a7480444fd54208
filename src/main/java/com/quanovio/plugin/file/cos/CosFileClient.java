/*
 * Uploads streams to a COS bucket and reads them back over plain HTTP, taking every setting from a
 * CosConfig. An upload strips plus signs from the name, rejects names with no extension or a
 * blacklisted one, joins path and name into an object key, refuses keys with a ".." segment, and
 * then puts the stream through a COS client that lives only for that call. The returned key is
 * what downloads take: downLoadToInputStream turns it into a URL under the configured read
 * endpoint, and downloadToFile copies that stream into the system temp directory. Storage and
 * network failures are logged and end in a null result, while ACL changes and presigned URLs are
 * refused with a business exception.
 */
package com.quanovio.plugin.file.cos;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.AbstractFileClient;
import com.quanovio.plugin.file.constant.FileType;
import com.quanovio.plugin.file.util.FileUtils;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.endpoint.UserSpecifiedEndpointBuilder;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.region.Region;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriUtils;

public class CosFileClient extends AbstractFileClient {
    private static final Logger log = LoggerFactory.getLogger(CosFileClient.class);
    /**
     * Semicolon-separated extension blacklist from the plugin.file.blackType property, searched as
     * plain text by the upload check; it is filled only when the instance is a Spring-managed
     * bean.
     */
    @Value("${plugin.file.blackType:exe;bat;js;html;dll;jsp;zip;rar}")
    private String fileUploadBlackType;
    /**
     * Supplies credentials, region, bucket and the upload and read endpoints, and is read on every
     * upload and download; only the one-argument constructor sets it.
     */
    private CosConfig cosConfig;

    public CosFileClient() {
    }
    public CosFileClient(CosConfig cosConfig) {
        this.cosConfig = cosConfig;
    }
    /**
     * 上传文件流
     *
     * @param uploadFilePath 路径
     * @param fileName       文件名
     * @param inputStream    输入流
     * @return 文件key
     */
    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream) {
        // Delegates with a null access scope; the four-argument form never reads accessAuth, so
        // both forms behave the same.
        return uploadFileByInputStream(uploadFilePath, fileName, inputStream, null);
    }

    /**
     * 上传文件流
     *
     * @param uploadFilePath 路径
     * @param fileName       文件名
     * @param inputStream    输入流
     * @param accessAuth     访问域
     * @return 文件key
     */
    @Override
    public String uploadFileByInputStream(String uploadFilePath, String fileName, InputStream inputStream, String accessAuth) {
        // String.replace is literal here, so the three calls remove a backslash-plus pair, an
        // encoded "%2B" and a bare "+". The key is returned exactly as it is stored.
        fileName = fileName.replace("\\+", "");
        fileName = fileName.replace("%2B", "");
        fileName = fileName.replace("+", "");
        // When FileUtils.ext yields no text, the upload is refused before any COS client is built.
        String fileExtName = FileUtils.ext(fileName);
        if (!StringUtils.hasText(fileExtName)) {
            throw new ZTBusinessException("禁止上传无类型文件，请更换后重新上传");
        }
        // Lowercased with the ROOT locale so "EXE" and "exe" are treated alike whatever the
        // server's default locale is.
        fileExtName = fileExtName.toLowerCase(Locale.ROOT);
        // The list is tested with String.contains, so an extension found anywhere in the
        // configured text is blocked unless it is one of the six exempt types; with the default
        // list "exe" is blocked and "pdf" passes.
        if (this.fileUploadBlackType.contains(fileExtName)
                && !"mp4".equals(fileExtName) && !"json".equals(fileExtName)
                && !"txt".equals(fileExtName) && !"p12".equals(fileExtName)
                && !"pfx".equals(fileExtName) && !"cer".equals(fileExtName)) {
            throw new ZTBusinessException("禁止上传该文件，请更换后重新上传");
        }

        // 文件路径 + 文件名
        String objectName = "";
        // One separator is inserted only when neither side has one: path "docs" and name "a.txt"
        // give "docs/a.txt", while "docs/" and "a.txt" are joined as they are.
        if (!uploadFilePath.endsWith("/") && !fileName.startsWith("/")) {
            objectName = uploadFilePath + "/" + fileName;
        } else {
            objectName = uploadFilePath + fileName;
        }
        // Checked after joining, so a ".." that arrives in either the path or the name is caught.
        if (hasParentSegment(objectName)) {
            throw new ZTBusinessException("文件路径不合法，请更换后重新上传");
        }
        try {
            // 1 初始化用户身份信息（secretId, secretKey）。
            COSCredentials cred = new BasicCOSCredentials(cosConfig.getAccessKeyId(), cosConfig.getAccessKeySecret());
            // 2 设置bucket的地域
            ClientConfig clientConfig = new ClientConfig(new Region(cosConfig.getRegion()));
            // a COS-compatible server of its own (host:port over http) instead of the region's public one
            if (StringUtils.hasText(cosConfig.getUploadEndPoint())) {
                clientConfig.setHttpProtocol(HttpProtocol.http);
                // Passing the same value for both endpoint kinds sends bucket operations and
                // service-level operations to that one host.
                clientConfig.setEndpointBuilder(new UserSpecifiedEndpointBuilder(cosConfig.getUploadEndPoint(), cosConfig.getUploadEndPoint()));
            }
            // 3 生成cos客户端。
            COSClient cosclient = new COSClient(cred, clientConfig);
            // The client is built per call and shut down in the finally block whether the put
            // succeeds or fails, so no client outlives an upload.
            try {
                ObjectMetadata metadata = new ObjectMetadata();
                // Every object is stored with the generic binary content type, whatever its
                // extension.
                metadata.setContentType("application/octet-stream");
                PutObjectRequest putObjectRequest = new PutObjectRequest(cosConfig.getBucketName(), objectName, inputStream, metadata);
                cosclient.putObject(putObjectRequest);

                // The returned key is the stored key, so "a%20b.txt" comes back as "a%20b.txt".
                return objectName;
            } catch (Exception e) {
                // A failed put is only printed here; after shutdown, control falls through to the
                // final return null.
                e.printStackTrace();
            } finally {
                // 关闭客户端(关闭后台线程)
                cosclient.shutdown();
            }
        } catch (Exception e) {
            // Catches failures while building the credentials or the client; these are logged and
            // the method returns null as well.
            e.printStackTrace();
            log.error("Minio文件上传失败," + e.getMessage());
        }
        // Reached only when the upload did not complete, so callers must treat null as failure.
        return null;
    }

    /**
     * Splits on both '/' and '\' and looks for a segment that is exactly "..": "docs/../a.txt" and
     * "docs\..\a.txt" match, but "docs/..a.txt" does not.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setObjectAcl(String filePath, String accessAuth) {
        // Always throws; this client offers no ACL control.
        throw new ZTBusinessException("暂不支持该方法");
    }

    @Override
    public URL generatePresignedUrl(String filePath, Date expiration) {
        // Always throws; this client issues no presigned URLs.
        throw new ZTBusinessException("暂不支持该方法");
    }

    @Override
    public void deleteFiles(List<String> filePaths) {

    }

    /**
     * 返回url中第四个'/'之后的部分
     */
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

    /**
     * 文件下载保存到本地
     *
     * @param filePath 文件的key
     * @return 本地文件的File
     */
    @Override
    public File downloadToFile(String filePath) {
        // The name is what follows the last '/', or the whole key when it has none.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()); //获取文件名
        // 使用系统临时目录存放下载的文件
        String dir = System.getProperty("java.io.tmpdir"); //文件目录
        // The separator is added unless the temp dir already ends in '/': key "docs/a.txt" with
        // temp dir "/tmp" becomes "/tmp/a.txt" where the separator is '/'.
        if (!dir.endsWith("/")) {
            fileName = dir + File.separator + fileName; //合成 文件的路径
        } else {
            fileName = dir + fileName; //合成 文件的路径
        }
        //创建目录文件
        File dirFile = new File(dir);
        // The directory is created only when missing; a file of the same name from an earlier
        // download is truncated and overwritten.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        dirFile = new File(fileName);

        // If downLoadToInputStream returns null, the first read throws, the catch deletes the
        // freshly created empty file and the method returns null.
        try (InputStream inputStream = this.downLoadToInputStream(filePath);
             OutputStream outputStream = new FileOutputStream(dirFile)) {

            // Copies in 1 KB chunks until read reports end of stream with -1.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            inputStream.close();
            return dirFile;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Minio文件下载失败,filePath=" + filePath + ",异常=" + e.getMessage());
            // Deleting here keeps a failed download from leaving a truncated copy behind.
            dirFile.delete();
        }
        return null;
    }

    /**
     * 文件输入流
     * @param filePath 文件的key
     * @return 输入流
     */
    @Override
    public InputStream downLoadToInputStream(String filePath) {
        // Ensuring a leading '/' makes "docs/a.txt" and "/docs/a.txt" produce the same URL after
        // the endpoint.
        if (!filePath.startsWith("/")) {
            filePath = "/" + filePath;
        }
        // The key is percent-encoded, so a stored "a%20b.txt" is asked for as it is stored.
        String fileUrl = cosConfig.getEndPoint() + UriUtils.encodePath(filePath, StandardCharsets.UTF_8);
        try {
            // A key "docs/a b.txt" is requested as the read endpoint followed by
            // "/docs/a%20b.txt".
            URL url = new URL(fileUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(); // 打开HTTP连接
            connection.setRequestMethod("GET"); // 设置请求方法为GET
            connection.setDoInput(true); // 允许输入流，即从服务端获得响应
            connection.setDoOutput(false); // 不允许输出流，因为是GET请求，不需要向服务端发送数据
            connection.connect(); // 连接

            // 检查响应码，确保请求成功
            int responseCode = connection.getResponseCode();
            // Any status other than 200 becomes an IOException, so it takes the same logging path
            // and yields null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Failed to download file: HTTP error code : " + responseCode);
            }

            // 获取输入流以读取文件内容
            return new BufferedInputStream(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Cos文件下载失败,filePath=" + filePath + ",异常=" + e.getMessage());
        }
        // Null signals any failure; on success the caller owns the buffered stream and must close
        // it.
        return null;
    }

    @Override
    protected FileType getFileType() {
        return FileType.COS;
    }

}
