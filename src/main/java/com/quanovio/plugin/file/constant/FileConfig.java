package com.quanovio.plugin.file.constant;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 文件上传配置类
 */
@Data
@Component
public class FileConfig {
    /**
     * 文件上传黑名单-文件类型
     */
    @Value("${file.upload.black-type:exe;bat;js;html;jar;dll;}")
    private String fileUploadBlackType;
}
