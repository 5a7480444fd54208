package com.quanovio.plugin.spool.grab.service;

import freemarker.template.TemplateException;

import java.io.IOException;

/**
 * 文件 FileBeatYmlInitService
 */
public interface InitFileBeatYmlService {

    /**
     * service层初始化文件 Template
     *
     * @param linuxPath 生成文件存放路径
     * @param rootPath  添加的root 路径
     */
    void doService(String linuxPath, String rootPath) throws IOException, TemplateException;
}
