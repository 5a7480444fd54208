package com.quanovio.plugin.file.controller;

import lombok.Data;

import java.io.Serializable;

/**
 * One uploaded file: the key the backend answered, and the original name.
 */
@Data
public class PluginUploadServiceRspDataBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    private String name;
}
