package com.quanovio.plugin.mock.api.activity.po;

import lombok.Data;

import java.math.BigDecimal;

/**
* @desc   订单明细
*/
@Data
public class ActivityOrderItemPo{
	/**
	 * 订单明细ID
	*/
	private Long ordItemId;
	/**
	 * 订单号
	*/
	private String orderId;
	/**
	 * 商品ID
	*/
	private String skuId;
	/**
	 * 商品框架下单码
	*/
	private String skuCode;
	/**
	 * 商品名称
	*/
	private String skuName;
	/**
	 * 商品主图
	*/
	private String skuPicUrl;
	/**
	 * 商品类型（0-普通商品，1-赠品，2-套包商品，3-服务商品，4-虚拟商品）
	*/
	private Integer skuType;
	/**
	 * 订单明细数量
	*/
	private BigDecimal num;
	/**
	 * 订单明细商品单价
	*/
	private BigDecimal price;
	/**
	 * 订单明细商品总价
	*/
	private BigDecimal totalAmt;
	/**
	 * 商品积分
	*/
	private BigDecimal skuScore;
	/**
	 * 预计参与返现金额
	*/
	private BigDecimal personMoney;
	/**
	 * 商品包装规格
	*/
	private String spec;
	/**
	 * 型号
	*/
	private String model;
	/**
	 * 物品税率
	*/
	private BigDecimal taxRate;
	/**
	 * 税务编码
	*/
	private String taxCode;
	/**
	 * 扩展字段1
	*/
	private String extField1;
	/**
	 * 扩展字段2
	*/
	private String extField2;
	/**
	 * 扩展字段5
	*/
	private String extField5;
	/**
	 * 扩展字段4
	*/
	private String extField4;
	/**
	 * 扩展字段3
	*/
	private String extField3;
	/**
	 * 电商价
	*/
	private BigDecimal ecPrice;

	/**
	 * 商品imgUrl
	 */
	private String imgUrl;

	/**
	 * 赠品List
	 */
	private String gifSkuList;
}
