/*
 * Wraps the Aliyun OSS SDK in static helpers for uploading, downloading, listing, deleting,
 * setting ACLs and presigning URLs. Every helper first calls getOssclient, which builds one OSS
 * client on the first call and returns that same instance afterwards. Endpoint and credentials
 * therefore come from whichever OssConfig arrives first, while the bucket name is read from the
 * config passed to each call. Failure handling differs: three uploads and deleteFile log and
 * return, while the five-argument upload, both downloads, and the list, ACL, presign and
 * deleteFiles calls let exceptions reach the caller.
 */
package com.quanovio.plugin.file.oss;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.CannedAccessControlList;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.ObjectMetadata;
import com.quanovio.plugin.file.constant.OssFileAccessAuthEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * OSS 工具类
 *
 */
public class OssUtil {
    private static final Logger log = LoggerFactory.getLogger(OssUtil.class);
	/**
	 * OSS客户端
	 */
	private static OSS ossClient;
	
	/**
	 * 获取OSS实例
	 */
	public static synchronized OSS getOssclient(OssConfig ossConfig) {
		// Synchronizing on the class makes the null check and creation atomic, so concurrent first
		// calls build only one client. OssConfig arguments on later calls are ignored here.
		if (ossClient == null) {
			// 创建ClientConfiguration实例
            ClientBuilderConfiguration conf = new ClientBuilderConfiguration();
            // 关闭CNAME选项
            conf.setSupportCname(false);
            // 创建OSSClient实例
            ossClient = new OSSClientBuilder().build(ossConfig.getEndpoint(),ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret());
		}
		return ossClient;
	}
	
	/**
	 * 上传本地文件到OSS
	 * 
	 * @param file
	 *            本地文件
	 * @param uploadPath
	 *            上传目录，与文件名拼接为osskey
	 */
	public static void uploadFile(File file,OssConfig ossConfig,String uploadPath) {
		// 获取本地文件名称
        String fileName = file.getName(); 
        		
        // 获取文件输入流
		InputStream content = null;
		try {
			OSS ossClient = OssUtil.getOssclient(ossConfig);

			// 获取文件输入流
			content = new FileInputStream(file);

			// 创建上传Object的Metadata
			ObjectMetadata meta = new ObjectMetadata();

			// 必须设置ContentLength
			meta.setContentLength(file.length());

	        // The key is plain concatenation, so uploadPath needs its own trailing slash: "docs/"
	        // and "a.pdf" give "docs/a.pdf", while "docs" gives "docsa.pdf". The length from
	        // file.length() is sent with the stream.
	        ossClient.putObject(ossConfig.getBucketName(), uploadPath+fileName, content,meta);
		} catch (OSSException e) {
			// OSS errors, client errors and a missing file are only logged, so the caller gets no
			// signal that nothing was stored.
			log.error("连接远程oss服务器出错！",e);
		} catch (FileNotFoundException e) {
			log.error("检查文件【" + fileName + "是否存在】",e);
		} catch (ClientException e) {
			log.error("连接oss客户端出错！",e);
		} finally {
			// The stream is closed here whether or not putObject succeeded; a failure to close is
			// only printed.
			try {
				if (content != null) {
					content.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过输入流上传
	 * 
	 * @param fileName
	 *            本地文件名称
	 * @param inputStream
	 *            文件流对象
	 */
	public static void uploadFileByInputStream(String fileName, OssConfig ossConfig,InputStream inputStream,String uploadPath) {

		try {
			OSS ossClient = OssUtil.getOssclient(ossConfig);

	        // Uses the same key concatenation as uploadFile. The stream is not closed here, so the
	        // caller still owns it.
	        ossClient.putObject(ossConfig.getBucketName(), uploadPath+fileName, inputStream);
		} catch (OSSException e) {
			log.error("连接远程oss服务器出错！",e);
		} catch (ClientException e) {
			log.error("连接oss客户端出错！",e);
		}
	}
	
	/**
	 * 通过快传输流上传
	 * @param filePath 必须包含文件名
	 */
	public static void uploadFileToOssByInputStream(String filePath, OssConfig ossConfig,InputStream inputStream) {

		try {
			OSS ossClient = OssUtil.getOssclient(ossConfig);

	        // filePath is used as the full key, and no content-type metadata is sent.
	        ossClient.putObject(ossConfig.getBucketName(), filePath, inputStream);
		} catch (OSSException e) {
            log.error("连接远程oss服务器出错！",e);
		} catch (ClientException e) {

            log.error("连接oss客户端出错！",e);
		}
	}

    public static void uploadFileToOssByInputStream(String fileExtName, String filePath, OssConfig ossConfig, InputStream inputStream) {
        try {
            OSS ossClient = OssUtil.getOssclient(ossConfig);
            ObjectMetadata objectMetadata = new ObjectMetadata();

            // The content type is derived from the extension passed in, not from the stored bytes.
            String contentType = OssContentType.of(fileExtName);
            objectMetadata.setContentType(contentType);
            ossClient.putObject(ossConfig.getBucketName(), filePath, inputStream, objectMetadata);
        } catch (OSSException e) {
            log.error("连接远程oss服务器出错！", e);
        } catch (ClientException e) {

            log.error("连接oss客户端出错！", e);
        }
    }

    public static void uploadFileToOssByInputStream(String fileExtName, String filePath, OssConfig ossConfig, InputStream inputStream, String accessAuth) {
        try {
            OSS ossClient = OssUtil.getOssclient(ossConfig);
            ObjectMetadata objectMetadata = new ObjectMetadata();

            String contentType = OssContentType.of(fileExtName);
            objectMetadata.setContentType(contentType);

            //设置权限
            if(StringUtils.hasText(accessAuth)){
                CannedAccessControlList cannedAcl = OssFileAccessAuthEnum.getAccessControlByCode(accessAuth);
                objectMetadata.setObjectAcl(cannedAcl);
            }

            ossClient.putObject(ossConfig.getBucketName(), filePath, inputStream, objectMetadata);
        } catch (OSSException e) {
            log.error("连接远程oss服务器出错！", e);
            // Rethrowing after logging lets OssFileClient callers see the failure, unlike the
            // overloads above.
            throw e;
        } catch (ClientException e) {

            log.error("连接oss客户端出错！", e);
            throw e;
        }
    }


	/**
     * 根据key下载某个文件到临时目录
     * 
     * @param filePath 上传文件路径 filePath=osskey
     */
	public static File downloadFile(String filePath, OssConfig ossConfig) {
    	OSS client= getOssclient(ossConfig);
    	// The temp name keeps only the key's text from its last dot onwards. For example,
    	// "reports/q1.pdf" becomes a random UUID plus ".pdf" in java.io.tmpdir, and a key with no
    	// dot gives a name with no extension. The random UUID means two downloads of the same key
    	// never write to the same file.
    	int dotIndex = filePath.lastIndexOf(".");
    	String fileName = UUID.randomUUID() + (dotIndex >= 0 ? filePath.substring(dotIndex) : "");
    	//临时目录，每个服务器可能不同
    	String dir = System.getProperty("java.io.tmpdir");
        fileName = dir + File.separator + fileName ;
		File dirFile = new File(dir);
		// Creates the temp directory if it is absent.
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		dirFile = new File(fileName);
        try {
            GetObjectRequest getObjectRequest = new GetObjectRequest(ossConfig.getBucketName(), filePath);
            client.getObject(getObjectRequest, dirFile);
            return dirFile;
        } catch (Throwable t) {
            log.error("从oss上下载文件,bucketName："+ossConfig.getBucketName()+";osskey："+filePath + ";下载的文件路径:" + fileName, t);
            if(t instanceof RuntimeException){
            	throw (RuntimeException)t;
            }else{
            	throw new RuntimeException(t);
            }
        }
    }
	
    /**
     * 根据key下载某个文件,获得osskey,直接转换为inputstream返回
     * 
     * @param filePath
     *            the key of file in oss
     */
	public static InputStream downloadByInputStream(String filePath, OssConfig ossConfig) {
        InputStream in = null;
        OSS client= getOssclient(ossConfig);
        try {
			OSSObject ossObject = client.getObject(ossConfig.getBucketName(), filePath);
			// The content stream is returned unclosed and holds the object's connection until the
			// caller closes it.
			in=ossObject.getObjectContent();
			return in;
        } catch (Throwable t) {
			log.error("从oss上下载文件,bucketName："+ossConfig.getBucketName()+";osskey："+filePath, t);
			if(t instanceof RuntimeException){
				throw (RuntimeException)t;
			}else{
				throw new RuntimeException(t);
			}
        }
    }
	
	/**
	 * 通过Key删除文件
	 */
	public static void deleteFile(String filePath, OssConfig ossConfig) {

		OSS ossClient = OssUtil.getOssclient(ossConfig);
		
		try {
		    // 删除OSS文件。
			ossClient.deleteObject(ossConfig.getBucketName(), filePath);
		} catch (OSSException oe) {
		    // The exception itself is not logged and the method returns normally, so a rejected or
		    // failed delete looks like success to the caller.
		    log.error("Caught an OSSException, which means your request made it to OSS, " +
		    		"but was rejected with an error response for some reason.");
		    return;
		} catch (ClientException ce) {
			log.error("Caught an ClientException, which means the client encountered " +
		    		"a serious internal problem while trying to communicate with OSS, " +
		    		"such as not being able to access the network.");
			return;
		}
	}

	public static List<String> listObjects(OssConfig ossConfig,String prefix) {

		OSS client= getOssclient(ossConfig);
		// Only one listing request is made and no continuation marker is followed, so just the
		// first page of keys under the prefix is returned.
		final ObjectListing objectListing = client.listObjects(ossConfig.getBucketName(),prefix);
		final List<OSSObjectSummary> sums = objectListing.getObjectSummaries();

		return sums.stream().map(OSSObjectSummary::getKey).collect(Collectors.toList());
	}

	public static void setObjectAcl(String filePath, OssConfig ossConfig, String accessAuth) {
		CannedAccessControlList cannedAcl;
		OSS client= getOssclient(ossConfig);
		// Only these three exact lowercase strings are accepted. Anything else, including null,
		// throws IllegalArgumentException before any request is sent.
		if("private".equals(accessAuth)){//私有读写
			cannedAcl=CannedAccessControlList.Private;
		}else if("public-read".equals(accessAuth)){//公共读
			cannedAcl=CannedAccessControlList.PublicRead;
		}else if("public-read-write".equals(accessAuth)) {//公共读写
			cannedAcl=CannedAccessControlList.PublicReadWrite;
		}else{
            throw new IllegalArgumentException("oss setObjectAcl accessAuth is error, accessAuth=" + accessAuth);
        }
		client.setObjectAcl(ossConfig.getBucketName(),filePath,cannedAcl);
	}

	/**
	 * 生成临时地址
	 * @param filePath 文件路径
	 * @param ossConfig 配置信息
	 * @param expiration 过期时间
	 */
	public static URL generatePresignedUrl(String filePath, OssConfig ossConfig, Date expiration) {
		OSS client= getOssclient(ossConfig);
		// The URL is signed with the shared client's credentials and stops working after
		// expiration.
		return client.generatePresignedUrl(ossConfig.getBucketName(),filePath,expiration);
	}

	public static void deleteFiles(List<String> filePaths,OssConfig ossConfig) {

		// Null or empty input returns before any client is created.
		if(filePaths==null||filePaths.isEmpty()){
			return ;
		}

		OSS ossClient = OssUtil.getOssclient(ossConfig);

		// Each key gets its own delete request. An exception on one key ends the loop, so the keys
		// after it are not deleted.
		for(String filePath:filePaths){
			ossClient.deleteObject(ossConfig.getBucketName(), filePath);
		}
	}
}
