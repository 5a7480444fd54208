/*
 * Exposes the mock's product-management endpoints under a base path whose prefix is read from the
 * ability.context property. Each handler takes a POST, binds the request into a typed object and
 * passes it to the single injected ProductManageService. It returns that service's AjaxResult
 * unchanged, so all checks, persistence and error shaping happen in the service. The controller
 * holds no state besides that service reference, and no handler needs another to have been called
 * first. Queries use POST like the writes do, so clients send their filters in the body rather
 * than in the query string.
 */
package com.quanovio.plugin.mock.controller.product;

import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.mock.api.product.bo.DeleteSpuOrSkuListReqBo;
import com.quanovio.plugin.mock.api.product.bo.ImportProductReqBo;
import com.quanovio.plugin.mock.api.product.bo.ProductManageInfoBo;
import com.quanovio.plugin.mock.api.product.bo.ProductManageReqBo;
import com.quanovio.plugin.mock.api.product.bo.PushProductMessageReqBo;
import com.quanovio.plugin.mock.api.product.bo.QryProductListReqBo;
import com.quanovio.plugin.mock.api.product.bo.UpdateInquiryIdReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetDetailFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetSellPriceFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuImageFjdmRspBo;
import com.quanovio.plugin.mock.api.product.po.ProductLimitPo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import com.quanovio.plugin.mock.api.product.po.ProductSpuPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.product.ProductManageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 描述：上架管理 Controller
 *
 * </pre>
 */
@RestController
@RequestMapping("${ability.context}/electricityMock")
public class ProductManageController {


    /**
     * Injected by Spring through the field. The injection is required by default, so the
     * application context fails to start if no ProductManageService bean exists, and no handler
     * can run without it.
     */
    @Autowired
    private ProductManageService productManageService;

    /**
     * 查询商品列表
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/qryProductList")
    public AjaxResult qryProductList(@RequestBody QryProductListReqBo reqBo) {
        // The JSON body becomes a QryProductListReqBo and goes to the service untouched. A request
        // with no body is rejected by Spring before this line, because @RequestBody is required by
        // default; that rule holds for every body-taking handler here.
        return productManageService.qryProductList(reqBo);
    }

    /**
     * 删除商品SPU或SKU
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/deleteSpuOrSkuList")
    public AjaxResult deleteSpuOrSkuList(@RequestBody DeleteSpuOrSkuListReqBo reqBo) {
        // No pre-check is done here, so an empty or unknown selection reaches the service as-is
        // and the outcome is whatever AjaxResult the service builds.
        return productManageService.deleteSpuOrSkuList(reqBo);
    }


    /**
     * 查询商品基本信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/qryProductInfo")
    public AjaxResult qryProductInfo(@RequestBody ProductManageReqBo reqBo) {
        // The same ProductManageReqBo type also carries the pool and limit requests further down,
        // so a field added for one of those endpoints is accepted by this one too.
        return productManageService.qryProductInfo(reqBo);
    }

    /**
     * 查询商品服务信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/qryProductSpu")
    public AjaxResult qryProductSpu(@RequestBody ProductSpuPo reqBo) {
        // The persistence object ProductSpuPo is used directly as the wire format for query, add,
        // update and delete. Renaming one of its fields changes the JSON contract of all four
        // endpoints at once.
        return productManageService.qryProductSpu(reqBo);
    }


    /**
     * 新增商品服务信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/addProductSpu")
    public AjaxResult addProductSpu(@RequestBody ProductSpuPo reqBo) {
        // Takes the same ProductSpuPo as the query above; which fields an add needs is decided by
        // the service, not by binding.
        return productManageService.addProductSpu(reqBo);
    }


    /**
     * 修改商品服务信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/updateProductSpu")
    public AjaxResult updateProductSpu(@RequestBody ProductSpuPo reqBo) {
        return productManageService.updateProductSpu(reqBo);
    }


    /**
     * 删除商品信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/deleteProductSpu")
    public AjaxResult deleteProductSpu(@RequestBody ProductSpuPo reqBo) {
        return productManageService.deleteProductSpu(reqBo);
    }


    /**
     * 新增商品SKU信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/addProductSku")
    public AjaxResult addProductSku(@RequestBody ProductSkuPo reqBo) {
        // The plain add and the copy add below accept an identical ProductSkuPo body, so the two
        // differ only in the service method they reach.
        return productManageService.addProductSku(reqBo);
    }

    /**
     * 新增商品SKU信息(复制)
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/addCopyProductSku")
    public AjaxResult addCopyProductSku(@RequestBody ProductSkuPo reqBo) {
        // Same input type as addProductSku. Any copy-specific behaviour is not visible at this
        // layer.
        return productManageService.addCopyProductSku(reqBo);
    }


    /**
     * 变更商品SKU状态
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/updateProductSkuState")
    public AjaxResult updateProductSkuState(@RequestBody PushProductMessageReqBo reqBo) {
        // Takes PushProductMessageReqBo, the same body type the product-message push endpoint
        // uses, rather than ProductSkuPo like the other SKU endpoints.
        return productManageService.updateProductSkuState(reqBo);
    }


    /**
     * 修改商品SKU信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/updateProductSku")
    public AjaxResult updateProductSku(@RequestBody ProductSkuPo reqBo) {
        // ProductSkuPo is shared by add, copy, update and delete, so the JSON shape of all four
        // SKU writes moves together.
        return productManageService.updateProductSku(reqBo);
    }


    /**
     * 删除商品SKU信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/deleteProductSku")
    public AjaxResult deleteProductSku(@RequestBody ProductSkuPo reqBo) {
        return productManageService.deleteProductSku(reqBo);
    }


    /**
     * 修改商品价格信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/updateProductPrice")
    public AjaxResult updateProductPrice(@RequestBody ProductManageInfoBo reqBo) {
        // The price, ladder-price, image and attribute updates all bind the same
        // ProductManageInfoBo. Which part of it each one reads is up to its service method.
        return productManageService.updateProductPrice(reqBo);
    }


    /**
     * 修改商品阶梯价格信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/updateProductLadderPrice")
    public AjaxResult updateProductLadderPrice(@RequestBody ProductManageInfoBo reqBo) {
        return productManageService.updateProductLadderPrice(reqBo);
    }


    /**
     * 修改商品图片信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/updateProductImage")
    public AjaxResult updateProductImage(@RequestBody ProductManageInfoBo reqBo) {
        return productManageService.updateProductImage(reqBo);
    }


    /**
     * 修改商品属性信息
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/updateProductAttribute")
    public AjaxResult updateProductAttribute(@RequestBody ProductManageInfoBo reqBo) {
        return productManageService.updateProductAttribute(reqBo);
    }


    /**
     * 查询范围池商品
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/qryPoolSku")
    public AjaxResult qryPoolSku(@RequestBody ProductManageReqBo reqBo) {
        // The in-pool and out-of-pool queries, and the four pool add and delete endpoints below,
        // all bind ProductManageReqBo.
        return productManageService.qryPoolSku(reqBo);
    }


    /**
     * 查询范围池外商品
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/qryNoPoolSku")
    public AjaxResult qryNoPoolSku(@RequestBody ProductManageReqBo reqBo) {
        return productManageService.qryNoPoolSku(reqBo);
    }


    /**
     * 删除范围池
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/deletePool")
    public AjaxResult deletePool(@RequestBody ProductManageReqBo reqBo) {
        return productManageService.deletePool(reqBo);
    }

    /**
     * 删除范围池商品
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/deletePoolSku")
    public AjaxResult deletePoolSku(@RequestBody ProductManageReqBo reqBo) {
        return productManageService.deletePoolSku(reqBo);
    }

    /**
     * 新增范围池
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/addPool")
    public AjaxResult addPool(@RequestBody ProductManageReqBo reqBo) {
        return productManageService.addPool(reqBo);
    }

    /**
     * 新增范围池商品
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/addPoolSku")
    public AjaxResult addPoolSku(@RequestBody ProductManageReqBo reqBo) {
        return productManageService.addPoolSku(reqBo);
    }

    /**
     * 商品批量上架
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/pushBulk")
    public AjaxResult pushBulk(@RequestBody ProductManageReqBo manageReqBo) {
        // The batch listing request uses the same ProductManageReqBo as the pool calls; only the
        // service method differs.
        return productManageService.pushBulk(manageReqBo);
    }

    /**
     * 查询商户京东类目id
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/qryCategoryId")
    public AjaxResult qryCategoryId() {
        // No request body is bound, so anything this lookup depends on has to come from the
        // service's own context, not from the caller.
        return productManageService.qryCategoryId();
    }

    /**
     * 商户:商品属性
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/setDetail")
    public AjaxResult setDetail(@RequestBody GetDetailFjdmRspBo reqBo) {
        // The body is bound to a type named as a response object. This endpoint and the two below
        // take that response shape as their input.
        return productManageService.setDetail(reqBo);
    }

    /**
     * 商户:销售价
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/setSellPrice")
    public AjaxResult setSellPrice(@RequestBody GetSellPriceFjdmRspBo reqBo) {
        return productManageService.setSellPrice(reqBo);
    }

    /**
     * 商户:商品图片
     *
     * @return com.quanovio.plugin.mock.constant.AjaxResult
     */
    @PostMapping("/setSkuImage")
    public AjaxResult setSkuImage(@RequestBody SkuImageFjdmRspBo reqBo) {
        // Image input follows the same pattern as setDetail and setSellPrice: a response-shaped Bo
        // read from the JSON body.
        return productManageService.setSkuImage(reqBo);
    }


    /**
     * 导入商品信息
     */
    @PostMapping("/importProduct")
    @BusiResponseBody
    public AjaxResult importProduct(@ModelAttribute ImportProductReqBo importDocxReqBo) {
        // @ModelAttribute binds from request parameters and form fields rather than a JSON body,
        // so this is the one endpoint here that callers post as form data. It also carries the
        // extra @BusiResponseBody annotation.
        return productManageService.importProduct(importDocxReqBo);
    }

    /**
     * 查询商品限制列表
     */
    @PostMapping("/qryProductLimitList")
    public AjaxResult qryProductLimitList(@RequestBody ProductManageReqBo reqBo) {
        // The limit list reuses ProductManageReqBo as its query object.
        return productManageService.qryProductLimitList(reqBo);
    }

    /**
     * 修改商品限制
     */
    @PostMapping("/updateProductLimit")
    public AjaxResult updateProductLimit(@RequestBody ProductLimitPo reqBo) {
        // The limit row's persistence type ProductLimitPo is taken straight from the JSON body.
        return productManageService.updateProductLimit(reqBo);
    }

    /**
     * 查询卫星商品返回限制枚举
     */
    @PostMapping("/getLimitEnum")
    public AjaxResult getLimitEnum() {
        // No input is bound; the result depends only on the service.
        return productManageService.getLimitEnum();
    }

    /**
     * 修改单次询货单编号
     */
    @PostMapping("/updateInquiryId")
    public AjaxResult updateInquiryId(@RequestBody UpdateInquiryIdReqBo reqBo) {
        // UpdateInquiryIdReqBo is used by this endpoint alone.
        return productManageService.updateInquiryId(reqBo);
    }

}
