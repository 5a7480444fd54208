/*
 * Declares the contract for the mock product back office. Every method returns an AjaxResult, so
 * callers get each result through that one wrapper type rather than a typed value. Most inputs
 * fall into groups that share a request type: ProductSpuPo for four SPU operations, ProductSkuPo
 * for four SKU operations, ProductManageInfoBo for the four price, ladder price, image and
 * attribute updates, and ProductManageReqBo for nine query, pool, push and limit operations. Two
 * methods take no argument and every other method takes exactly one request object. The interface
 * itself fixes no order of calls.
 */
package com.quanovio.plugin.mock.service.product;

import cn.hutool.core.collection.CollUtil;
import com.alibaba.excel.EasyExcel;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.base.bo.RspPage;
import com.quanovio.plugin.mock.api.product.bo.DeleteSpuOrSkuListReqBo;
import com.quanovio.plugin.mock.api.product.bo.GetSkuByPageReqBo;
import com.quanovio.plugin.mock.api.product.bo.ImportProductBo;
import com.quanovio.plugin.mock.api.product.bo.ImportProductReqBo;
import com.quanovio.plugin.mock.api.product.bo.ProductLimitEnumBo;
import com.quanovio.plugin.mock.api.product.bo.ProductManageInfoBo;
import com.quanovio.plugin.mock.api.product.bo.ProductManageReqBo;
import com.quanovio.plugin.mock.api.product.bo.PushProductMessageReqBo;
import com.quanovio.plugin.mock.api.product.bo.QryNoPoolSkuRspBo;
import com.quanovio.plugin.mock.api.product.bo.QryProductCategoryRspBo;
import com.quanovio.plugin.mock.api.product.bo.QryProductListMapperBo;
import com.quanovio.plugin.mock.api.product.bo.QryProductListReqBo;
import com.quanovio.plugin.mock.api.product.bo.QryProductListRspBo;
import com.quanovio.plugin.mock.api.product.bo.UpdateInquiryIdReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.AttributeBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetDetailFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetSellPriceFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.LadderPriceBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuImageFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuInfoBo;
import com.quanovio.plugin.mock.api.product.po.AddrCityPo;
import com.quanovio.plugin.mock.api.product.po.AddrProvincePo;
import com.quanovio.plugin.mock.api.product.po.ProductAttributePo;
import com.quanovio.plugin.mock.api.product.po.ProductCategoryPo;
import com.quanovio.plugin.mock.api.product.po.ProductImagePo;
import com.quanovio.plugin.mock.api.product.po.ProductLadderPricePo;
import com.quanovio.plugin.mock.api.product.po.ProductLimitPo;
import com.quanovio.plugin.mock.api.product.po.ProductPoolPo;
import com.quanovio.plugin.mock.api.product.po.ProductPricePo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPo;
import com.quanovio.plugin.mock.api.product.po.ProductSkuPoolPo;
import com.quanovio.plugin.mock.api.product.po.ProductSpuPo;
import com.quanovio.plugin.mock.api.product.po.ProductSummaryPo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.dao.MockAddrCityMapper;
import com.quanovio.plugin.mock.dao.MockAddrProvinceMapper;
import com.quanovio.plugin.mock.dao.MockProductAttributeMapper;
import com.quanovio.plugin.mock.dao.MockProductCategoryMapper;
import com.quanovio.plugin.mock.dao.MockProductImageMapper;
import com.quanovio.plugin.mock.dao.MockProductLadderPriceMapper;
import com.quanovio.plugin.mock.dao.MockProductLimitMapper;
import com.quanovio.plugin.mock.dao.MockProductPoolMapper;
import com.quanovio.plugin.mock.dao.MockProductPriceMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuMapper;
import com.quanovio.plugin.mock.dao.MockProductSkuPoolMapper;
import com.quanovio.plugin.mock.dao.MockProductSpuMapper;
import com.quanovio.plugin.mock.dao.MockProductStockMapper;
import com.quanovio.plugin.mock.dao.MockProductSummaryMapper;
import com.quanovio.plugin.mock.service.product.ProductManageService;
import com.quanovio.plugin.mock.service.product.ProductMessageService;
import com.quanovio.plugin.mock.util.ReadExcelListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 商品后台维护的模拟服务
 */
public interface ProductManageService {

    /**
     * Uses its own QryProductListReqBo rather than ProductManageReqBo, the type shared by the
     * other query methods.
     */
    AjaxResult qryProductList(QryProductListReqBo reqBo);

    AjaxResult deleteSpuOrSkuList(DeleteSpuOrSkuListReqBo reqBo);

    /**
     * Shares ProductManageReqBo with the pool, push and limit methods, so a change to that type
     * affects all nine of them.
     */
    AjaxResult qryProductInfo(ProductManageReqBo reqBo);

    AjaxResult qryProductSpu(ProductSpuPo reqBo);

    AjaxResult addProductSpu(ProductSpuPo reqBo);

    AjaxResult updateProductSpu(ProductSpuPo reqBo);

    AjaxResult deleteProductSpu(ProductSpuPo reqBo);

    AjaxResult addProductSku(ProductSkuPo reqBo);

    AjaxResult addCopyProductSku(ProductSkuPo reqBo);

    /**
     * Unlike the SKU methods around it, this takes a PushProductMessageReqBo instead of a
     * ProductSkuPo.
     */
    AjaxResult updateProductSkuState(PushProductMessageReqBo reqBo);

    AjaxResult updateProductSku(ProductSkuPo reqBo);

    AjaxResult deleteProductSku(ProductSkuPo reqBo);

    /**
     * These four update methods share ProductManageInfoBo, so one request type carries price,
     * ladder price, image and attribute input alike.
     */
    AjaxResult updateProductPrice(ProductManageInfoBo reqBo);

    AjaxResult updateProductLadderPrice(ProductManageInfoBo reqBo);

    AjaxResult updateProductImage(ProductManageInfoBo reqBo);

    AjaxResult updateProductAttribute(ProductManageInfoBo reqBo);

    /**
     * The pool methods from here through addPoolSku all take the same ProductManageReqBo type.
     */
    AjaxResult qryPoolSku(ProductManageReqBo reqBo);

    AjaxResult qryNoPoolSku(ProductManageReqBo reqBo);

    AjaxResult deletePool(ProductManageReqBo reqBo);

    AjaxResult deletePoolSku(ProductManageReqBo reqBo);

    AjaxResult addPool(ProductManageReqBo reqBo);

    AjaxResult addPoolSku(ProductManageReqBo reqBo);

    AjaxResult pushBulk(ProductManageReqBo manageReqBo);

    /**
     * Takes no argument, so what it returns cannot vary with a caller's request.
     */
    AjaxResult qryCategoryId();

    /**
     * These three setters take fjdm response types as their input instead of request types.
     */
    AjaxResult setDetail(GetDetailFjdmRspBo reqBo);

    AjaxResult setSellPrice(GetSellPriceFjdmRspBo reqBo);

    AjaxResult setSkuImage(SkuImageFjdmRspBo reqBo);

    /**
     * The parameter type is ImportProductReqBo, even though the parameter is named
     * importProductBo.
     */
    AjaxResult importProduct(ImportProductReqBo importProductBo);

    AjaxResult qryProductLimitList(ProductManageReqBo reqBo);

    /**
     * Takes a ProductLimitPo directly, while the matching list query takes ProductManageReqBo.
     */
    AjaxResult updateProductLimit(ProductLimitPo reqBo);

    /**
     * Like qryCategoryId, this takes no argument.
     */
    AjaxResult getLimitEnum();

    AjaxResult updateInquiryId(UpdateInquiryIdReqBo reqBo);
}
