/*
 * Provides insert, delete, update and lookup endpoints for KuanghaoTestBO records. Each binds
 * request parameters into a KuanghaoTestBO, hands it to KuanghaoTestService and wraps the
 * service's result in a ResponseBO with code 0. Errors are not caught here; they leave through the
 * declared throws Exception. Date fields are bound through the editor registered in initBinder.
 */
package com.zenronix.opermanage.controller;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.zenronix.opermanage.entity.ResponseBO;
import com.zenronix.opermanage.entity.RspPage;
import com.zenronix.opermanage.entity.bo.KuanghaoTestBO;
import com.zenronix.opermanage.service.KuanghaoTestService;
import com.zenronix.opermanage.tools.BaseTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/opermanage/kuanghaoTest")
public class KuanghaoTestController {
	static final Logger logger = LoggerFactory.getLogger(KuanghaoTestController.class);

	@Autowired
	private KuanghaoTestService kuanghaoTestService;
	
	@InitBinder
	protected void initBinder(WebDataBinder binder) {
	    // Date parameters are parsed as yyyy-MM-dd. Because allowEmpty is true, an empty value
	    // binds as null. SimpleDateFormat is lenient by default, so an out-of-range day or month
	    // rolls over instead of failing. A new format is built for each binder because
	    // SimpleDateFormat is not thread-safe.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    binder.registerCustomEditor(Date.class, new CustomDateEditor(dateFormat, true));
	}

	/**
	 * 创建方法：插入一条数据。
	 **/
	@RequestMapping("/insert")
	@BusiResponseBody
	public ResponseBO insert(KuanghaoTestBO kuanghaoTestBO) throws Exception {
		// 生成序列ID作为插入主键
		kuanghaoTestBO.setId(String.valueOf(BaseTool.sequenceId()));
		
		// The generated sequence ID replaces any id sent by the client. The response carries the
		// object the service returns, not the bound one.
		kuanghaoTestBO = kuanghaoTestService.insert(kuanghaoTestBO);
		
		ResponseBO response = new ResponseBO();
		response.setCode("0");
		response.setData(kuanghaoTestBO);
		return response;
	}
	
	/**
	 * 创建方法：根据Id删除一条数据。
	 **/
	@RequestMapping("/deleteById")
	@BusiResponseBody
	public ResponseBO deleteById(KuanghaoTestBO kuanghaoTestBO) throws Exception {
		// Only a code is returned; no data is attached on delete.
		kuanghaoTestService.deleteById(kuanghaoTestBO);
		
		ResponseBO response = new ResponseBO();
		response.setCode("0");
		return response;
	}
	
	/**
	 * 创建方法：根据Id更新一条数据。
	 **/
	@RequestMapping("/updateById")
	@BusiResponseBody
	public ResponseBO updateById(KuanghaoTestBO kuanghaoTestBO) throws Exception {
		// The reference is reassigned to the service's result, so a null return gives null data in
		// the response.
		kuanghaoTestBO = kuanghaoTestService.updateById(kuanghaoTestBO);
		
		ResponseBO response = new ResponseBO();
		response.setCode("0");
		response.setData(kuanghaoTestBO);
		return response;
	}
	
	/**
	 * 创建方法：根据Id查询数据。
	 **/
	@RequestMapping("/queryById")
	@BusiResponseBody
	public ResponseBO queryById(KuanghaoTestBO kuanghaoTestBO) throws Exception {
		kuanghaoTestBO = kuanghaoTestService.queryById(kuanghaoTestBO);
		
		ResponseBO response = new ResponseBO();
		response.setCode("0");
		response.setData(kuanghaoTestBO);
		return response;
	}
	
	/**
	 * 创建方法：通过条件列表查询。
	 **/
	@RequestMapping("/queryListByCondition")
	@BusiResponseBody
	public ResponseBO queryListByCondition(int pageNo, int pageSize, KuanghaoTestBO kuanghaoTestBO) throws Exception {
		List<KuanghaoTestBO> listData = kuanghaoTestService.queryListByCondition(kuanghaoTestBO);

		ResponseBO response = new ResponseBO();
		response.setCode("0");
		response.setData(listData);
		return response;
	}
	
	/**
	 * 创建方法：查询列表全部数据。
	 **/
	@RequestMapping("/queryAll")
	@BusiResponseBody
	public ResponseBO queryAll() throws Exception {
		List<KuanghaoTestBO> listData = kuanghaoTestService.queryAll();

		ResponseBO response = new ResponseBO();
		response.setCode("0");
		response.setData(listData);
		return response;
	}
	
	/**
	 * 创建方法：通过条件列表分页查询。
	 **/
	@RequestMapping("/queryListByConditionPage")
	@BusiResponseBody
	public ResponseBO queryListByConditionPage(int pageNo, int pageSize, KuanghaoTestBO kuanghaoTestBO) throws Exception {
		// pageNo and pageSize are primitive ints, so requests must supply both. The RspPage the
		// service returns is sent as the data unchanged.
		RspPage<KuanghaoTestBO> rspPageBO = kuanghaoTestService.queryListByConditionPage(pageNo, pageSize, kuanghaoTestBO);
		
		ResponseBO response = new ResponseBO();
		response.setCode("0");
		response.setData(rspPageBO);
		return response;
	}
}
