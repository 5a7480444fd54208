/*
 * Serves stored files over an unauthenticated path. It takes everything after the mapping prefix
 * as the file location, decodes it, rejects ".." segments, and fetches a local copy through
 * FileClient under a lock. It then streams that copy back with headers chosen by extension. The
 * plugin.file.type setting ("OSS", "OBS" or other) controls how the location is cut from the URI.
 */
package com.quanovio.plugin.file.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.file.FileClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件下载
 */
@RestController
@RequestMapping("/plugin/noauth/file/download/")
public class PluginNoauthFileDownloadController {

    private static final Logger log = LoggerFactory.getLogger(PluginNoauthFileDownloadController.class);


    /**
     * Defaults to an empty string, so neither the OSS nor the OBS branch below runs unless the
     * property is set.
     */
    @Value("${plugin.file.type:}")
    private String fileType;

    @Autowired
    private FileClient fileClient;

    private final Object lock = new Object();
    /**
     * 文件下载
     *
     * @param response 响应
     * @param request  请求
     */
    @RequestMapping(value = "/**")
    @BusiResponseBody
    public void download(HttpServletResponse response, HttpServletRequest request) throws IOException {
        InputStream in = null;
        String fullPath = request.getRequestURI();
        String url = "";
        // For "/plugin/noauth/file/download/a/b.pdf" the location becomes "/a/b.pdf" by default
        // and "a/b.pdf" when the type is OSS, because the trailing slash is then part of the cut.
        String repalceStr = "/plugin/noauth/file/download";
        if(fileType.equals("OSS")){
            repalceStr = "/plugin/noauth/file/download/";
        }
        int index = fullPath.indexOf(repalceStr);
        url = fullPath.substring(index+repalceStr.length(),fullPath.length());
        // URLDecoder turns "+" into a space, so "+" is first escaped as "%2B" and survives
        // decoding: "a+b%20c" becomes "a+b c". The next line turns any literal "%2B" left after
        // decoding, from an input "%252B", into "+".
        url = url.replaceAll("\\+","%2B");
        url = URLDecoder.decode(url,"UTF-8");
        url = url.replaceAll("%2B","+");
        // The check runs after decoding, so an encoded "%2E%2E" segment is caught too; the request
        // gets 400 before any storage call.
        if (containsParentSegment(url)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        try {
            // Object keys for OSS and OBS must not begin with "/", so one leading slash is
            // dropped; with OBS the cut above keeps it, so this strip is what removes it.
            if (fileType.equals("OSS") || fileType.equals("OBS")) {
                if (url.startsWith("/")) {
                    url = url.substring(1);
                }
            }
            File file;
            // 下载调用串行执行
            synchronized (lock) {
                log.debug("plugin-file下载：{}", url);
                file = fileClient.downloadToFile(url);
            }
            response.setCharacterEncoding("UTF-8");
            response.setContentType("application/octet-stream");
            // The download name is the last path segment, percent-encoded for the RFC 5987
            // filename* parameter.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

            fileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.toString() );

            String mimeType = "application/octet-stream";
            String contentDisposition = "attachment; filename*=UTF-8''" + fileName;

            // PDFs are sent inline so a browser can display them; HTML is forced to attachment,
            // and any other type stays application/octet-stream as an attachment.
            if (url.toLowerCase().endsWith(".pdf")) {
                mimeType = "application/pdf";
                contentDisposition = "inline; filename*=UTF-8''" + fileName;
            } else if (url.toLowerCase().endsWith(".html") || url.toLowerCase().endsWith(".htm")) {
                mimeType = "text/html";
                contentDisposition = "attachment; filename*=UTF-8''" + fileName;
            }

            response.setContentType(mimeType);
            response.setHeader("Content-Disposition", contentDisposition);

            in = new BufferedInputStream(new FileInputStream(file));
            OutputStream out = response.getOutputStream();

            // Copies the file to the response in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            log.error("plugin-file下载：{},发生异常", url,e);
            String errMsg = "plugin-file下载" + url + ",发生异常 " + e.getMessage();
            // Once headers or body bytes are committed the status can no longer change, so the
            // method just returns.
            if (response.isCommitted()) {
                return;
            }
            // Clears headers already set, such as the attachment Content-Disposition, before the
            // error response is written.
            response.reset();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errMsg);
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.write(errMsg);
            out.close();
        }finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Splits on both "/" and "\" and trims each segment, so "a/ .. /b" and "a\..\b" both count as
     * going up a level.
     */
    private static boolean containsParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }
}
