package com.quanovio.plugin.file;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * 文件操作客户端接口
 */
public interface FileClient {
    /**
     * 通过InputStream上传文件
     *
     * @param fileDir         文件指定的路径
     * @param uploadFileName  上传的时候文件名
     * @param uploadInputSteam 输入流
     * @return 返回文件的URL
     */
    String uploadFileByInputStream(String fileDir, String uploadFileName, InputStream uploadInputSteam);

    /**
     * 通过InputStream上传文件
     *
     * @param fileDir         文件指定的路径
     * @param uploadFileName  上传的时候文件名
     * @param uploadInputSteam 输入流
     * @param accessAuth  访问权限
     * @return 返回文件的URL
     */
    String uploadFileByInputStream(String fileDir, String uploadFileName, InputStream uploadInputSteam, String accessAuth);

    /**
     * 根据文件URL下载文件到本地
     *
     * @param fileUrl 文件URL
     * @return File 本地文件
     */
    File downloadToFile(String fileUrl);

    /**
     * 根据文件URL将文件下载到InputStream
     *
     * @param fileUrl 文件URL
     * @return InputStream 文件输入流
     */
    InputStream downLoadToInputStream(String fileUrl);

    /**
     * 列出所有对象
     *
     * @param filePath 文件路径
     * @return List<String> 文件名列表
     */
    List<String> listObjects(String filePath);

    /**
     * 列出所有对象
     *
     * @param filePath  文件路径
     * @param suffix    文件名后缀
     * @return List<String> 文件名列表
     */
    List<String> listFiles(String filePath, String suffix);


    /**
     * 设置对象权限
     *
     * @param key        对象Key
     * @param privateCode 权限 0-默认 1-私有 2-公开读 3-公开读写
     */
    void setObjectAcl(String key, String privateCode);


    /**
     * 获取文件的URL
     *
     * @param key        对象Key
     * @param expiration 过期时间
     * @return URL 文件URL
     */
    URL generatePresignedUrl(String key, Date expiration);

      /**
     * 批量删除指定url的对象
     * @param urls 对象URL列表
     */
     void deleteFiles(List<String> urls);

}
