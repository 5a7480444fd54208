/*
 * Response body for the upload endpoint, carrying one name and URL entry for each uploaded file in
 * request order.
 */
package com.quanovio.plugin.file.controller;

import com.quanovio.plugin.base.bo.RspBaseBO;
import lombok.Data;

import java.util.List;

/**
 *  上传响应Bo
 */
@Data
public class PluginUploadServiceRspBo extends RspBaseBO {

	private static final long serialVersionUID = -7889131740467631497L;

	private List<PluginUploadServiceRspDataBo> fileList;

}
