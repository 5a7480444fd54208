/*
 * Exposes JSON POST endpoints under ${ability.context}/electricityMock for product queries, plus
 * one endpoint that always fails. The queries cover page counts, SKU pages, details, sale state,
 * images, area limits, saleability, freight, promise tips, price and stock. Each handler passes
 * its deserialized body to the shared ProductService. Where a service method takes two request
 * objects, this controller fills the first and passes null for the second, which is the reverse of
 * the form-based ProductJdmController.
 */
package com.quanovio.plugin.mock.controller.product;

import com.quanovio.plugin.mock.api.BaseEntity;
import com.quanovio.plugin.mock.api.product.bo.GetSkuByPageReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.CheckAreaLimitFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.CheckFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetDetailFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetFreightFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetPromiseTipsFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetSellPriceFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetStockFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuImageFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuStateFjdmReqBo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.product.ProductService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The base path lacks the /api segment, so a route such as /getDetail here does not clash with
 * /api/product/getDetail in ProductJdmController.
 */
@RestController
@RequestMapping("${ability.context}/electricityMock")
public class ProductFjdmController {

    @Autowired
    private ProductService productService;

    /**
     * mock 调用返回异常
     * @return
     */
    @PostMapping({"/error1"})
    public AjaxResult error1() {
        // This always throws and never returns, so the AjaxResult return type is never produced.
        // The HTTP response is whatever the application's exception handling makes of a
        // RuntimeException.
        throw new RuntimeException("error!!");
    }

    /**
     * 查询商品总数,判断商品刷新还是商品清空
     * @return
     */
    @PostMapping({"/getPageNum"})
    public AjaxResult getPageNum(@RequestBody BaseEntity base) {
        // This is the same ProductService.getPageNum call as the form endpoint
        // /api/product/getPageNum, and only the way BaseEntity is built differs.
        return productService.getPageNum(base);
    }

    /**
     * 根据skuId分页查询商品列表
     * @param reqBo
     * @return
     */
    @PostMapping({"/getSkuByPage"})
    public AjaxResult getSkuByPage(@RequestBody GetSkuByPageReqBo reqBo) {
        // GetSkuByPageReqBo is also the type that /api/product/querySkuByPage binds from form
        // parameters.
        return productService.getSkuByPage(reqBo);
    }

    /**
     * 根据商品ID获取详细信息
     * @param fjdmReqBo
     * @return
     */
    @PostMapping({"/getDetail"})
    public AjaxResult getDetail(@RequestBody GetDetailFjdmReqBo fjdmReqBo) {

        // The body goes in the first slot and null in the second. Every two-argument call below
        // uses this order, the reverse of ProductJdmController.
        return productService.getDetail(fjdmReqBo,null);
    }

    /**
     * 查询SKU上下架
     * @param skuStateFjdmReqBo
     * @return
     */
    @PostMapping({"/skuState"})
    public AjaxResult skuState(@RequestBody SkuStateFjdmReqBo skuStateFjdmReqBo) {

        return productService.skuState(skuStateFjdmReqBo,null);
    }

    /**
     * 根据sku查询图片
     * @param fjdmReqBo
     * @return
     */
    @PostMapping({"/skuImage"})
    public AjaxResult skuImage(@RequestBody SkuImageFjdmReqBo fjdmReqBo) {

        return productService.skuImage(fjdmReqBo,null);
    }

    /**
     * 查询商品是否区域受限
     * @param fjdmReqBo
     * @return
     */
    @PostMapping({"/checkAreaLimit"})
    public AjaxResult checkAreaLimit(@RequestBody CheckAreaLimitFjdmReqBo fjdmReqBo) {
        return productService.checkAreaLimit(fjdmReqBo,null);
    }

    /**
     * 校验SKU是否可售卖
     * @param fjdmReqBo
     * @return
     */
    @PostMapping({"/check"})
    public AjaxResult check(@RequestBody CheckFjdmReqBo fjdmReqBo) {
        return productService.check(fjdmReqBo,null);
    }

    /**
     * 查询京东商品物流信息
     * @param fjdmReqBo
     * @return
     */
    @PostMapping({"/getFreight"})
    public AjaxResult getFreight(@RequestBody GetFreightFjdmReqBo fjdmReqBo) {
        return productService.getFreight(fjdmReqBo,null);
    }

    /**
     * 查询环保标签、七日无理由退货
     * @param fjdmReqBo
     * @return
     */
    @PostMapping({"/getPromiseTips"})
    public AjaxResult getPromiseTips(@RequestBody GetPromiseTipsFjdmReqBo fjdmReqBo) {
        return productService.getPromiseTips(fjdmReqBo,null);
    }

    /**
     * 查询商品售卖价格
     * @param fjdmReqBo
     * @return
     */
    @PostMapping({"/getSellPrice"})
    public AjaxResult getSellPrice(@RequestBody GetSellPriceFjdmReqBo fjdmReqBo) {
        return productService.getSellPrice(fjdmReqBo,null);
    }

    /**
     * 获取库存
     * @param fjdmReqBo
     * @return
     */
    @PostMapping({"/getNewStockById"})
    public AjaxResult getNewStockById(@RequestBody GetStockFjdmReqBo fjdmReqBo) {
        return productService.getNewStockById(fjdmReqBo,null);
    }

}
