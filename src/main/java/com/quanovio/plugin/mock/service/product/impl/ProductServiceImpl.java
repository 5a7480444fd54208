/*
 * Serves product queries from database tables through the injected mappers and wraps each response
 * object in an AjaxResult success or error: sku pools and paging, spu and sku detail, sale state,
 * images, area and sale limits, freight, delivery promises, comment summaries, stock, prices and a
 * text-to-region address lookup. Many methods take two request objects: a non-null first (fjdm)
 * request selects one response shape, and the second (jdm) request is read only when the first is
 * null. Most sku lookups load the sku row first and drop or reject it unless the row's hsn equals
 * the request's hsn. Shared helpers build the category code chain, pick the single primary image,
 * evaluate the limit row and build stock entries. Apart from the injected config strings and
 * mappers the class keeps no state, though some methods write defaults or results back into the
 * request object they receive.
 */
package com.quanovio.plugin.mock.service.product.impl;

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
 * 商品相关服务
 */
@Service
public class ProductServiceImpl implements ProductService {

    private static final Logger log = LoggerFactory.getLogger(ProductServiceImpl.class);

    @Value(value = "${product.stock.state:}")
    private String productStockState;

    /**
     * Comma-separated skuId:num pairs from product.stock.num, read only by getStockNum; the
     * property resolves to an empty string when it is not configured.
     */
    @Value(value = "${product.stock.num:}")
    private String productStockNum;

    @Value(value = "${product.area.restrict:}")
    private String productAreaRestrict;

    @Value(value = "${product.sale.restrict:}")
    private String productSaleRestrict;

    @Resource
    private MockProductCategoryMapper mockProductCategoryMapper;

    @Resource
    private MockProductSpuMapper mockProductSpuMapper;

    @Resource
    private MockProductSkuMapper mockProductSkuMapper;

    @Resource
    private MockProductAttributeMapper mockProductAttributeMapper;

    @Resource
    private MockProductImageMapper mockProductImageMapper;

    @Resource
    private MockProductStockMapper mockProductStockMapper;

    @Resource
    private MockProductPoolMapper mockProductPoolMapper;

    @Resource
    private MockProductSkuPoolMapper mockProductSkuPoolMapper;

    @Resource
    private MockProductPriceMapper mockProductPriceMapper;

    @Resource
    private MockProductLadderPriceMapper mockProductLadderPriceMapper;

    @Resource
    private MockAddrAreaMapper mockAddrAreaMapper;

    @Resource
    private MockAddrCityMapper mockAddrCityMapper;


    @Resource
    private MockAddrProvinceMapper mockAddrProvinceMapper;

    @Resource
    private MockAddrTownsMapper mockAddrTownsMapper;

    @Resource
    private MockProductLimitMapper mockProductLimitMapper;

    @Resource
    private MockProductSummaryMapper mockProductSummaryMapper;
    @Override
    public AjaxResult getPageNum(BaseEntity base) {
        List<ProductPoolPo> productPoolPoList = mockProductPoolMapper.queryByHsn(base.getHsn());
        // Every pool row registered for the caller's hsn is returned; hsn is nulled on each row
        // before the list is wrapped, so the response does not echo it back.
        for (ProductPoolPo productPoolPo : productPoolPoList) {
            productPoolPo.setHsn(null);
        }
        return AjaxResult.success(productPoolPoList);
    }

    @Override
    public AjaxResult getSkuByPage(GetSkuByPageReqBo reqBo) {
        // The pool is resolved from the request's pageNum; a missing pool, or one owned by another
        // hsn, yields an empty success rather than an error.
        ProductPoolPo productPoolPo = mockProductPoolMapper.queryByPageNum(reqBo.getPageNum());
        if (productPoolPo == null || !reqBo.getHsn().equals(productPoolPo.getHsn())) {
            return AjaxResult.success();
        }
        // Callers whose hsn satisfies HsnEnum.isJd get cursor-style paging, and a zero pageSize is
        // replaced by 20 on the request itself.
        if (HsnEnum.isJd(reqBo.getHsn())) {
            if (reqBo.getPageSize() == 0) {
                reqBo.setPageSize(20);
            }
            // queryJdByPageNum receives the whole request, including the pageSize adjusted above.
            List<ProductSkuPoolPo> productSkuPoolPoList = mockProductSkuPoolMapper.queryJdByPageNum(reqBo);
            if (productSkuPoolPoList.isEmpty()) {
                return AjaxResult.success();
            }
            GetSkuByPageJdmRspBo rspBo = new GetSkuByPageJdmRspBo();
            rspBo.setSkus(productSkuPoolPoList.stream().map(ProductSkuPoolPo::getSkuId).collect(Collectors.toList()));
            // offset is the skuId of the last row returned, e.g. rows with skuIds 101, 102 and 103
            // give offset 103; an empty page has already returned, so get(size - 1) always finds
            // an element.
            rspBo.setOffset(productSkuPoolPoList.get(productSkuPoolPoList.size() - 1).getSkuId());
            return AjaxResult.success(rspBo);
        }
        // All other callers default to 10000 rows per page when pageSize is zero.
        if (reqBo.getPageSize() == 0) {
            reqBo.setPageSize(10000);
        }
        // PageHelper applies the page to the next query run on this thread, so startPage must stay
        // directly before queryByPageNum; the returned Page then holds the total row count.
        Page page = PageMethod.startPage(reqBo.getPageNo(), reqBo.getPageSize());
        List<ProductSkuPoolPo> productSkuPoolPoList = mockProductSkuPoolMapper.queryByPageNum(reqBo);
        GetSkuByPageFjdmRspBo rspBo = new GetSkuByPageFjdmRspBo();
        List<String> skuIds = new ArrayList<>();
        for (ProductSkuPoolPo productSkuPoolPo : productSkuPoolPoList) {
            // This response shape carries sku ids as strings.
            skuIds.add(productSkuPoolPo.getSkuId().toString());
        }
        rspBo.setSkuIds(skuIds);
        // pageCount receives page.getTotal(), the total number of matching rows, converted to int
        // through a string; a total above Integer.MAX_VALUE would throw NumberFormatException.
        rspBo.setPageCount(Integer.parseInt(page.getTotal() + ""));
        return AjaxResult.success(rspBo);
    }

    /**
     * Returns the imgpath of the single image flagged isPrimary == 1 for the sku; zero or several
     * primary images raise ZTBusinessException, which propagates out of both getDetail branches.
     */
    public String getPrimaryImage(Long skuId) {
        List<ProductImagePo> productImagePos = mockProductImageMapper.queryBySkuId(skuId);
        List<ProductImagePo> primaryImageList = productImagePos.stream().filter(i -> i.getIsPrimary() == 1).collect(Collectors.toList());
        if (primaryImageList.size() != 1) {
            throw new ZTBusinessException("该商品主图数量不正确或未配置!");
        }
        return primaryImageList.get(0).getImgpath();
    }

    @Override
    public AjaxResult getDetail(GetDetailFjdmReqBo fjdmReqBo, GetDetailJdmReqBo jdmReqBo) {
        if (fjdmReqBo != null) {
            ProductSpuPo spuPo = new ProductSpuPo();
            List<String> skuIdList = new LinkedList<>();
            Long spuId;
            // 根据spu和skuList获取skuIdList
            if (!StringUtils.isNotBlank(fjdmReqBo.getSpu()) && ObjectUtils.isEmpty(fjdmReqBo.getSku())) {
                // Reached only when spu is blank and the sku list is empty; every other
                // combination falls into one of the three lookups below.
                return AjaxResult.error("sku和spu均为空");
            } else {
                // 以spu和sku为查询条件
                if (!ObjectUtils.isEmpty(fjdmReqBo.getSku()) && StringUtils.isNotBlank(fjdmReqBo.getSpu())) {
                    // With both spu and skus, a listed sku is kept only if its row exists and its
                    // spuId string equals the parsed spu, e.g. spu "0012" parses to 12 and matches
                    // rows whose spuId is "12".
                    spuId = Long.parseLong(fjdmReqBo.getSpu());
                    for (String s : fjdmReqBo.getSku()) {
                        ProductSkuPo checkSku = mockProductSkuMapper.queryBySkuId(Long.valueOf(s));
                        if (checkSku != null && spuId.toString().equals(checkSku.getSpuId())) {
                            skuIdList.add(checkSku.getSkuId());
                        }
                    }
                } else if (StringUtils.isNotBlank(fjdmReqBo.getSpu())) {
                    // 以spu为查询条件
                    spuId = Long.parseLong(fjdmReqBo.getSpu());
                    // The spu-only path takes every sku row of the spu; the hsn filter is applied
                    // later in the loop.
                    List<ProductSkuPo> productSkuPoList = mockProductSkuMapper.queryListBySpuId(spuId);
                    skuIdList = productSkuPoList.stream().map(ProductSkuPo::getSkuId).collect(Collectors.toList());
                } else {
                    // With skus only, the ids must all belong to one spu: querySpuCountBySkuIds
                    // must report exactly 1, and the spu is then taken from the first listed sku's
                    // row.
                    List<Long> skuLongList = fjdmReqBo.getSku().stream().map(Long::parseLong).collect(Collectors.toList());
                    if (mockProductSkuMapper.querySpuCountBySkuIds(skuLongList) != 1) {
                        return AjaxResult.error("skuList下面的spu不一致");
                    }
                    // The request's own list is reused, so ids stay exactly as sent.
                    skuIdList = fjdmReqBo.getSku();
                    spuId = Long.valueOf(mockProductSkuMapper.queryBySkuId(Long.valueOf(fjdmReqBo.getSku().get(0))).getSpuId());

                }
            }
            // The spu row supplies the shared fields, and its categoryId is expanded into the full
            // code chain from top level down.
            spuPo = mockProductSpuMapper.queryBySpuId(spuId);
            GetDetailFjdmRspBo rspBo = BeanMapper.map(spuPo, GetDetailFjdmRspBo.class);
            // The fjdm shape carries the whole chain, whereas the jdm branch keeps only its third
            // entry.
            rspBo.setCategory(getCatalogCodeListWithChildCode(Long.parseLong(spuPo.getCategoryId())));
            rspBo.setSpu(spuPo.getSpuId().toString());
            List<AttributeBo> attributeBoAllList = new ArrayList<>();
            List<SkuInfoBo> skuInfoBoList = new LinkedList<>();
            // Each candidate sku is reloaded and skipped when missing or owned by another hsn, so
            // the result can list fewer skus than the spu has.
            for (String sku : skuIdList) {
                ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.valueOf(sku));
                if (skuPo == null || !fjdmReqBo.getHsn().equals(skuPo.getHsn())) {
                    continue;
                }
                // param is nulled on the row before BeanMapper copies it; the value SkuInfoBo ends
                // up with is the attribute list set a few lines below.
                skuPo.setParam(null);
                SkuInfoBo skuInfoBo = BeanMapper.map(skuPo, SkuInfoBo.class);
                // getPrimaryImage throws unless this sku has exactly one primary image, so a
                // single misconfigured sku fails the whole detail call.
                skuInfoBo.setImagePath(getPrimaryImage(Long.valueOf(skuPo.getSkuId())));
                skuInfoBo.setSku(skuPo.getSkuId().toString());
                // Attribute rows are converted one by one to AttributeBo and attached to the sku
                // as its param list.
                List<ProductAttributePo> productAttributePoList = mockProductAttributeMapper.queryBySkuId(Long.valueOf(skuPo.getSkuId()));
                List<AttributeBo> attributeBoList = new ArrayList<>();
                for (ProductAttributePo productAttributePo : productAttributePoList) {
                    attributeBoList.add(BeanMapper.map(productAttributePo, AttributeBo.class));
                }
                attributeBoAllList.addAll(attributeBoList);
                skuInfoBo.setParam(attributeBoList);
                skuInfoBoList.add(skuInfoBo);
            }
            // When no sku survives the filters the call succeeds with no data instead of returning
            // an spu without skus.
            if (!skuInfoBoList.isEmpty()) {
                rspBo.setSkuGroup(skuInfoBoList);
                return AjaxResult.success(rspBo);
            } else {
                return AjaxResult.success();
            }
        } else {
            // The jdm branch describes one sku and returns an empty success when it is missing or
            // belongs to another hsn.
            long sku = Long.parseLong(jdmReqBo.getSku());
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
            if (skuPo == null || !jdmReqBo.getHsn().equals(skuPo.getHsn())) {
                return AjaxResult.success();
            }
            // The spu row supplies the area, brand, factory-ship and tax fields used below.
            ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(skuPo.getSpuId()));

            GetDetailJdmRspBo rspBo = BeanMapper.map(skuPo, GetDetailJdmRspBo.class);
            // 类目编码链，取第三级类目的code码
            List<String> catalogCodeList = getCatalogCodeListWithChildCode(Long.parseLong(spuPo.getCategoryId()));
            rspBo.setImagePath(getPrimaryImage(Long.valueOf(skuPo.getSkuId())));
            // get(2) is the third entry of the top-down chain, e.g. chain ["10", "20", "30"] gives
            // category "30"; a chain shorter than three levels makes get(2) throw
            // IndexOutOfBoundsException.
            rspBo.setCategory(catalogCodeList.get(2));
            rspBo.setProductArea(spuPo.getProductArea());
            rspBo.setWareQD(spuPo.getWareQD());
            rspBo.setSku(skuPo.getSkuId().toString());
            rspBo.setBrandName(spuPo.getBrandName());
            // queryExts is a comma-separated list of optional field names; each recognised name
            // fills one extra field, and unknown names are only logged.
            if (jdmReqBo.getQueryExts() != null) {
                String[] queryExts = jdmReqBo.getQueryExts().split(",");
                for (String queryExt : queryExts) {
                    switch (queryExt) {
                        case "isSelf":
                            // isSelf is reported as 1 for every sku.
                            rspBo.setIsSelf(1);
                            break;
                        case "isFactoryShip":
                            rspBo.setIsFactoryShip(spuPo.getIsFactoryShip());
                            break;
                        case "taxCode":
                            rspBo.setTaxCode(spuPo.getTaxCode());
                            break;
                        // For a JDVOP hsn the if body, with its break, is skipped, so control
                        // falls through into taxInfo and sets taxInfo instead of upc; any other
                        // hsn gets upc and stops there.
                        case "upc69":
                            if (!jdmReqBo.getHsn().equals(HsnEnum.JDVOP.getCode())) {
                                rspBo.setUpc(skuPo.getUpc());
                                break;
                            }
                        case "taxInfo":
                            // taxInfo is the spu's tax value rendered as a string.
                            rspBo.setTaxInfo(spuPo.getTax().toString());
                            break;
                        case "LowestBuy":
                            // A null moq is reported as a minimum purchase of "1".
                            rspBo.setLowestBuy(skuPo.getMoq() == null ? "1" : skuPo.getMoq().toString());
                            break;
                        case "appintroduce":
                            rspBo.setAppintroduce(skuPo.getIntroduction());
                            break;
                        case "shouhou":
                            //不需要，设置空
                            rspBo.setShouhou("");
                            break;
                        case "isEnergySaving":
                            //能否节能
                            rspBo.setIsEnergySaving("0");
                            break;
                        case "ChinaCatalog":
                            //没主数
                            rspBo.setChinaCatalog("");
                            break;
                        case "isJDLogistics":
                            //是否支持京东配送 0不支持1支持
                            rspBo.setIsJDLogistics(0);
                            break;
                        // contractSkuExt is recognised but sets nothing, which also keeps it out
                        // of the unknown-name log.
                        case "contractSkuExt":
                            break;
                        case "seoModel":
                            //seo编码
                            // 目前内容放置 规格+model字段
                            String seoModel = "";
                            // seoModel joins spec and model with one space, e.g. spec "A4" and
                            // model "X1" give "A4 X1"; with only a model the result keeps a
                            // leading space, " X1", and with neither it stays empty.
                            if (StringUtils.isNotBlank(skuPo.getSpec())) {
                                seoModel += skuPo.getSpec();
                            }
                            if (StringUtils.isNotBlank(skuPo.getModel())) {
                                seoModel = seoModel + " " + skuPo.getModel();
                            }
                            rspBo.setSeoModel(seoModel);
                            break;
                        case "paramJson":
                            // paramJson lists every attribute of the sku as a name/value map;
                            // LinkedHashMap keeps "name" before "value" in iteration order.
                            List<ProductAttributePo> productAttributePoList = mockProductAttributeMapper.queryBySkuId(Long.valueOf(skuPo.getSkuId()));
                            List<Map<String, String>> paramList = new ArrayList<>();
                            for (ProductAttributePo productAttributePo : productAttributePoList) {
                                Map<String, String> attributeMap = new LinkedHashMap<>();
                                attributeMap.put("name", productAttributePo.getAttrName());
                                attributeMap.put("value", productAttributePo.getAttrValue());
                                paramList.add(attributeMap);
                            }
                            rspBo.setParamJson(paramList);
                            break;
                        default:
                            log.info("在jd调用getDetail时，出现新的拓展字段:{}", queryExt);
                            break;
                    }
                }
            }
            return AjaxResult.success(rspBo);
        }

    }

    /**
     * Parent id marking a top-level category; the climb in getCatalogCodeListWithChildCode stops
     * at the first category whose parent equals it.
     */
    public static final Long PARENT_CATALOG_ID = 0L;

    /**
     * Climbs from catalogId through parent ids, collecting each id, then reverses the list so it
     * reads top level first: category 30 with parent 20, whose parent 10 has parent 0, yields
     * ["10", "20", "30"]. Any id on the way without a row throws ZTBusinessException.
     */
    public List<String> getCatalogCodeListWithChildCode(Long catalogId) {
        List<String> catalogList = new ArrayList<>();
        while (true) {
            ProductCategoryPo productCategoryPo = mockProductCategoryMapper.queryByCatalogId(catalogId);
            if (productCategoryPo == null) {
                throw new ZTBusinessException("商品类目编码不存在!!");
            } else {
                catalogList.add(catalogId.toString());
                // 当是一级分类则直接返回结果
                if (PARENT_CATALOG_ID.equals(productCategoryPo.getParentCatalogId())) {
                    Collections.reverse(catalogList);
                    return catalogList;
                }
            }
            catalogId = productCategoryPo.getParentCatalogId();
        }
    }

    @Override
    public AjaxResult skuState(SkuStateFjdmReqBo fjdmReqBo, SkuImageJdmReqBo jdmReqBo) {
        List<SkuStateRspBo> skuStateRspBoList = new ArrayList<>();
        List<String> skuList;
        if (fjdmReqBo != null) {
            skuList = fjdmReqBo.getSku();
        } else {
            // The jdm sku parameter is one comma-separated string; each piece must parse as a
            // long, or Long.parseLong throws NumberFormatException.
            skuList = Arrays.stream(jdmReqBo.getSku().split(",")).collect(Collectors.toList());
        }
        for (String skuId : skuList) {
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(skuId));
            SkuStateRspBo rspBo = new SkuStateRspBo();
            // Only skus that exist and share the caller's hsn are reported; unknown or foreign ids
            // are dropped silently, so the result may be shorter than the request.
            if ((fjdmReqBo != null && skuPo != null && fjdmReqBo.getHsn().equals(skuPo.getHsn()))
                    || (jdmReqBo != null && skuPo != null && jdmReqBo.getHsn().equals(skuPo.getHsn()))) {
                rspBo.setSku(Long.valueOf(skuPo.getSkuId()));
                rspBo.setState(skuPo.getState());
                skuStateRspBoList.add(rspBo);
            }
        }
        return AjaxResult.success(skuStateRspBoList);
    }


    @Override
    public AjaxResult skuImage(SkuImageFjdmReqBo fjdmReqBo, SkuImageJdmReqBo jdmReqBo) {
        if (fjdmReqBo != null) {
            // 根据spuid和sku获取图片
            List<SkuImageFjdmRspBo> skuImageFjdmRspBoList = new ArrayList<>();
            // For a spu, every sku of it owned by the caller's hsn is added with all of its image
            // rows, primary or not.
            if (StringUtils.isNotBlank(fjdmReqBo.getSpu())) {
                List<ProductSkuPo> productSkuPoList = mockProductSkuMapper.queryListBySpuId(Long.parseLong(fjdmReqBo.getSpu()));
                for (ProductSkuPo skuPo : productSkuPoList) {
                    List<ProductImagePo> productImagePoList = mockProductImageMapper.queryBySkuId(Long.valueOf(skuPo.getSkuId()));
                    SkuImageFjdmRspBo skuImageFjdmRspBo = new SkuImageFjdmRspBo();
                    skuImageFjdmRspBo.setSkuPic(productImagePoList);
                    skuImageFjdmRspBo.setSku(skuPo.getSkuId().toString());
                    skuImageFjdmRspBo.setSpu(fjdmReqBo.getSpu());
                    if (fjdmReqBo.getHsn().equals(skuPo.getHsn())) {
                        skuImageFjdmRspBoList.add(skuImageFjdmRspBo);
                    }
                }
            }
            // Listed skus are added as well; when both spu and skus are given both passes run, so
            // a sku reached by both appears twice in the list.
            if (!ObjectUtils.isEmpty(fjdmReqBo.getSku())) {
                for (String skuId : fjdmReqBo.getSku()) {
                    long sku = Long.parseLong(skuId);
                    ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                    if (skuPo == null || !fjdmReqBo.getHsn().equals(skuPo.getHsn())) {
                        continue;
                    }
                    List<ProductImagePo> productImagePoList = mockProductImageMapper.queryBySkuId(sku);
                    SkuImageFjdmRspBo skuImageFjdmRspBo = new SkuImageFjdmRspBo();
                    skuImageFjdmRspBo.setSkuPic(productImagePoList);
                    skuImageFjdmRspBo.setSku(sku + "");
                    skuImageFjdmRspBo.setSpu(skuPo.getSpuId().toString());
                    skuImageFjdmRspBoList.add(skuImageFjdmRspBo);

                }
            }
            return AjaxResult.success(skuImageFjdmRspBoList);
        } else {
            // 商品图片
            JSONObject jsonObject = new JSONObject();
            String[] skuSplit = jdmReqBo.getSku().split(",");
            // String.split drops trailing empty strings, so a sku string made only of commas gives
            // zero elements and error 1001; more than 100 ids gives error 1003.
            if (skuSplit.length == 0) {
                return AjaxResult.error("1001", "查询参数为空!");
            } else if (skuSplit.length > 100) {
                return AjaxResult.error("1003", "参数值不正确/sku数量过多");
            } else {
                for (String skuId : skuSplit) {
                    long sku = Long.parseLong(skuId);
                    ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                    // A single missing or foreign sku ends the whole call with an empty success,
                    // discarding images already collected for earlier skus.
                    if (skuPo == null || !jdmReqBo.getHsn().equals(skuPo.getHsn())) {
                        return AjaxResult.success();
                    }
                    List<ProductImagePo> productImagePoList = mockProductImageMapper.queryBySkuId(sku);
                    List<SkuImageJdmRspBo> skuImageJdmRspBoList = new ArrayList<>();
                    // Each image row becomes one entry; yn is always 1 and type always 0, while
                    // isPrimary, orderSort and path are copied only when set on the row.
                    for (ProductImagePo productImagePo : productImagePoList) {
                        SkuImageJdmRspBo skuImageJdmRspBo = new SkuImageJdmRspBo();
                        skuImageJdmRspBo.setSkuId(sku);
                        if (productImagePo.getIsPrimary() != null) {
                            skuImageJdmRspBo.setIsPrimary(productImagePo.getIsPrimary());
                        }
                        skuImageJdmRspBo.setYn(1);
                        if (productImagePo.getOrderSort() != null) {
                            skuImageJdmRspBo.setOrderSort(productImagePo.getOrderSort());
                        }
                        if (productImagePo.getImgpath() != null) {
                            skuImageJdmRspBo.setPath(productImagePo.getImgpath());
                        }
                        skuImageJdmRspBo.setType(0);
                        skuImageJdmRspBoList.add(skuImageJdmRspBo);
                    }
                    // The response object is keyed by each sku id string exactly as sent, e.g.
                    // {"101": [...], "102": [...]}.
                    jsonObject.put(skuId, skuImageJdmRspBoList);

                }
                return AjaxResult.success(jsonObject);
            }
        }
    }

    /**
     * 校验商品的区域限制或可售状态
     *
     * @param skuId 商品号
     * @param type 1 为地址限制，2 为可售状态
     * @param city 市编码
     * @param province 省编码
     * @return 是否受限（type 为 2 时表示是否可售）
     */
    public boolean checkAreaRestrict(long skuId, int type, int city, int province) {
        // The limit row must exist for the sku; with no row, the getters below throw
        // NullPointerException.
        ProductLimitPo productLimitPo =  mockProductLimitMapper.queryBySkuId(skuId);

        if (type == 1) {
            // notLimitCity holds a JSON array of region codes exempt from the limit; a null column
            // leaves the list null.
            List<Integer> cityList = productLimitPo.getNotLimitCity() != null ? JSON.parseArray(productLimitPo.getNotLimitCity(), Integer.class) : null;
            // Under an area limit the sku is restricted unless the city or the province code is in
            // the exemption list: with [310, 320] and city 320 the result is false, with an empty
            // or null list it is true. Without an area limit the type 1 answer is always false.
            if (productLimitPo.getIsAreaLimit() == 1) {
                if (cityList == null || cityList.isEmpty()) {
                    return true;
                } else if (cityList.contains(city) || cityList.contains(province)) {
                    return false;
                } else {
                    return true;
                }
            }else {
                return false;
            }

        } else if (type == 2) {
            // For type 2 the answer means saleable: true only when isSale equals 1.
            return productLimitPo.getIsSale() == 1;
        }
        return false;
    }

    @Override
    public AjaxResult checkAreaLimit(CheckAreaLimitFjdmReqBo fjdmReqBo, CheckAreaLimitJdmReqBo jdmReqBo) {
        List<CheckAreaLimitRspBo> checkAreaLimitRspBoList = new ArrayList<>();
        if (fjdmReqBo != null) {
            // The fjdm branch checks each sku against the request's city and province without
            // validating the address.
            for (String skuId : fjdmReqBo.getSkuIds()) {
                long sku = Long.parseLong(skuId);
                ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                if (skuPo == null || !fjdmReqBo.getHsn().equals(skuPo.getHsn())) {
                    continue;
                }
                CheckAreaLimitRspBo checkAreaLimitRspBo = new CheckAreaLimitRspBo();
                checkAreaLimitRspBo.setSkuId(sku);
                checkAreaLimitRspBo.setIsAreaRestrict(checkAreaRestrict(sku, 1, fjdmReqBo.getCity(), fjdmReqBo.getProvince()));
                checkAreaLimitRspBoList.add(checkAreaLimitRspBo);
            }
        } else {
            // The jdm branch first requires all four address levels and checks that they nest
            // before any sku is evaluated.
            String[] skuList = jdmReqBo.getSkuIds().split(",");
            // 校验地址参数
            if (jdmReqBo.getTown() == null || jdmReqBo.getCounty() == null || jdmReqBo.getCity() == null || jdmReqBo.getProvince() == null) {
                return AjaxResult.error("参数有误：有地址参数为空！");
            }
            // The null check above returns first, so these unboxings only see non-null values.
            int town = jdmReqBo.getTown();
            int county = jdmReqBo.getCounty();
            int city = jdmReqBo.getCity();
            int province = jdmReqBo.getProvince();
            // The county row is loaded once and reused for the city and province checks after the
            // town check.
            AddrAreaPo addrAreaPo = mockAddrAreaMapper.queryByCode(county + "");
            // Town 0 means no fourth level is given: the county must exist and must have no towns,
            // otherwise the caller is told to name a town.
            if (town == 0) {
                if (addrAreaPo == null) {
                    return AjaxResult.error("参数有误：该三级地址不存在！");
                } else if (mockAddrTownsMapper.qryCountByAreaCode(county + "") != 0) {
                    return AjaxResult.error("参数有误：该三级地址下面有四级地址，需要指定详细的四级地址！");
                }
            } else {
                // 判断四级和三级的关系
                AddrTownsPo addrTownsPo = mockAddrTownsMapper.queryByCode(town + "");
                // A given town must belong to the county, compared as strings of the county code.
                if (!addrTownsPo.getAreaCode().equals(county + "")) {
                    return AjaxResult.error("参数有误：地址不匹配！");
                }
            }
            // The county's city code must equal the request's city, and that city's province code
            // must equal the request's province; any mismatch returns the same address error.
            if (!addrAreaPo.getCityCode().equals(city + "")) {
                return AjaxResult.error("参数有误：地址不匹配！");
            } else {
                AddrCityPo addrCityPo = mockAddrCityMapper.queryByCode(addrAreaPo.getCityCode());
                if (!addrCityPo.getProvinceCode().equals(province + "")) {
                    return AjaxResult.error("参数有误：地址不匹配！");
                }
            }
            for (String skuId : skuList) {
                long sku = Long.parseLong(skuId);
                ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                if (skuPo == null || !jdmReqBo.getHsn().equals(skuPo.getHsn())) {
                    continue;
                }
                CheckAreaLimitRspBo checkAreaLimitRspBo = new CheckAreaLimitRspBo();
                checkAreaLimitRspBo.setSkuId(sku);
                // Only city and province reach the limit check; town and county serve validation
                // alone.
                checkAreaLimitRspBo.setIsAreaRestrict(checkAreaRestrict(sku, 1, jdmReqBo.getCity(), jdmReqBo.getProvince()));
                checkAreaLimitRspBoList.add(checkAreaLimitRspBo);
            }
        }
        return AjaxResult.success(checkAreaLimitRspBoList);
    }

    @Override
    public AjaxResult check(CheckFjdmReqBo fjdmReqBo, CheckJdmReqBo jdmReqBo) {
        if (fjdmReqBo != null) {

            List<CheckFjdmRspBo> rspBoList = new ArrayList<>();
            for (String skuId : fjdmReqBo.getSkuIds()) {
                long sku = Long.parseLong(skuId);
                ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                if (skuPo == null || !fjdmReqBo.getHsn().equals(skuPo.getHsn())) {
                    continue;
                }
                CheckFjdmRspBo checkFjdmRspBo = new CheckFjdmRspBo();
                checkFjdmRspBo.setSkuId(skuId);
                checkFjdmRspBo.setName(skuPo.getName());
                // saleState is 1 when the limit row has isSale 1 and 0 otherwise; the area
                // arguments play no part for type 2, hence the zeros.
                checkFjdmRspBo.setSaleState(checkAreaRestrict(sku, 2, 0, 0) ? 1 : 0);
                rspBoList.add(checkFjdmRspBo);
            }
            return AjaxResult.success(rspBoList);
        } else {
            String[] skuIds = jdmReqBo.getSkuIds().split(",");
            List<CheckJdmRspBo> rspBoList = new ArrayList<>();
            for (String skuId : skuIds) {
                long sku = Long.parseLong(skuId);
                ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                if (skuPo == null || !jdmReqBo.getHsn().equals(skuPo.getHsn())) {
                    continue;
                }
                CheckJdmRspBo checkJdmRspBo = new CheckJdmRspBo();
                checkJdmRspBo.setName(skuPo.getName());
                checkJdmRspBo.setSkuId(sku);
                // isCanCAT is always 1 and is7ToReturn always 0 in this response.
                checkJdmRspBo.setIsCanCAT(1);
                checkJdmRspBo.setIs7ToReturn(0);
                checkJdmRspBo.setSaleState(checkAreaRestrict(sku, 2, 0, 0) ? 1 : 0);
                rspBoList.add(checkJdmRspBo);
            }
            return AjaxResult.success(rspBoList);
        }
    }

    @Override
    public AjaxResult getFreight(GetFreightFjdmReqBo fjdmReqBo, GetFreightJdmReqBo jdmReqBo) {
        GetFreightRspBo rspBo = new GetFreightRspBo();
        // 运费按数量累加后直接返回
        double baseFreight = 5;
        double remoteRegionFreight = 20;
        // freight accumulates the total across skus from zero, so an empty or fully filtered sku
        // list reports 0.0.
        double freight = 0;
        double conFreight = 25;

        List<SkuNum> skuList;
        if (fjdmReqBo != null) {
            skuList = fjdmReqBo.getSku();
        } else {
            // The jdm sku parameter is a JSON array of SkuNum objects parsed here.
            skuList = JSON.parseArray(jdmReqBo.getSku(), SkuNum.class);
            // conFreight, the fixed 25, is set only when queryExts equals exactly "conFreight"; a
            // list such as "conFreight,x" does not match.
            if ("conFreight".equals(jdmReqBo.getQueryExts())) {
                rspBo.setConFreight(conFreight);
            }
        }
        List<Long> remoteSku = new ArrayList<>();
        // Each counted sku adds its num times the per-unit rate; skus that are missing or owned by
        // another hsn add nothing.
        for (SkuNum skuNum : skuList) {
            long sku = Long.parseLong(skuNum.getSkuId());
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
            if ((fjdmReqBo != null && skuPo != null && fjdmReqBo.getHsn().equals(skuPo.getHsn()))
                    || (jdmReqBo != null && skuPo != null && jdmReqBo.getHsn().equals(skuPo.getHsn()))) {
                // isRemoteRegion returns false for every sku, so each unit costs baseFreight: 2 of
                // one sku and 3 of another give 2 * 5 + 3 * 5 = 25.0, and remoteSku stays empty.
                if (isRemoteRegion(sku)) {
                    freight += skuNum.getNum() * remoteRegionFreight;
                    remoteSku.add(sku);
                } else
                    freight += skuNum.getNum() * baseFreight;
            }
        }
        rspBo.setFreight(freight);
        // The per-unit rates are echoed in the response alongside the total.
        rspBo.setBaseFreight(baseFreight);
        rspBo.setRemoteRegionFreight(remoteRegionFreight);
        // remoteSku is sent as List.toString text, e.g. "[]" or "[101, 102]".
        rspBo.setRemoteSku(remoteSku.toString());
        return AjaxResult.success(rspBo);
    }

    public boolean isRemoteRegion(long sku) {
        return false;
    }

    @Override
    public AjaxResult getPromiseTips(GetPromiseTipsFjdmReqBo fjdmReqBo, GetPromiseTipsJdmReqBo jdmReqBo) {
        if (fjdmReqBo != null) {
            // The fjdm branch builds a delivery promise from LocalDateTime.now, the current time
            // in the server's default time zone.
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(fjdmReqBo.getSkuId()));
            if (skuPo == null || !fjdmReqBo.getHsn().equals(skuPo.getHsn())) {
                return AjaxResult.success();
            }
            int deliveryTime = 1; // 默认1天送达
            LocalDateTime now = LocalDateTime.now();
            int hour = now.getHour();
            LocalDateTime target = null;
            String tips;
            // Before 18:00 delivery is promised for the next day, from 18:00 on for the day after:
            // at 17:59 on the 10th the target is the 11th, at 18:00 it is the 12th; plus handles
            // month and year rollover.
            if (hour < 18) {
                Duration duration = Duration.ofDays(deliveryTime);
                target = now.plus(duration);
                tips = "18:00前下单，预计<b>明天(" + target.getMonthValue() + "月" + target.getDayOfMonth() + "日)</b>送达";
            } else {
                deliveryTime = deliveryTime + 1;
                Duration duration = Duration.ofDays(deliveryTime);
                target = now.plus(duration);
                tips = "预计<b>后天(" + target.getMonthValue() + "月" + target.getDayOfMonth() + "日)</b>送达";
            }
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            GetPromiseTipsFjdmRspBo getPromiseTipsFjdmRspBo = new GetPromiseTipsFjdmRspBo();
            getPromiseTipsFjdmRspBo.setTips(tips);
            // eta is the target date in yyyy-MM-dd form followed by a fixed 14:00:00, whatever
            // time the order was placed.
            getPromiseTipsFjdmRspBo.setEta(target.format(formatter) + " 14:00:00");
            return AjaxResult.success(getPromiseTipsFjdmRspBo);
        } else {
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(jdmReqBo.getSkuId()));
            if (skuPo == null || !jdmReqBo.getHsn().equals(skuPo.getHsn())) {
                return AjaxResult.success();
            }
            // The jdm branch returns fixed text for any existing sku of the caller's hsn, with no
            // date computation.
            return AjaxResult.success("操作成功", "最快到货时间7天，现在可下单");
        }
    }

    @Override
    public AjaxResult getPromiseInfo(GetPromiseTipsJdmReqBo jdmReqBo) {
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.parseLong(jdmReqBo.getSkuId()));
        if (skuPo == null || !jdmReqBo.getHsn().equals(skuPo.getHsn())) {
            return AjaxResult.success();
        }
        // Uses the same cut-off as getPromiseTips, one day before 18:00 and two days from 18:00
        // on, and that day count becomes both deliveryDays and arrivalDays.
        int deliveryTime = 1; // 默认1天送达
        LocalDateTime now = LocalDateTime.now();
        int hour = now.getHour();
        LocalDateTime target = null;
        String tips;
        if (hour < 18) {
            Duration duration = Duration.ofDays(deliveryTime);
            target = now.plus(duration);
            tips = "今日18:00前下单，预计" + target.getMonthValue() + "月" + target.getDayOfMonth() + "日00:00:00发货," +
                    target.getMonthValue() + "月" + target.getDayOfMonth() + "日24:00:00前送达";
        } else {
            deliveryTime = deliveryTime + 1;
            Duration duration = Duration.ofDays(deliveryTime);
            target = now.plus(duration);
            tips = "今日23:00前下单，预计" + target.getMonthValue() + "月" + target.getDayOfMonth() + "日00:00:00发货,"
                    + target.getMonthValue() + "月" + target.getDayOfMonth() + "日24:00:00前送达";
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        GetPromiseInfoJdvopRspBo getPromiseInfoJdvopRspBo = new GetPromiseInfoJdvopRspBo();
        // promiseDate uses the same yyyy-MM-dd plus fixed 14:00:00 form as the fjdm eta.
        getPromiseInfoJdvopRspBo.setPromiseDate(target.format(formatter) + " 14:00:00");
        getPromiseInfoJdvopRspBo.setPromiseTips(tips);
        getPromiseInfoJdvopRspBo.setDeliveryDays(deliveryTime);
        getPromiseInfoJdvopRspBo.setArrivalDays(deliveryTime);
        return AjaxResult.success(getPromiseInfoJdvopRspBo);
    }

    @Override
    public AjaxResult getCommentSummary(GetCommentSummaryJdVopReqBo jdmReqBo) {
        // Sku ids are comma-separated; only an all-comma string gives zero elements, because split
        // drops trailing empty strings.
        String[] skuSplit = jdmReqBo.getSku().split(",");
        if (skuSplit.length == 0) {
            return AjaxResult.error("1001", "查询参数为空!");
        }
        ProductSummaryPo productSummaryPo;
        List<GetCommentSummaryJdVopRspBo> rspBoList = new ArrayList<>();
        for (String skuId : skuSplit) {
            long sku = Long.parseLong(skuId);
            // Summaries are read by sku as primary key with no hsn filter; a sku without a summary
            // is logged and skipped, so the result may hold fewer entries than requested.
            productSummaryPo = mockProductSummaryMapper.selectByPrimaryKey(sku);
            if (ObjectUtils.isEmpty(productSummaryPo)) {
                log.info("该skuId:" + skuId + " 评价不存在");
                continue;
            }else{
                GetCommentSummaryJdVopRspBo rspBo = BeanMapper.map(productSummaryPo, GetCommentSummaryJdVopRspBo.class);
                // sku is set from the request string as sent, not from the summary row.
                rspBo.setSku(skuId);
                rspBoList.add(rspBo);
            }
        }
        return AjaxResult.success(rspBoList);
    }


    @Override
    public AjaxResult getNewStockById(GetStockFjdmReqBo fjdmReqBo, GetStockJdmReqBo jdmReqBo) {
        List<GetStockRspBo> rspBoList = new ArrayList<>();
        if (fjdmReqBo != null) {
            // Each fjdm sku owned by the caller's hsn gets a stock entry for the request's area;
            // the requested num is not used.
            for (SkuNum skuNum : fjdmReqBo.getSkuNums()) {
                long sku = Long.parseLong(skuNum.getSkuId());
                ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                if (skuPo == null || !fjdmReqBo.getHsn().equals(skuPo.getHsn())) {
                    continue;
                }
                rspBoList.add(getStockRspBo(fjdmReqBo.getArea(), sku));
            }
        } else {
            // The jdm skuNums parameter is a JSON array of SkuNum, and each entry's areaId gets
            // the suffix "_0", e.g. area "1_2_3" becomes "1_2_3_0".
            List<SkuNum> skuNums = JSON.parseArray(jdmReqBo.getSkuNums(), SkuNum.class);
            for (SkuNum skuNum : skuNums) {
                long sku = Long.parseLong(skuNum.getSkuId());
                ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                if (skuPo == null || !jdmReqBo.getHsn().equals(skuPo.getHsn())) {
                    continue;
                }
                GetStockRspBo rspBo = getStockRspBo(jdmReqBo.getArea(), sku);
                rspBo.setAreaId(rspBo.getAreaId() + "_0");
                rspBoList.add(rspBo);
            }
        }
        return AjaxResult.success(rspBoList);
    }

    @Override
    public AjaxResult getThirdPart(GetThirdPartBo getThirdPartBo) {
        // cate2cate returns the segment after the last underscore of queryKey, e.g. "1_22_333"
        // gives "333"; a key without underscores is returned whole.
        if ("cate2cate".equals(getThirdPartBo.getReflectType())) {
            String[] s = getThirdPartBo.getQueryKey().split("_");
            getThirdPartBo.setResultValue5(s[s.length - 1]);
        } else if ("sku2cate".equals(getThirdPartBo.getReflectType())) {
            Long sku = Long.parseLong(getThirdPartBo.getQueryKey());
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
            if (skuPo == null) {
                return AjaxResult.error("sku不存在");
            }
            if (ObjectUtils.isEmpty(skuPo.getSpuId())) {
                return AjaxResult.error("该sku不存在spuId");
            }
            ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(skuPo.getSpuId()));
            if (spuPo == null) {
                return AjaxResult.error("该sku的spu不存在，拿不到类目编码");
            }
            getThirdPartBo.setResultValue5(spuPo.getCategoryId());
        }
        // Any other reflectType leaves resultValue5 untouched; the request object itself is
        // returned as data.
        return AjaxResult.success(getThirdPartBo);
    }

    @Override
    public AjaxResult getJDAddressFromAddress(Map map) {
        // Address text is resolved level by level, province, city, county, then town, and each
        // matched name is removed from the text before the next level is searched.
        String address = map.get("address").toString();
        if (StringUtils.isBlank(address)) {
            return AjaxResult.error("参数为空", "参数为空", "1001");
        }
        GetJDAddressFromAddressRspBo getJDAddressFromAddressRspBo = new GetJDAddressFromAddressRspBo();
        // 国家固定为中国
        getJDAddressFromAddressRspBo.setNation("中国");
        getJDAddressFromAddressRspBo.setNationId("4744");
        // A single province match is stripped from the text; several matches end the call with
        // 3405, and none leaves the province to be derived from the city.
        List<AddrProvincePo> addrProvincePoList = mockAddrProvinceMapper.qryLimitByAddr(address);
        AddrProvincePo addrProvincePo = null;
        if (addrProvincePoList.size() == 1) {
            addrProvincePo = addrProvincePoList.get(0);
            // replaceFirst treats the name as a regular expression and removes only its first
            // occurrence.
            address = address.replaceFirst(addrProvincePo.getName(), "");
        } else if (addrProvincePoList.size() > 1) {
            return AjaxResult.error("失败", "没查到对应地址", "3405");
        }
        List<AddrCityPo> addrCityPoList = mockAddrCityMapper.qryLimitByAddr(address);
        AddrCityPo addrCityPo = null;
        // 省和市没有就直接退出
        if (addrProvincePo == null && addrCityPoList.size() != 1) {
            return AjaxResult.error("参数值不正确,msg参数错误，地址中无省市", null, "1003");
        }
        // 地址中无省时，根据市反查省
        if (addrProvincePoList.isEmpty()) {
            // Without a province the city list has exactly one entry here, as checked above, so
            // get(0) is that city and its province code gives the province.
            addrCityPo = addrCityPoList.get(0);
            addrProvincePo = mockAddrProvinceMapper.queryByCode(addrCityPo.getProvinceCode());
            getJDAddressFromAddressRspBo.setCity(addrCityPo.getName());
            getJDAddressFromAddressRspBo.setCityId(addrCityPo.getCode());
            address = address.replaceFirst(addrCityPo.getName(), "");
        }
        getJDAddressFromAddressRspBo.setProvince(addrProvincePo.getName());
        getJDAddressFromAddressRspBo.setProvinceId(addrProvincePo.getCode());
        // 市
        if (!addrCityPoList.isEmpty()) {
            // The first returned city whose province code equals the chosen province wins and is
            // stripped from the text; cities of other provinces are ignored.
            for (AddrCityPo addrCity : addrCityPoList) {
                if (addrCity.getProvinceCode().equals(getJDAddressFromAddressRspBo.getProvinceId())) {
                    address = address.replaceFirst(addrCity.getName(), "");
                    getJDAddressFromAddressRspBo.setCity(addrCity.getName());
                    getJDAddressFromAddressRspBo.setCityId(addrCity.getCode());
                    break;
                }
            }
        } else {
            // When no city name appears, the first city the mapper returns for the province is
            // used, so an address naming only a province still resolves to a city.
            String provinceId = getJDAddressFromAddressRspBo.getProvinceId();
            AddrCityPo qryAddrCity = new AddrCityPo();
            qryAddrCity.setProvinceCode(provinceId);
            addrCityPo = mockAddrCityMapper.queryByCond(qryAddrCity).get(0);
            address = address.replaceFirst(addrCityPo.getName(), "");
            getJDAddressFromAddressRspBo.setCity(addrCityPo.getName());
            getJDAddressFromAddressRspBo.setCityId(addrCityPo.getCode());
        }

        // 县
        List<AddrAreaPo> addrAreaPoList = mockAddrAreaMapper.qryLimitByAddr(address);
        // Counties follow the same rule: the first match inside the chosen city, otherwise the
        // first county the mapper returns for that city.
        if (!addrAreaPoList.isEmpty()) {
            for (AddrAreaPo addrArea : addrAreaPoList) {
                if (addrArea.getCityCode().equals(getJDAddressFromAddressRspBo.getCityId())) {
                    address = address.replaceFirst(addrArea.getName(), "");
                    getJDAddressFromAddressRspBo.setCounty(addrArea.getName());
                    getJDAddressFromAddressRspBo.setCountyId(addrArea.getCode());
                    break;
                }
            }
        } else {
            String cityId = getJDAddressFromAddressRspBo.getCityId();
            AddrAreaPo qryAddrArea = new AddrAreaPo();
            qryAddrArea.setCityCode(cityId);
            AddrAreaPo addrAreaPo = mockAddrAreaMapper.queryByCond(qryAddrArea).get(0);
            address = address.replaceFirst(addrAreaPo.getName(), "");
            getJDAddressFromAddressRspBo.setCounty(addrAreaPo.getName());
            getJDAddressFromAddressRspBo.setCountyId(addrAreaPo.getCode());
        }

        // Province, city and county ids must all be non-blank, otherwise the lookup fails with
        // 3405.
        if (StringUtils.isBlank(getJDAddressFromAddressRspBo.getProvinceId()) ||
                StringUtils.isBlank(getJDAddressFromAddressRspBo.getCityId()) || StringUtils.isBlank(getJDAddressFromAddressRspBo.getCountyId()))
            return AjaxResult.error("失败", "没查到对应地址", "3405");
        // 镇
        List<AddrTownsPo> addrTownsPoList = mockAddrTownsMapper.qryLimitByAddr(address);
        // The town is optional: the first match within the chosen county is set, and with no match
        // the town fields stay unset.
        for (AddrTownsPo addrTownsPo : addrTownsPoList) {
            if (addrTownsPo.getAreaCode().equals(getJDAddressFromAddressRspBo.getCountyId())) {
                getJDAddressFromAddressRspBo.setTown(addrTownsPo.getName());
                getJDAddressFromAddressRspBo.setTownId(addrTownsPo.getCode());
                break;
            }
        }
        return AjaxResult.success(getJDAddressFromAddressRspBo);
    }

    @Override
    public AjaxResult checkArea() {
        // Every call reports success with resultCode 1 and addressId 0, whatever was asked.
        CheckAreaRspBo checkAreaRspBo = new CheckAreaRspBo();
        checkAreaRspBo.setSuccess(true);
        checkAreaRspBo.setResultCode(1);
        checkAreaRspBo.setAddressId(0);
        return AjaxResult.success(checkAreaRspBo);
    }

    /**
     * The first product.stock.num entry whose key equals skuId decides: its number is returned
     * when it lies in 1..200 and -1 otherwise, and an unlisted sku also gives -1. With
     * "101:50,102:300", 101 gives 50, 102 gives -1 and 103 gives -1.
     */
    public int getStockNum(String skuId) {
        String[] split = this.productStockNum.split(",");
        for (String s : split) {
            String[] skuStockNum = s.split(":");
            if (skuId.equals(skuStockNum[0])) {
                int i = Integer.parseInt(skuStockNum[1]);
                if (i > 0 && i <= 200) {
                    return i;
                } else {
                    // 不在规定范围内则return -1
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Builds one stock entry from the sku's limit row; remainNum stays -1 unless a count can be
     * reported.
     */
    public GetStockRspBo getStockRspBo(String areaInfo, long skuId) {
        GetStockRspBo stockRspBo = new GetStockRspBo();
        stockRspBo.setAreaId(areaInfo);
        stockRspBo.setDesc("数据库配置的商品库存");
        stockRspBo.setRemainNum(-1);
        stockRspBo.setSkuId(skuId + "");
        try {
            ProductLimitPo productLimitPo = mockProductLimitMapper.queryBySkuId(skuId);
            stockRspBo.setStockStateId(productLimitPo.getStockState());
            stockRspBo.setStockStateDesc(ProductCommonConstant.StockStateEnum.getMessageByState(productLimitPo.getStockState()));
            // A remaining count is reported only for STOCK_STATE_33 with 0 < stockNum < 200: 150
            // is reported, while 0 or 200 leave -1.
            if (productLimitPo.getStockState().equals(ProductCommonConstant.StockStateEnum.STOCK_STATE_33.getState())) {
                Integer stockNum = productLimitPo.getStockNum();
                if (stockNum < 200 && stockNum > 0) {
                    stockRspBo.setRemainNum(stockNum);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing limit row or a null stock state, falls back to
            // STOCK_STATE_33 described as "有货"; remainNum keeps -1 and the error is only logged.
            stockRspBo.setStockStateId(ProductCommonConstant.StockStateEnum.STOCK_STATE_33.getState());
            stockRspBo.setStockStateDesc("有货");
            log.error("skuId为" + skuId + "的仓库状态配置错误:" + e.getMessage());
        }
        return stockRspBo;
    }

    @Override
    public AjaxResult getSellPrice(GetSellPriceFjdmReqBo fjdmReqBo, GetSellPriceJdmReqBo jdmReqBo) {
        if (fjdmReqBo != null) {
            List<GetSellPriceFjdmRspBo> rspBoList = new ArrayList<>();
            for (String skuId : fjdmReqBo.getSku()) {
                long sku = Long.parseLong(skuId);
                ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                // A sku id with no row is skipped. Only skus of the caller's hsn are priced.
                if (skuPo != null && fjdmReqBo.getHsn().equals(skuPo.getHsn())) {
                    // Price and ladder rows are read separately; the price row must exist, because
                    // its mockPrice is read below.
                    ProductPricePo productPricePo = mockProductPriceMapper.queryBySkuId(sku);
                    List<ProductLadderPricePo> productLadderPricePo = mockProductLadderPriceMapper.queryBySkuId(sku);
                    List<LadderPriceBo> ladderPriceBoList = new ArrayList<>();
                    for (ProductLadderPricePo ladderPricePo : productLadderPricePo) {
                        LadderPriceBo bo = BeanMapper.map(ladderPricePo, LadderPriceBo.class);
                        ladderPriceBoList.add(bo);
                    }
                    GetSellPriceFjdmRspBo rspBo = BeanMapper.map(productPricePo, GetSellPriceFjdmRspBo.class);
                    // 阶梯价格
                    if(!ladderPriceBoList.isEmpty()){
                        // ladderPrice is set only when ladder rows exist, so skus without them
                        // leave the field as BeanMapper produced it.
                        rspBo.setLadderPrice(ladderPriceBoList);
                    }
                    // ecPrice is filled from the price row's mockPrice.
                    rspBo.setEcPrice(productPricePo.getMockPrice());
                    rspBoList.add(rspBo);
                }
            }
            return AjaxResult.success(rspBoList);
        } else {
            List<GetSellPriceJdmRspBo> rspBoList = new ArrayList<>();
            String[] skuList = jdmReqBo.getSku().split(",");
            for (String skuId : skuList) {
                long sku = Long.parseLong(skuId);
                ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(sku);
                // As in the fjdm branch, skus missing or owned by another hsn are skipped without
                // an error.
                if (skuPo != null && jdmReqBo.getHsn().equals(skuPo.getHsn())) {
                    ProductPricePo productPricePo = mockProductPriceMapper.queryBySkuId(sku);
                    GetSellPriceJdmRspBo rspBo = BeanMapper.map(productPricePo, GetSellPriceJdmRspBo.class);
                    // jdPrice goes from mockPrice through a double, so BigDecimal.valueOf gives
                    // its shortest decimal form, e.g. 12.50 becomes 12.5.
                    rspBo.setJdPrice(BigDecimal.valueOf(productPricePo.getMockPrice().doubleValue()));
                    if (jdmReqBo.getQueryExts() != null) {
                        String[] queryExts = jdmReqBo.getQueryExts().split(",");
                        for (String queryExt : queryExts) {
                            switch (queryExt) {
                                case "marketPrice":
                                    // 市场价
                                    rspBo.setMarketPrice(BigDecimal.valueOf(1.1));
                                    break;
                                case "priceDesc":
                                    // 价格描述
                                    rspBo.setPriceDesc("京东价格模拟描述");
                                    break;
                                case "containsTax":
                                    // containsTax loads the spu for its integer tax rate; taxPrice
                                    // is rate × 0.01 × price rounded half-up to 2 places, e.g.
                                    // rate 13 and price 100.00 give 13.00, and rate 13 with price
                                    // 9.99 gives 1.2987, rounded to 1.30.
                                    ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(skuPo.getSpuId()));
                                    // 税率
                                    rspBo.setTax(BigDecimal.valueOf(spuPo.getTax().intValue()));
                                    // 含税价
                                    rspBo.setTaxPrice(BigDecimal.valueOf(spuPo.getTax().intValue() * 0.01 * productPricePo.getPrice().doubleValue()).setScale(2, RoundingMode.HALF_UP));
                                    break;
                                case "nakedPrice":
                                    // 裸价
                                    rspBo.setNakedPrice(rspBo.getPrice());
                                    break;
                                default:
                                    log.info("在jd调用getSellPrice时，出现新的拓展字段:{}", queryExt);
                                    break;
                            }
                        }
                    }
                    rspBoList.add(rspBo);
                }

            }
            return AjaxResult.success(rspBoList);
        }
    }

}
