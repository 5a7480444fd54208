/*
 * Declares the mock product query operations, each answering with an AjaxResult envelope. Nine of
 * the sixteen methods take a pair of requests, one from the fjdm bo package and one from the jdm
 * package. The signature does not fix which of the two an implementation reads, or whether it
 * needs both. The other seven take a single request, a raw map, a base entity, or nothing at all.
 * The interface itself keeps no state and requires no order of calls.
 */
package com.quanovio.plugin.mock.service.product;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.page.PageMethod;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.common.util.BeanMapper;
import com.quanovio.plugin.mock.api.BaseEntity;
import com.quanovio.plugin.mock.api.product.bo.CheckAreaLimitRspBo;
import com.quanovio.plugin.mock.api.product.bo.GetFreightRspBo;
import com.quanovio.plugin.mock.api.product.bo.GetSkuByPageReqBo;
import com.quanovio.plugin.mock.api.product.bo.GetStockRspBo;
import com.quanovio.plugin.mock.api.product.bo.SkuStateRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.AttributeBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.CheckAreaLimitFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.CheckFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.CheckFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetDetailFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetDetailFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetFreightFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetPromiseTipsFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetPromiseTipsFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetSellPriceFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetSellPriceFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetSkuByPageFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetStockFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.LadderPriceBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuImageFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuImageFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuInfoBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuNum;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuStateFjdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.CheckAreaLimitJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.CheckAreaRspBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.CheckJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.CheckJdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetCommentSummaryJdVopReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetCommentSummaryJdVopRspBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetDetailJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetDetailJdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetFreightJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetJDAddressFromAddressRspBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetPromiseInfoJdvopRspBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetPromiseTipsJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetSellPriceJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetSellPriceJdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetSkuByPageJdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetStockJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.GetThirdPartBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.SkuImageJdmReqBo;
import com.quanovio.plugin.mock.api.product.bo.jdm.SkuImageJdmRspBo;
import com.quanovio.plugin.mock.api.product.po.AddrAreaPo;
import com.quanovio.plugin.mock.api.product.po.AddrCityPo;
import com.quanovio.plugin.mock.api.product.po.AddrProvincePo;
import com.quanovio.plugin.mock.api.product.po.AddrTownsPo;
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
import com.quanovio.plugin.mock.constant.HsnEnum;
import com.quanovio.plugin.mock.constant.ProductCommonConstant;
import com.quanovio.plugin.mock.dao.MockAddrAreaMapper;
import com.quanovio.plugin.mock.dao.MockAddrCityMapper;
import com.quanovio.plugin.mock.dao.MockAddrProvinceMapper;
import com.quanovio.plugin.mock.dao.MockAddrTownsMapper;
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
import com.quanovio.plugin.mock.service.product.ProductService;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 商品查询的模拟服务
 */
public interface ProductService {

    /**
     * Its only input is the shared BaseEntity, so a caller can pass no product-specific criteria
     * here.
     */
    AjaxResult getPageNum(BaseEntity base);

    /**
     * Unlike the paired methods, paging takes one request type for both shapes. The payload type
     * inside the returned AjaxResult is not fixed by this signature.
     */
    AjaxResult getSkuByPage(GetSkuByPageReqBo reqBo);

    /**
     * Detail lookup for both request shapes. AjaxResult can carry any payload, so the caller must
     * know which response shape the implementation puts in it.
     */
    AjaxResult getDetail(GetDetailFjdmReqBo fjdmReqBo, GetDetailJdmReqBo jdmReqBo);

    /**
     * The jdm side of the state lookup is typed as the image request. A jdm caller therefore
     * builds a SkuImageJdmReqBo to ask for sku state.
     */
    AjaxResult skuState(SkuStateFjdmReqBo fjdmReqBo, SkuImageJdmReqBo jdmReqBo);

    /**
     * Image lookup pairs the fjdm image request with the same jdm image type that skuState also
     * accepts.
     */
    AjaxResult skuImage(SkuImageFjdmReqBo fjdmReqBo, SkuImageJdmReqBo jdmReqBo);

    /**
     * Area-limit check for both shapes. It is separate from checkArea below, which takes no input.
     */
    AjaxResult checkAreaLimit(CheckAreaLimitFjdmReqBo fjdmReqBo, CheckAreaLimitJdmReqBo jdmReqBo);

    /**
     * General check in both shapes. The two request types come from different packages and share
     * no declared supertype here, so each is built on its own.
     */
    AjaxResult check(CheckFjdmReqBo fjdmReqBo, CheckJdmReqBo jdmReqBo);

    /**
     * Freight lookup for both request shapes.
     */
    AjaxResult getFreight(GetFreightFjdmReqBo fjdmReqBo, GetFreightJdmReqBo jdmReqBo);

    /**
     * Its jdm request type is the same one getPromiseInfo takes, so one jdm request object can be
     * passed to both calls.
     */
    AjaxResult getPromiseTips(GetPromiseTipsFjdmReqBo fjdmReqBo, GetPromiseTipsJdmReqBo jdmReqBo);

    /**
     * Accepts only the jdm shape. This interface declares no fjdm counterpart for it.
     */
    AjaxResult getPromiseInfo(GetPromiseTipsJdmReqBo jdmReqBo);

    /**
     * Accepts only the jdm comment-summary request, with no fjdm counterpart.
     */
    AjaxResult getCommentSummary(GetCommentSummaryJdVopReqBo jdmReqBo);

    /**
     * Stock lookup for both shapes. The signature differs from the other paired methods only in
     * its stock request types.
     */
    AjaxResult getNewStockById(GetStockFjdmReqBo fjdmReqBo, GetStockJdmReqBo jdmReqBo);

    /**
     * Takes a single typed request that does not belong to either paired shape.
     */
    AjaxResult getThirdPart(GetThirdPartBo getThirdPartBo);

    /**
     * Takes a raw, unparameterized Map, so the compiler checks neither its keys nor its value
     * types. A caller must supply them by matching what the implementation reads.
     */
    AjaxResult getJDAddressFromAddress(Map map);

    /**
     * Has no parameters, so its answer cannot depend on anything the caller sends.
     */
    AjaxResult checkArea();

    /**
     * Sell-price lookup for both request shapes.
     */
    AjaxResult getSellPrice(GetSellPriceFjdmReqBo fjdmReqBo, GetSellPriceJdmReqBo jdmReqBo);
}
