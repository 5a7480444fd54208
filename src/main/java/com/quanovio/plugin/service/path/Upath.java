package com.quanovio.plugin.service.path;

import com.quanovio.plugin.model.FaceMsgContext;

/**
 * @description: 顶级路径解析器
 **/
public interface Upath {

	/**
	 * 根据 $.xxx.xx.xx 获取数据
	 * @param faceMsgContext 报文工具
	 * @param path 原有路径
	 * @return 解析到的数据
	 *
	 * @param <M>
	 */
	<M> Object get(final FaceMsgContext<M> faceMsgContext, String path);

	/**
	 * 根据 $.xxx.xx.xx 修改数据
	 * @param faceMsgContext 报文工具
	 * @param path 原有路径
	 * @param value 修改值
	 * @return 是否修改成果
	 *
	 * @param <M>
	 */
	<M> Boolean put(final FaceMsgContext<M> faceMsgContext, String path, Object value);


	<M> Object remove(final FaceMsgContext<M> faceMsgContext, String path);




}
