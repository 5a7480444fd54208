/*
 * Exposes form-urlencoded POST endpoints under ${ability.context}/electricityMock/api for product,
 * price, stock, freight, promise, comment, third-party and area queries. Most handlers convert the
 * servlet parameter map with ControllerUtil.servletMapConvert, bind it onto a request BO with
 * BeanMapper, and return ProductService's AjaxResult unchanged. getJDAddressFromAddress skips the
 * binding and checkArea reads nothing. Operations shared with ProductFjdmController put the BO in
 * the second service argument and null in the first, the reverse of that controller. These routes
 * share the /api base with OrderJdmController, and none of them repeats its paths.
 */
package com.quanovio.plugin.mock.controller.product;

import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.BaseEntity;
import com.quanovio.plugin.mock.api.product.bo.GetSkuByPageReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.CheckAreaLimitJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.CheckJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetCommentSummaryJdVopReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetDetailJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetFreightJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetPromiseTipsJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetSellPriceJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetStockJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetThirdPartBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.SkuImageJdmReqBo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.product.ProductService;
import com.quanovio.plugin.mock.util.ControllerUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 京东购物商品接口
 */
@RestController
@RequestMapping({"${ability.context}/electricityMock/api"})
public class ProductJdmController {

    // This is the controller's only dependency, and no state is kept between requests.
    @Autowired
    private ProductService productService;

    /**
     * 查询商品总数,判断商品刷新还是商品清空
     * @param request
     * @return
     */
    @PostMapping(value = "/product/getPageNum", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getPageNum(HttpServletRequest request) {
        // Every endpoint here declares consumes form-urlencoded, so Spring answers other
        // Content-Types with 415 before this line runs. With a form body, getParameterMap() holds
        // both query and body parameters.
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // BaseEntity is also the JSON body of /getPageNum in ProductFjdmController, so both routes
        // reach the same getPageNum call.
        BaseEntity baseEntity = BeanMapper.map(params, BaseEntity.class);
        return productService.getPageNum(baseEntity);
    }

    /**
     * 根据skuId获取sku分页
     * @param request
     * @return
     */
    @PostMapping(value = "/product/querySkuByPage", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getSkuByPage(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // This binds GetSkuByPageReqBo, the type that /getSkuByPage in ProductFjdmController
        // receives as JSON, but here its fields come from form parameters.
        GetSkuByPageReqBo getSkuByPageReqBo = BeanMapper.map(params, GetSkuByPageReqBo.class);
        return productService.getSkuByPage(getSkuByPageReqBo);
    }

    /**
     * 查询商品详情
     * @param request
     * @return
     */
    @PostMapping(value = "/product/getDetail", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getDetail(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        GetDetailJdmReqBo getDetailJdmReqBo = BeanMapper.map(params, GetDetailJdmReqBo.class);
        // The call passes null first and the BO second, the reverse of ProductFjdmController's
        // call. Every two-argument service call below uses the same order.
        return productService.getDetail(null,getDetailJdmReqBo);
    }

    /**
     * 查询商品上下架
     * @param request
     * @return
     */
    @PostMapping(value = "/product/skuState", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult skuState(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // This binds SkuImageJdmReqBo, the same type skuImage uses, so both endpoints read the
        // same parameters.
        SkuImageJdmReqBo skuImageJdmReqBo = BeanMapper.map(params, SkuImageJdmReqBo.class);
        return productService.skuState(null,skuImageJdmReqBo);
    }

    /**
     * 根据sku查询图片
     * @param request
     * @return
     */
    @PostMapping(value = "/product/skuImage", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult skuImage(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        SkuImageJdmReqBo skuImageJdmReqBo = BeanMapper.map(params, SkuImageJdmReqBo.class);
        return productService.skuImage(null,skuImageJdmReqBo);
    }

    /**
     * 查询商品是否区域受限
     * @param request
     * @return
     */
    @PostMapping(value = "/product/checkAreaLimit", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult checkAreaLimit(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        CheckAreaLimitJdmReqBo checkAreaLimitJdmReqBo = BeanMapper.map(params, CheckAreaLimitJdmReqBo.class);
        // The service receives the area-limit BO in its second slot, while the JSON
        // /checkAreaLimit route fills the first.
        return productService.checkAreaLimit(null,checkAreaLimitJdmReqBo);
    }

    /**
     * 校验SKU是否可售卖
     * @param request
     * @return
     */
    @PostMapping(value = "/product/check", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult check(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        CheckJdmReqBo checkJdmReqBo = BeanMapper.map(params, CheckJdmReqBo.class);
        return productService.check(null,checkJdmReqBo);
    }

    /**
     * 查询京东商品物流信息
     * @param request
     * @return
     */
    @PostMapping(value = "/order/getFreight", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getFreight(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // This route is mapped under /order although it serves product freight, giving
        // /api/order/getFreight, which does not overlap any route in OrderJdmController.
        GetFreightJdmReqBo getFreightJdmReqBo = BeanMapper.map(params, GetFreightJdmReqBo.class);
        return productService.getFreight(null,getFreightJdmReqBo);
    }

    /**
     * 查询环保标签
     * @param request
     * @return
     */
    @PostMapping(value = "/order/getPromiseTips", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getPromiseTips(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        GetPromiseTipsJdmReqBo getPromiseTipsJdmReqBo = BeanMapper.map(params, GetPromiseTipsJdmReqBo.class);
        return productService.getPromiseTips(null,getPromiseTipsJdmReqBo);
    }

    /**
     * 查询环保标签
     * @param request
     * @return
     */
    @PostMapping(value = "/order/getPromiseInfo", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getPromiseInfo(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // This binds the same GetPromiseTipsJdmReqBo as getPromiseTips but calls the
        // single-argument getPromiseInfo, so both routes accept one parameter set.
        GetPromiseTipsJdmReqBo getPromiseTipsJdmReqBo = BeanMapper.map(params, GetPromiseTipsJdmReqBo.class);
        return productService.getPromiseInfo(getPromiseTipsJdmReqBo);
    }

    /**
     * 查询商品评论
     * @param request
     * @return
     */
    @PostMapping(value = "/product/getCommentSummarys", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getCommentSummary(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        GetCommentSummaryJdVopReqBo getCommentSummaryJdVopReqBo = BeanMapper.map(params, GetCommentSummaryJdVopReqBo.class);
        // This service method takes one argument and has no counterpart route in
        // ProductFjdmController.
        return productService.getCommentSummary(getCommentSummaryJdVopReqBo);
    }

    /**
     * 查询商品售卖价格
     * @param request
     * @return
     */
    @PostMapping(value = "/price/getSellPrice", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getSellPrice(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        GetSellPriceJdmReqBo getSellPriceJdmReqBo = BeanMapper.map(params, GetSellPriceJdmReqBo.class);
        return productService.getSellPrice(null,getSellPriceJdmReqBo);
    }

    /**
     * 查询商品库存
     * @param request
     * @return
     */
    @PostMapping(value = "/stock/getNewStockById", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getNewStockById(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        GetStockJdmReqBo getStockJdmReqBo = BeanMapper.map(params, GetStockJdmReqBo.class);
        // The stock BO fills the second slot, matching the order of the other shared calls in this
        // controller.
        return productService.getNewStockById(null,getStockJdmReqBo);
    }

    /**
     * 查询第三方商品渠道信息
     * @param request
     * @return
     */
    @PostMapping(value = "/thirdPart/getThirdPart", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getThirdPart(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        GetThirdPartBo getThirdPartBo = BeanMapper.map(params, GetThirdPartBo.class);
        // This is a single-argument call reached only through this form route.
        return productService.getThirdPart(getThirdPartBo);
    }

    /**
     * 根据地址查询京东地址，请求参数原样交给服务处理
     * @param request
     * @return
     */
    @PostMapping(value = "/area/getJDAddressFromAddress", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult getJDAddressFromAddress(HttpServletRequest request) {
        Map<String,Object> params= ControllerUtil.servletMapConvert(request.getParameterMap());
        // The converted map is passed on as is, with no BO, so the meaning of each parameter name
        // is settled only inside getJDAddressFromAddress.
        return productService.getJDAddressFromAddress(params);
    }

    /**
     * 校验地址，不读取请求参数
     */
    @PostMapping(value = "/area/checkArea", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public AjaxResult checkArea(HttpServletRequest request) {
        // Even though nothing is read, the consumes condition still turns away non-form
        // Content-Types with 415 before this call.
        return productService.checkArea();
    }
}
