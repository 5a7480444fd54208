/*
 * Copies each readable file under a classpath directory, gathered from all classpath roots, into a
 * file-system directory while keeping the relative paths.
 */
package com.quanovio.plugin.spool.utils;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 将类路径下的目录整体拷贝到文件系统
 */
public final class ResFileUtil {

    private ResFileUtil() {
    }

    public static void batCopyFileFromRes(String resPath, String targetPath) throws IOException {
        // Backslashes become slashes and outer slashes are trimmed, so "\conf\" and "/conf/" both
        // give "conf".
        String base = resPath.replace("\\", "/").replaceAll("^/+|/+$", "");
        for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:" + base + "/**")) {
            String url = resource.getURL().toString();
            int index = url.lastIndexOf(base + "/");
            // Skips unreadable resources, directory entries (URLs ending in "/") and URLs that do
            // not contain "base/".
            if (!resource.isReadable() || index < 0 || url.endsWith("/")) {
                continue;
            }
            // The relative path is the text after the last "base/". For ".../conf/a/b.xml" with
            // base "conf", the file goes to targetPath/a/b.xml, with parent directories created
            // and any existing file overwritten.
            File target = new File(targetPath, url.substring(index + base.length() + 1));
            try (InputStream in = resource.getInputStream()) {
                FileUtils.copyInputStreamToFile(in, target);
            }
        }
    }
}
