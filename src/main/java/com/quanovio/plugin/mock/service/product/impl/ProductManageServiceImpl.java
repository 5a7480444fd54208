/*
 * Manages a mock product catalogue: SPU and SKU records plus the price, ladder price, image,
 * attribute, after-sales limit, summary and pool rows tied to each SKU, each stored through its
 * own injected mapper. Most operations check the stored SKU first, then write through the mappers
 * and answer with an AjaxResult. The checks are that the SKU exists and, in most cases, that its
 * hsn equals the caller's. Some changes are also pushed through ProductMessageService in the same
 * method: up/down state, ladder prices, pool membership and SKU deletion. Paged queries call
 * PageHelper's startPage directly before the one mapper query it limits. addProductSku,
 * addCopyProductSku and setDetail each insert a pool row holding only the sku id, which the pool
 * operations later fill in or clear.
 */
package com.quanovio.plugin.mock.service.product.impl;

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

@Service
public class ProductManageServiceImpl implements ProductManageService {
    private static final Logger log = LoggerFactory.getLogger(ProductManageServiceImpl.class);

    @Resource
    private MockProductCategoryMapper mockProductCategoryMapper ;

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
    private MockProductPriceMapper mockProductPriceMapper;

    @Resource
    private MockProductLadderPriceMapper mockProductLadderPriceMapper;

    @Resource
    private MockProductPoolMapper mockProductPoolMapper;

    @Resource
    private MockProductSkuPoolMapper mockProductSkuPoolMapper;

    /**
     * Receives change messages for other parties: type 4 for up/down state, type 2 for ladder
     * price replacement, and type 6 for SKUs added to or removed from a pool. Each message carries
     * the sku id and an hsn.
     */
    @Autowired
    private ProductMessageService productMessageService;

    @Resource
    private MockProductLimitMapper mockProductLimitMapper;

    @Resource
    private MockAddrProvinceMapper mockAddrProvinceMapper;

    @Resource
    private MockProductSummaryMapper mockProductSummaryMapper;

    @Resource
    private MockAddrCityMapper mockAddrCityMapper;

    /**
     * Lists one page of SPUs. Each mapper row becomes a response whose SPU id is text and whose
     * joined SKU ids and names are split back into lists.
     */
    @Override
    public AjaxResult qryProductList(QryProductListReqBo reqBo) {
        // startPage limits only the next query on this thread, so it must stay directly before
        // qryProductList. The returned Page then holds the total row count that goes into the
        // RspPage.
        Page page = PageMethod.startPage(reqBo.getPageNo(), reqBo.getPageSize());
        List<QryProductListMapperBo> qryProductListMapperBoList = mockProductSpuMapper.qryProductList(reqBo);
        List<QryProductListRspBo> rspBoList = new LinkedList<>();
        if (CollUtil.isNotEmpty(qryProductListMapperBoList)) {
            for (QryProductListMapperBo qryMapperBo : qryProductListMapperBoList) {
                QryProductListRspBo rspBo = new QryProductListRspBo();
                // A null spuId becomes an empty string rather than the text null.
                rspBo.setSpuId(qryMapperBo.getSpuId()==null?"":qryMapperBo.getSpuId().toString());
                rspBo.setSpuName(qryMapperBo.getSpuName());
                if(!StringUtils.isEmpty(qryMapperBo.getSkuIdList())){
                    // The mapper joins ids with the three-character sequence comma, pipe, comma,
                    // and the regex escapes the pipe so it matches literally; for example
                    // "101,|,102" gives ["101", "102"]. When the joined text is null or empty, the
                    // list is left unset.
                    String[] skuIds = qryMapperBo.getSkuIdList().split(",\\|,");
                    List<String> skuIdList = Arrays.stream(skuIds).map(String::valueOf).collect(Collectors.toList());
                    rspBo.setSkuIdList(skuIdList);
                }
                if(!StringUtils.isEmpty(qryMapperBo.getSkuNameList())){
                    // Names use the same separator. Arrays.asList gives a fixed-size list backed
                    // by the array, so nothing can be added to or removed from it later.
                    String[] skuNames = qryMapperBo.getSkuNameList().split(",\\|,");
                    List<String> skuNameList = Arrays.asList(skuNames);
                    rspBo.setSkuNameList(skuNameList);
                }
                rspBoList.add(rspBo);
            }
        }
        return AjaxResult.success(new RspPage(reqBo.getPageSize(), reqBo.getPageNo(), rspBoList, page.getTotal()));
    }

    /**
     * Deletes an optional SPU and then each listed SKU in one transaction. deleteProductSpu
     * touches only the SPU row; each SKU goes through deleteProductSku with the request's hsn,
     * which must match that SKU or the call throws.
     */
    @Override
    @Transactional
    public AjaxResult deleteSpuOrSkuList(DeleteSpuOrSkuListReqBo reqBo) {
        if(reqBo.getSpuId()!=null){
            ProductSpuPo spuPo = new ProductSpuPo();
            spuPo.setSpuId(reqBo.getSpuId());
            deleteProductSpu(spuPo);
        }
        for (String skuId : reqBo.getSkuIdList()) {
            ProductSkuPo skuPo = new ProductSkuPo();
            skuPo.setSkuId(skuId);
            skuPo.setHsn(reqBo.getHsn());
            deleteProductSku(skuPo);
        }
        return AjaxResult.success();
    }

    /**
     * Gathers everything stored for one SKU: the SKU row, its SPU, price, ladder prices, images
     * and attributes. A missing SKU or an hsn that differs from the request's throws before any
     * other table is read.
     */
    @Override
    public AjaxResult qryProductInfo(ProductManageReqBo reqBo) {
        Long skuId = reqBo.getSkuId();
        //商品信息
        ProductManageInfoBo rspBo = new ProductManageInfoBo();
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(skuId);
        if (skuPo == null) {
            throw new ZTBusinessException("该sku不存在");
        }
        if(!reqBo.getHsn().equals(skuPo.getHsn())){
            throw new ZTBusinessException("hsn与skuId不匹配");
        }
        rspBo.setSkuInfo(skuPo);
        // The SKU stores its spuId as text, so it is parsed to a Long for the SPU lookup; a
        // non-numeric value throws NumberFormatException.
        rspBo.setSpuInfo(mockProductSpuMapper.queryBySpuId(Long.valueOf(skuPo.getSpuId())));
        //价格
        rspBo.setSkuPrice(mockProductPriceMapper.queryBySkuId(skuId));
        //梯度价格
        rspBo.setSkuLadderPrice(mockProductLadderPriceMapper.queryBySkuId(skuId));
        //图片
        rspBo.setSkuPic(mockProductImageMapper.queryBySkuId(skuId));
        //属性
        rspBo.setSkuAttr(mockProductAttributeMapper.queryBySkuId(skuId));
        return AjaxResult.success(rspBo);
    }

    /**
     * Looks up one SPU by its text id parsed to a Long and passes the result, which may be null,
     * to AjaxResult.success.
     */
    @Override
    public AjaxResult qryProductSpu(ProductSpuPo reqBo) {
        ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(reqBo.getSpuId()));
        return AjaxResult.success(spuPo);
    }

    /**
     * Inserts the SPU only after confirming that no row with the same id exists, so a repeated
     * call fails instead of writing a second row.
     */
    @Override
    public AjaxResult addProductSpu(ProductSpuPo reqBo) {
        ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(reqBo.getSpuId()));
        if (spuPo != null) {
            throw new ZTBusinessException("该spu已存在");
        }
        mockProductSpuMapper.insert(reqBo);
        return AjaxResult.success();
    }

    /**
     * Updates an existing SPU. The existence check turns an unknown id into a business error
     * before update is called.
     */
    @Override
    public AjaxResult updateProductSpu(ProductSpuPo reqBo) {
        ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(reqBo.getSpuId()));
        if (spuPo == null) {
            throw new ZTBusinessException("该spu不存在");
        }
        mockProductSpuMapper.update(reqBo);
        return AjaxResult.success();
    }

    /**
     * Checks that the SPU exists and removes it with deleteBySpuId. This method calls no SKU
     * mapper; deleteSpuOrSkuList deletes SKUs separately.
     */
    @Override
    public AjaxResult deleteProductSpu(ProductSpuPo reqBo) {
        ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(reqBo.getSpuId()));
        if (spuPo == null) {
            throw new ZTBusinessException("该spu不存在");
        }
        mockProductSpuMapper.deleteBySpuId(Long.valueOf(reqBo.getSpuId()));
        return AjaxResult.success();
    }

    /**
     * Validates a SKU before an add (isAdd true) or an update (false) and returns the success text
     * the caller sends back. The SKU id must be given, must not exist yet for an add and must
     * exist for an update, and an hsn must be present. When the SKU names a spuId with no SPU row,
     * a bare SPU holding only that id is inserted and the message reports it; a null spuId skips
     * the SPU step.
     */
    public String checkSkuInfo(ProductSkuPo reqBo,boolean isAdd){
        String addOrUpdate = isAdd?"创建":"修改";
        if (reqBo.getSkuId() == null) {
            throw new ZTBusinessException(addOrUpdate+"商品失败，未指定skuId");
        }
        if (isAdd) {
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.valueOf(reqBo.getSkuId()));
            if (skuPo != null) {
                throw new ZTBusinessException("该sku已存在");
            }
        }else {
            ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.valueOf(reqBo.getSkuId()));
            if (skuPo == null) {
                throw new ZTBusinessException("该sku不存在");
            }
        }
        if(StringUtils.isEmpty(reqBo.getHsn())){
            throw new ZTBusinessException("未指定商品电商，请检查数据!");
        }
        //1、判断spu是否存在，如果存在添加子产品，不存在添加spu以及子产品
        ProductSpuPo spuPo = reqBo.getSpuId() == null ? null : mockProductSpuMapper.queryBySpuId(Long.valueOf(reqBo.getSpuId()));
        if (reqBo.getSpuId() != null && spuPo == null) {
            ProductSpuPo spuNewPo = new ProductSpuPo();
            spuNewPo.setSpuId(reqBo.getSpuId());
            mockProductSpuMapper.insert(spuNewPo);
            return addOrUpdate+"商品sku成功，自动创建产品spu";
        }
        return addOrUpdate+"商品sku成功";
    }

    /**
     * Creates a SKU and the rows other features read: a pool row with only the sku id, an empty
     * price row, an empty after-sales limit row and a summary row. checkSkuInfo runs first, so a
     * duplicate id or missing hsn throws before the SKU itself is written.
     */
    @Override
    @Transactional
    public AjaxResult addProductSku(ProductSkuPo reqBo) {
        String resultMessage = checkSkuInfo(reqBo,true);
        //新增sku
        reqBo.setCreateTime(new Date());
        // Creation is recorded against user id 1; addCopyProductSku uses the same constant and
        // updateProductSku sets it as the update user.
        reqBo.setCreateUserId(1L);
        mockProductSkuMapper.insert(reqBo);
        ProductSkuPoolPo productSkuPoolPo = new ProductSkuPoolPo();
        // skuId is text on ProductSkuPo but Long on the related rows, so each related row parses
        // it again.
        productSkuPoolPo.setSkuId(Long.valueOf(reqBo.getSkuId()));
        mockProductSkuPoolMapper.insert(productSkuPoolPo);
        //新增商品价格
        ProductPricePo productPricePo = new ProductPricePo();
        productPricePo.setSkuId(Long.valueOf(reqBo.getSkuId()));
        mockProductPriceMapper.insert(productPricePo);
        //新增售后配置
        ProductLimitPo productLimitPo = new ProductLimitPo();
        productLimitPo.setSkuId(Long.valueOf(reqBo.getSkuId()));
        mockProductLimitMapper.insert(productLimitPo);
        //新增商品评论
        ProductSummaryPo productSummaryPo = new ProductSummaryPo();
        productSummaryPo.setSkuId(Long.valueOf(reqBo.getSkuId()));
        // The summary starts with fixed figures: good rate 1, general rate 0.2, poor rate 0.03 and
        // average score 5. The fractions are built from strings so the BigDecimal values are
        // exactly 0.2 and 0.03.
        productSummaryPo.setGoodRate(new BigDecimal(1));
        productSummaryPo.setGeneralRate(new BigDecimal("0.2"));
        productSummaryPo.setPoorRate(new BigDecimal("0.03"));
        productSummaryPo.setAverageScore(5L);
        mockProductSummaryMapper.insert(productSummaryPo);
        return AjaxResult.success(resultMessage);
    }

    /**
     * Creates a new SKU by cloning another. The source SKU (copySkuId) supplies every field, then
     * the new id and creation stamp are applied and the update time is cleared. Images and price
     * are copied from the source, while the limit and summary rows are fresh defaults as in
     * addProductSku. Both ids must be given and the source must exist.
     */
    @Override
    @Transactional
    public AjaxResult addCopyProductSku(ProductSkuPo reqBo) {
        if (reqBo.getCopySkuId() == null) {
            throw new ZTBusinessException("拷贝商品失败，未指定要拷贝的skuId");
        }
        if (reqBo.getSkuId() == null) {
            throw new ZTBusinessException("拷贝商品失败，未指定skuId");
        }
        // Both ids are parsed up front because copyProperties below overwrites reqBo's skuId with
        // the source's.
        Long skuId = Long.valueOf(reqBo.getSkuId());
        Long copySkuId = Long.valueOf(reqBo.getCopySkuId());
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(Long.valueOf(reqBo.getCopySkuId()));
        if (skuPo == null) {
            throw new ZTBusinessException("该sku不存在");
        }
        // Spring's copyProperties copies the source's values onto reqBo, spuId and hsn included,
        // so the copy sits under the source's SPU and hsn.
        BeanUtils.copyProperties(skuPo, reqBo);
        //简单的拷贝
        reqBo.setCreateTime(new Date());
        reqBo.setCreateUserId(1L);
        // Restores the target id after the copy replaced it; without this line the insert would
        // reuse the source's id.
        reqBo.setSkuId(String.valueOf(skuId));
        reqBo.setUpdateTime(null);
        mockProductSkuMapper.insert(reqBo);
        ProductSkuPoolPo productSkuPoolPo = new ProductSkuPoolPo();
        productSkuPoolPo.setSkuId(skuId);
        mockProductSkuPoolMapper.insert(productSkuPoolPo);
        //拷贝图片
        List<ProductImagePo> imagePos = new ArrayList<>();
        // The fetched image objects are given the new sku id and handed to setSkuImage.
        // setSkuImage inserts them, and throws if the new SKU already has images.
        List<ProductImagePo> productImagePos = mockProductImageMapper.queryBySkuId(copySkuId);
        if (productImagePos != null && !productImagePos.isEmpty()) {
            for (ProductImagePo productImagePo : productImagePos) {
                productImagePo.setSkuId(skuId);
                imagePos.add(productImagePo);
            }
            SkuImageFjdmRspBo skuImageFjdmRspBo = new SkuImageFjdmRspBo();
            skuImageFjdmRspBo.setSku(String.valueOf(skuId));
            // reqBo's spuId at this point is the source's, set by the copy above.
            skuImageFjdmRspBo.setSpu(String.valueOf(reqBo.getSpuId()));
            skuImageFjdmRspBo.setSkuPic(imagePos);
            setSkuImage(skuImageFjdmRspBo);
        }
        //新增商品价格
        ProductPricePo pricePo = mockProductPriceMapper.queryBySkuId(copySkuId);
        // When the source has no price, a blank price row is inserted so the new SKU still has
        // one. Otherwise the loaded row is given the new id and inserted as a copy.
        if (pricePo == null) {
            pricePo = new ProductPricePo();
        }
        pricePo.setSkuId(skuId);
        mockProductPriceMapper.insert(pricePo);
        //新增售后配置
        ProductLimitPo productLimitPo = new ProductLimitPo();
        // After-sales limits are not copied; a default row keyed to the new id is created instead.
        productLimitPo.setSkuId(Long.valueOf(reqBo.getSkuId()));
        mockProductLimitMapper.insert(productLimitPo);
        //新增商品评论
        ProductSummaryPo productSummaryPo = new ProductSummaryPo();
        productSummaryPo.setSkuId(Long.valueOf(reqBo.getSkuId()));
        productSummaryPo.setGoodRate(new BigDecimal(1));
        productSummaryPo.setGeneralRate(new BigDecimal("0.2"));
        productSummaryPo.setPoorRate(new BigDecimal("0.03"));
        productSummaryPo.setAverageScore(5L);
        mockProductSummaryMapper.insert(productSummaryPo);
        return AjaxResult.success("新增拷贝商品成功");
    }

    /**
     * Switches a SKU between up (state 1) and down (state 0) after checking that it exists and
     * that its hsn matches. Asking for the state it already has, or sending any flag other than
     * "up" or "down", throws, so a repeated request is rejected rather than pushed again.
     */
    @Override
    @Transactional
    public AjaxResult updateProductSkuState(PushProductMessageReqBo reqBo) {
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(reqBo.getSku());
        if (skuPo == null) {
            throw new ZTBusinessException("该sku不存在");
        }
        if(!reqBo.getHsn().equals(skuPo.getHsn())){
            throw new ZTBusinessException("hsn与skuId不匹配");
        }
        //修改商品状态
        if ("down".equals(reqBo.getUpOrDown())) {
            if (skuPo.getState() == 0) {
                throw new ZTBusinessException("当前sku状态为下架，无需变更！");
            }
            skuPo.setState(0);
        } else if ("up".equals(reqBo.getUpOrDown())) {
            if (skuPo.getState() == 1) {
                throw new ZTBusinessException("当前sku状态为上架，无需变更！");
            }
            skuPo.setState(1);
        } else {
            throw new ZTBusinessException("传入了错误的上下架标识符：" + reqBo.getUpOrDown());
        }
        mockProductSkuMapper.updateState(skuPo);

        // The message repeats the caller's sku, flag and hsn under type 4 and is built as a new
        // object rather than by reusing reqBo.
        PushProductMessageReqBo pushProductMessageReqBo = new PushProductMessageReqBo();
        pushProductMessageReqBo.setSku(reqBo.getSku());
        pushProductMessageReqBo.setType(4);
        pushProductMessageReqBo.setUpOrDown(reqBo.getUpOrDown());
        pushProductMessageReqBo.setHsn(reqBo.getHsn());
        productMessageService.push(pushProductMessageReqBo);
        return AjaxResult.success();
    }

    /**
     * Updates a SKU after checkSkuInfo confirms that it exists and has an hsn; as in the add path,
     * a spuId with no SPU row creates that SPU first. The update time and user 1 are set on reqBo,
     * and the whole incoming object is what update receives.
     */
    @Override
    @Transactional
    public AjaxResult updateProductSku(ProductSkuPo reqBo) {
        String resultMessage = checkSkuInfo(reqBo,false);
        reqBo.setUpdateTime(new Date());
        reqBo.setUpdateUserId(1L);
        mockProductSkuMapper.update(reqBo);
        return AjaxResult.success(resultMessage);
    }

    /**
     * Removes a SKU together with its pool entry, price, attributes, images, ladder prices and
     * after-sales limit. The SKU must exist and its hsn must match before anything is deleted.
     */
    @Override
    @Transactional
    public AjaxResult deleteProductSku(ProductSkuPo reqBo) {
        Long skuId = Long.valueOf(reqBo.getSkuId());
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(skuId);
        if (skuPo == null) {
            throw new ZTBusinessException("该sku不存在");
        }
        if(!reqBo.getHsn().equals(skuPo.getHsn())){
            throw new ZTBusinessException("hsn与skuId不匹配");
        }
        //先判断有没有在商品池中
        ProductSkuPoolPo productSkuPoolPo = mockProductSkuPoolMapper.queryBySkuId(skuId);
        // If the SKU's pool row has a non-empty page number, a type 6 delete message with that
        // page number is pushed first. Any exception here, including one from a missing pool row
        // or from the push, is only logged at warn level, so the deletion continues.
        try{
            if (productSkuPoolPo.getPageNum()!=null && !"".equals(productSkuPoolPo.getPageNum())){
                PushProductMessageReqBo pushProductMessageReqBo = new PushProductMessageReqBo();
                pushProductMessageReqBo.setSku(Long.valueOf(reqBo.getSkuId()));
                pushProductMessageReqBo.setType(6);
                pushProductMessageReqBo.setAddOrDelete("delete");
                pushProductMessageReqBo.setPageNum(productSkuPoolPo.getPageNum());
                pushProductMessageReqBo.setHsn(reqBo.getHsn());
                productMessageService.push(pushProductMessageReqBo);
            }
        }catch (Exception e){
            log.warn("删除数据时，发现不存在商品池，不推送消息!");
        }
        //删除商品池中对应的sku
        ProductManageReqBo productManageReqBo = new ProductManageReqBo();
        // The pool row is deleted whether or not a message was sent.
        productManageReqBo.setSkuId(skuId);
        mockProductSkuPoolMapper.delete(productManageReqBo);
        //删除商品
        mockProductSkuMapper.deleteBySkuId(skuId);
        mockProductPriceMapper.deleteBySkuId(skuId);
        mockProductAttributeMapper.deleteBySkuId(skuId);
        mockProductImageMapper.deleteBySkuId(skuId);
        mockProductLadderPriceMapper.deleteBySkuId(skuId);
        mockProductLimitMapper.deleteBySkuId(skuId);
        return AjaxResult.success();
    }

    /**
     * Inserts or updates one SKU's price. The price object's skuId must equal the request's skuId,
     * the SKU must exist and its hsn must match. Then an existing price row is updated; otherwise
     * the given object is inserted.
     */
    @Override
    @Transactional
    public AjaxResult updateProductPrice(ProductManageInfoBo reqBo) {
        ProductPricePo skuPrice = reqBo.getSkuPrice();
        if (!reqBo.getSkuId().equals(reqBo.getSkuPrice().getSkuId())) {
            throw new ZTBusinessException("需要修改的价格的skuId与提供的skuId不同！");
        }
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(reqBo.getSkuId());
        if (skuPo == null) {
            throw new ZTBusinessException("该sku不存在");
        }
        if(!reqBo.getHsn().equals(skuPo.getHsn())){
            throw new ZTBusinessException("hsn与skuId不匹配");
        }
        //修改商品价格
        ProductPricePo productPricePo = mockProductPriceMapper.queryBySkuId(reqBo.getSkuId());
        if (productPricePo == null) {
            mockProductPriceMapper.insert(reqBo.getSkuPrice());
        } else {
            mockProductPriceMapper.update(skuPrice);
        }
        return AjaxResult.success();
    }

    /**
     * Replaces all ladder prices of one SKU: every entry must carry the request's skuId, the old
     * rows are deleted and the whole list is inserted. The counts are returned in the message, for
     * example 3 deleted and 2 inserted. A type 2 message with the SKU's stored hsn is then pushed.
     */
    @Override
    @Transactional
    public AjaxResult updateProductLadderPrice(ProductManageInfoBo reqBo) {
        Long sku = reqBo.getSkuId();
        List<ProductLadderPricePo> skuLadderPriceList = reqBo.getSkuLadderPrice();
        // The skuId check covers the whole list before any database access, so a mismatched entry
        // fails without reading or changing stored rows.
        skuLadderPriceList.forEach(e -> {
            if (!sku.equals(e.getSkuId())) {
                throw new ZTBusinessException("需要修改的价格的skuId与提供的skuId不同！");
            }
        });
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(reqBo.getSkuId());
        if (skuPo == null) {
            throw new ZTBusinessException("该sku不存在");
        }
        if(!reqBo.getHsn().equals(skuPo.getHsn())){
            throw new ZTBusinessException("hsn与skuId不匹配");
        }
        //修改商品梯度价格
        int deleteCount = mockProductLadderPriceMapper.deleteBySkuId(sku);
        int insertCount = mockProductLadderPriceMapper.insert(skuLadderPriceList);

        //有变跟新，就需要通知商城
        PushProductMessageReqBo pushProductMessageReqBo = new PushProductMessageReqBo();
        pushProductMessageReqBo.setSku(reqBo.getSkuId());
        pushProductMessageReqBo.setType(2);
        pushProductMessageReqBo.setHsn(skuPo.getHsn());
        productMessageService.push(pushProductMessageReqBo);
        return AjaxResult.success("共删除" + deleteCount + "条数据，插入" + insertCount + "条数据");
    }

    /**
     * Replaces one SKU's images, and every image must carry the request's skuId. A primary image
     * (isPrimary 1) must have a path. That path is copied onto the SKU and its SPU only where
     * their image path is still blank, so an existing main image is kept. An empty list deletes
     * all images and inserts none.
     */
    @Override
    @Transactional
    public AjaxResult updateProductImage(ProductManageInfoBo reqBo) {
        Long sku = reqBo.getSkuId();
        List<ProductImagePo> skuImageList = reqBo.getSkuPic();
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(reqBo.getSkuId());
        if (skuPo == null) {
            throw new ZTBusinessException("该sku不存在");
        }
        if(!reqBo.getHsn().equals(skuPo.getHsn())){
            throw new ZTBusinessException("hsn与skuId不匹配");
        }
        // The checks and the primary-image updates run in the same loop, so an error on a later
        // image can follow earlier SKU or SPU updates. The transaction keeps these writes together
        // with the image replacement.
        skuImageList.forEach(e->{
            if (!sku.equals(e.getSkuId())) {
                throw new ZTBusinessException("需要修改的图片的skuId与提供的skuId不同！");
            }
            if (e.getIsPrimary() == 1) {
                //拿到主图后，如果sku/spu表中没有，则插入，如果有就不插入
                if (StringUtils.isEmpty(e.getImgpath())) {
                    throw new ZTBusinessException("主图字段未填写详情！");
                }
                if (StringUtils.isBlank(skuPo.getImagePath())) {
                    skuPo.setImagePath(e.getImgpath());
                    mockProductSkuMapper.update(skuPo);
                }
                // The SPU is read again through the SKU's stored spuId for each primary image in
                // the list.
                ProductSpuPo spuPo = mockProductSpuMapper.queryBySpuId(Long.valueOf(skuPo.getSpuId()));
                if (StringUtils.isBlank(spuPo.getImagePath())) {
                    spuPo.setImagePath(e.getImgpath());
                    mockProductSpuMapper.update(spuPo);
                }
            }
        });
        //修改商品图片
        int deleteCount = mockProductImageMapper.deleteBySkuId(sku);
        int insertCount = 0;
        // Insert is skipped for an empty list, which leaves insertCount at 0.
        if (!skuImageList.isEmpty()) {
            insertCount = mockProductImageMapper.insert(skuImageList);
        }
        return AjaxResult.success("共删除" + deleteCount + "条数据，插入" + insertCount + "条数据");
    }

    /**
     * Replaces all attributes of one SKU the way ladder prices are replaced. Every entry must
     * carry the request's skuId, and the SKU must exist with a matching hsn. Then the old rows are
     * deleted and the list inserted; no message is pushed here.
     */
    @Override
    @Transactional
    public AjaxResult updateProductAttribute(ProductManageInfoBo reqBo) {
        Long sku = reqBo.getSkuId();
        List<ProductAttributePo> skuAttributeList = reqBo.getSkuAttr();
        skuAttributeList.forEach(e -> {
            if (!sku.equals(e.getSkuId())) {
                throw new ZTBusinessException("需要修改的属性的skuId与提供的skuId不同！");
            }
        });
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(reqBo.getSkuId());
        if (skuPo == null) {
            throw new ZTBusinessException("该sku不存在");
        }
        if(!reqBo.getHsn().equals(skuPo.getHsn())){
            throw new ZTBusinessException("hsn与skuId不匹配");
        }
        //修改商品属性
        int deleteCount = mockProductAttributeMapper.deleteBySkuId(sku);
        int insertCount = mockProductAttributeMapper.insert(skuAttributeList);
        return AjaxResult.success("共删除" + deleteCount + "条数据，插入" + insertCount + "条数据");
    }


    /**
     * Pages pool entries filtered by pool number, sku id and name. The request's pageNum names the
     * pool, while pageNo and pageSize drive the paging.
     */
    @Override
    public AjaxResult qryPoolSku(ProductManageReqBo reqBo) {
        Page page = PageMethod.startPage(reqBo.getPageNo(), reqBo.getPageSize());
        GetSkuByPageReqBo getSkuByPageReqBo = new GetSkuByPageReqBo();
        getSkuByPageReqBo.setPageNum(reqBo.getPageNum());
        getSkuByPageReqBo.setSkuId(reqBo.getSkuId());
        getSkuByPageReqBo.setSkuName(reqBo.getName());
        List<ProductSkuPoolPo> productSkuPoolPoList = mockProductSkuPoolMapper.queryByPageNum(getSkuByPageReqBo);
        RspPage rspPage = new RspPage<>(reqBo.getPageSize(), reqBo.getPageNo(), productSkuPoolPoList, page.getTotal());
        return AjaxResult.success(rspPage);
    }

    /**
     * Pages the rows from queryNoPoolSku, which takes no filter; the Page started just before it
     * supplies the total.
     */
    @Override
    public AjaxResult qryNoPoolSku(ProductManageReqBo reqBo) {
        Page page = PageMethod.startPage(reqBo.getPageNo(), reqBo.getPageSize());
        List<QryNoPoolSkuRspBo> productSkuPoolPoList = mockProductSkuPoolMapper.queryNoPoolSku();
        RspPage rspPage = new RspPage<>(reqBo.getPageSize(), reqBo.getPageNo(), productSkuPoolPoList, page.getTotal());
        return AjaxResult.success(rspPage);
    }

    /**
     * Deletes the pool with the request's pageNum and then the pool-entry rows matching the
     * request, and reports both counts. String concatenation runs the pool delete first, and no
     * messages are pushed for the entries removed.
     */
    @Override
    @Transactional
    public AjaxResult deletePool(ProductManageReqBo reqBo) {
        return AjaxResult.success("一共删除了"+mockProductPoolMapper.deleteByPageNum(reqBo.getPageNum()) + "个商品池；一共删除了"+mockProductSkuPoolMapper.delete(reqBo) + "条商品池中的数据");
    }

    /**
     * Takes one SKU out of a pool. A type 6 delete message carrying the pool number and the SKU's
     * stored hsn is pushed first, then updateNull is applied to a pool row mapped from the
     * request. The SKU must exist, and the hsn sent is the stored one, not the request's.
     */
    @Override
    @Transactional
    public AjaxResult deletePoolSku(ProductManageReqBo reqBo) {
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(reqBo.getSkuId());
        if (skuPo == null) {
            throw new ZTBusinessException("该sku不存在，联系管理员检查！");
        }
        PushProductMessageReqBo pushProductMessageReqBo = new PushProductMessageReqBo();
        pushProductMessageReqBo.setSku(reqBo.getSkuId());
        pushProductMessageReqBo.setType(6);
        pushProductMessageReqBo.setAddOrDelete("delete");
        pushProductMessageReqBo.setPageNum(reqBo.getPageNum());
        pushProductMessageReqBo.setHsn(skuPo.getHsn());
        productMessageService.push(pushProductMessageReqBo);
        ProductSkuPoolPo productSkuPoolPo = BeanMapper.map(reqBo, ProductSkuPoolPo.class);
        return AjaxResult.success("一共删除了"+mockProductSkuPoolMapper.updateNull(productSkuPoolPo) + "条商品池中的数据");
    }

    /**
     * Creates a pool identified by pageNum and refuses a pageNum that already has one. The pool
     * row is mapped from the request.
     */
    @Override
    public AjaxResult addPool(ProductManageReqBo reqBo) {
        if (mockProductPoolMapper.queryByPageNum(reqBo.getPageNum()) != null) {
            throw new ZTBusinessException("该商品池已经存在");
        }
        ProductPoolPo productPoolPo = BeanMapper.map(reqBo, ProductPoolPo.class);
        mockProductPoolMapper.insert(productPoolPo);
        return AjaxResult.success();
    }

    /**
     * Moves SKUs into the pool named by pageNum. In batch mode, either the listed skuIds or, when
     * none are listed, every row from queryNoPoolSku is checked and updated one by one. Without
     * batch mode, or when batch mode finds no rows, the single reqBo skuId is added, but only once
     * the pool is confirmed to exist.
     */
    @Override
    @Transactional
    public AjaxResult addPoolSku(ProductManageReqBo reqBo) {
        if (reqBo.getIsOpenBatchIn()) {
            if (reqBo.getSkuIds() != null) {
                for (Long skuId : reqBo.getSkuIds()) {
                    // reqBo is reused, so its skuId is overwritten for each entry and holds the
                    // last id after the loop.
                    reqBo.setSkuId(skuId);
                    ProductSkuPoolPo productSkuPoolPo = ProductSkuPool(reqBo);
                    mockProductSkuPoolMapper.update(productSkuPoolPo);
                }
                return AjaxResult.success("一共更新了" + reqBo.getSkuIds().size() + "条商品到" + reqBo.getPageNum() + "商品池中");
            } else {
                List<QryNoPoolSkuRspBo> productSkuPoolPoList = mockProductSkuPoolMapper.queryNoPoolSku();
                if (!productSkuPoolPoList.isEmpty()) {
                    for (QryNoPoolSkuRspBo qryNoPoolSkuRspBo : productSkuPoolPoList) {
                        reqBo.setSkuId(Long.valueOf(qryNoPoolSkuRspBo.getSkuId()));
                        ProductSkuPoolPo productSkuPoolPo = ProductSkuPool(reqBo);
                        mockProductSkuPoolMapper.update(productSkuPoolPo);
                    }
                    return AjaxResult.success("一共更新了" + productSkuPoolPoList.size() + "条商品到" + reqBo.getPageNum() + "商品池中");
                }
            }
        }
        // The pool lookup applies only to this single-SKU path. A missing pool throws with the
        // pool number and hsn in the message.
        ProductPoolPo productPoolPo = mockProductPoolMapper.queryByPageNum(reqBo.getPageNum());
        if (productPoolPo != null) {
            ProductSkuPoolPo productSkuPoolPo = ProductSkuPool(reqBo);
            return AjaxResult.success("一共更新了" + mockProductSkuPoolMapper.update(productSkuPoolPo) + "条商品到" + reqBo.getPageNum() + "商品池中");
        } else {
            throw new ZTBusinessException("添加商品到商品池中失败，商品池" + reqBo.getPageNum() + ",在供应商" + reqBo.getHsn() + "中不存在！");
        }
    }

    /**
     * Checks that a SKU is ready for a pool and returns the pool row to write. The SKU must exist,
     * have exactly one primary image, have a price row with both price and mockPrice set, and be
     * up (state 1). Only then is a type 6 add message pushed and the request mapped to a pool row,
     * so the message goes out before the caller's update.
     */
    private ProductSkuPoolPo ProductSkuPool(ProductManageReqBo reqBo) {
        ProductSkuPo skuPo = mockProductSkuMapper.queryBySkuId(reqBo.getSkuId());
        if (skuPo != null) {
            //先看有必要信息吗
            List<ProductImagePo> productImagePos = mockProductImageMapper.queryBySkuId(Long.valueOf(skuPo.getSkuId()));
            // Only images with isPrimary 1 count. Zero such images, or two or more, both fail; for
            // example flags 1, 0, 1 give a count of 2 and throw.
            List<ProductImagePo> primaryImageList = productImagePos.stream().filter(i -> i.getIsPrimary() == 1).collect(Collectors.toList());
            if (primaryImageList.size() != 1) {
                throw new ZTBusinessException("该商品{" + skuPo.getSkuId() + "}主图数量不正确或未配置!");
            }
            ProductPricePo productPricePo = mockProductPriceMapper.queryBySkuId(reqBo.getSkuId());
            if (productPricePo == null || productPricePo.getPrice() == null || productPricePo.getMockPrice() == null) {
                throw new ZTBusinessException("该商品{" + skuPo.getSkuId() + "}价格没设置，请前往商品配置中心配置!");
            }
            //商品信息没问题了，先看看商品是不是上架状态吧
            if (skuPo.getState() != 1) {
                throw new ZTBusinessException("商品{" + skuPo.getSkuId() + "}不为上架状态，无法添加至商品池！");
            }
            PushProductMessageReqBo pushProductMessageReqBo = new PushProductMessageReqBo();
            pushProductMessageReqBo.setSku(reqBo.getSkuId());
            pushProductMessageReqBo.setType(6);
            pushProductMessageReqBo.setAddOrDelete("add");
            pushProductMessageReqBo.setPageNum(reqBo.getPageNum());
            pushProductMessageReqBo.setHsn(skuPo.getHsn());
            productMessageService.push(pushProductMessageReqBo);
            ProductSkuPoolPo productSkuPoolPo = BeanMapper.map(reqBo, ProductSkuPoolPo.class);
            return productSkuPoolPo;
        } else {
            throw new ZTBusinessException("添加商品到商品池中失败，商品编码" + reqBo.getSkuId() + "不存在！");
        }
    }


    /**
     * Places every pool entry that has no page number into a pool chosen by the SKU's hsn. SKUs
     * and pools are first loaded in two bulk queries, then each entry goes through addPoolSku with
     * a new request. A failure is recorded with its skuId and exception message, and the loop
     * moves on. The result gives success and failure counts and attaches the failures under
     * "failed".
     */
    @Override
    @Transactional
    public AjaxResult pushBulk(ProductManageReqBo manageReqBo) {
        // 1. 批量查询数据
        List<ProductSkuPoolPo> productSkuPoolPos = mockProductSkuPoolMapper.queryNullOfPageNum();
        if (productSkuPoolPos == null || productSkuPoolPos.isEmpty()) {
            return AjaxResult.success("商品池无待处理商品");
        }

        // 2. 预加载数据
        Map<String, ProductSkuPo> skuMap = preloadSkus(productSkuPoolPos, manageReqBo);
        Map<String, List<ProductPoolPo>> poolMap = preloadPools(skuMap.values());

        // 3. 批量处理
        List<Long> successSkus = new ArrayList<>();
        List<Map<String, String>> failedSkus = new ArrayList<>();

        for (ProductSkuPoolPo skuPoolPo : productSkuPoolPos) {
            Long skuId = skuPoolPo.getSkuId();
            try {
                // 3.1 基础验证
                ProductSkuPo skuPo = skuMap.get(String.valueOf(skuId));
                // Entries whose SKU the bulk query did not return are skipped and count as neither
                // success nor failure. For example, 5 entries with 1 missing SKU and 1 error
                // report 3 successes and 1 failure.
                if (skuPo == null) continue;

                // 3.2 获取目标商品池
                List<ProductPoolPo> pools = poolMap.get(skuPo.getHsn());
                if (pools == null || pools.isEmpty()) {
                    throw new ZTBusinessException("商品池不存在");
                }

                // 3.3 构建请求对象
                ProductManageReqBo reqBo = new ProductManageReqBo();
                reqBo.setSkuId(skuId);
                // When an hsn has several pools, the first one in the list from queryByHsns is
                // used.
                reqBo.setPageNum(pools.get(0).getPageNum());
                reqBo.setHsn(skuPo.getHsn());

                // 3.4 调用单个添加方法
                addPoolSku(reqBo);
                // addPoolSku runs the full readiness checks and pushes an add message for this SKU
                // before the entry counts as a success.
                successSkus.add(skuId);

            } catch (Exception e) {
                Map<String, String> error = new HashMap<>();
                error.put("skuId", String.valueOf(skuId));
                error.put("reason", e.getMessage());
                failedSkus.add(error);
            }
        }

        // 4. 返回结果
        String resultMsg = String.format("成功推送%d个商品，失败%d个",
                successSkus.size(), failedSkus.size());
        // put adds the failure list as an extra entry on the success result.
        return AjaxResult.success(resultMsg).put("failed", failedSkus);
    }

    /**
     * Fetches all SKUs for the pending entries in one query and indexes them by their text id.
     * Collectors.toMap throws IllegalStateException on a duplicate key. pushBulk calls this before
     * its per-SKU try, so such an error ends the whole push.
     */
    private Map<String, ProductSkuPo> preloadSkus(List<ProductSkuPoolPo> skuPools, ProductManageReqBo manageReqBo) {
        List<Long> skuIds = skuPools.stream()
                .map(ProductSkuPoolPo::getSkuId)
                .collect(Collectors.toList());
        List<ProductSkuPo> skuList = mockProductSkuMapper.queryBySkuIds(skuIds, manageReqBo);
        return skuList.stream()
                .collect(Collectors.toMap(ProductSkuPo::getSkuId, Function.identity()));
    }

    /**
     * Collects the distinct hsn values of the loaded SKUs and groups all their pools by hsn, so
     * pushBulk runs one pool query instead of one per SKU.
     */
    private Map<String, List<ProductPoolPo>> preloadPools(Collection<ProductSkuPo> skus) {
        Set<String> hsns = skus.stream()
                .map(ProductSkuPo::getHsn)
                .collect(Collectors.toSet());

        List<ProductPoolPo> allPools = mockProductPoolMapper.queryByHsns(new ArrayList<>(hsns));

        return allPools.stream()
                .collect(Collectors.groupingBy(ProductPoolPo::getHsn));
    }

    /**
     * Builds the category tree in two passes. First every category becomes a node with an empty
     * children list, indexed by catalog id. Then each node joins the root list when its parent id
     * is 0, or its parent's children otherwise. Because of the two passes, a child may come before
     * its parent: rows (5, parent 2) then (2, parent 0) still give root 2 with child 5.
     */
    @Override
    public AjaxResult qryCategoryId() {
        List<ProductCategoryPo> productCategoryPoList = mockProductCategoryMapper.qryCategoryList();
        List<QryProductCategoryRspBo> rspBoList = new LinkedList<>();
        Map<String, QryProductCategoryRspBo> qryProductCategoryRspBoMap = new HashMap<>();
        //先转为Map key为CatalogId， value为bo
        for (ProductCategoryPo productCategoryPo : productCategoryPoList) {
            QryProductCategoryRspBo rspBo = BeanMapper.map(productCategoryPo, QryProductCategoryRspBo.class);
            rspBo.setChildren(new LinkedList<>());
            // Keys come from the catalogId copied into the response object, while lookups below
            // use the row's catalogId as text, so the two must give the same string.
            qryProductCategoryRspBoMap.put(rspBo.getCatalogId(), rspBo);
        }
        //遍历找出父子关系
        for (ProductCategoryPo productCategoryPo : productCategoryPoList) {
            QryProductCategoryRspBo rspBo = qryProductCategoryRspBoMap.get(productCategoryPo.getCatalogId().toString());
            if (productCategoryPo.getParentCatalogId().equals(0L)) {
                rspBoList.add(rspBo);
            } else {
                QryProductCategoryRspBo parentRspBo = qryProductCategoryRspBoMap.get(productCategoryPo.getParentCatalogId().toString());
                parentRspBo.getChildren().add(rspBo);
            }
        }
        return AjaxResult.success(rspBoList);
    }

    /**
     * Stores a whole product description in one transaction: one SPU, its SKUs, their attributes,
     * pool rows and limit rows. An SPU that already has SKUs gets an error result rather than an
     * exception.
     */
    @Override
    @Transactional
    public AjaxResult setDetail(GetDetailFjdmRspBo reqBo) {
        List<ProductSkuPo> productSkuPos = mockProductSkuMapper.queryListBySpuId(Long.parseLong(reqBo.getSpu()));
        if (!productSkuPos.isEmpty()) {
            return AjaxResult.error("产品" + reqBo.getSpu() + "下已经存在商品！");
        }
        // The last element of the category path becomes the SPU's categoryId; for example ["1",
        // "12", "123"] gives "123". An empty path throws IndexOutOfBoundsException.
        String catalog = reqBo.getCategory().get(reqBo.getCategory().size() - 1);
        List<AttributeBo> param = reqBo.getParam();
        ProductSpuPo spuPo = BeanMapper.map(reqBo, ProductSpuPo.class);
        spuPo.setCategoryId(catalog);
        // The spu text is parsed and written back, so the stored id is the plain number; for
        // example "007" becomes "7".
        long spuId = Long.parseLong(reqBo.getSpu());
        spuPo.setSpuId(String.valueOf(spuId));
        mockProductSpuMapper.insert(spuPo);
        List<ProductAttributePo> productAttributePos = new LinkedList<>();
        for (SkuInfoBo skuInfoBo : reqBo.getSkuGroup()) {
            long skuId = Long.parseLong(skuInfoBo.getSku());
            // Every product-level parameter is copied to each SKU as its own attribute row. So 2
            // SKUs and 3 parameters give 6 rows, all inserted in one call after the loop.
            for (AttributeBo attributeBo : param) {
                ProductAttributePo productAttributePo = BeanMapper.map(attributeBo, ProductAttributePo.class);
                productAttributePo.setSkuId(skuId);
                productAttributePos.add(productAttributePo);
            }
            ProductSkuPo skuPo = BeanMapper.map(skuInfoBo, ProductSkuPo.class);
            skuPo.setHsn(reqBo.getHsn());
            skuPo.setSkuId(String.valueOf(skuId));
            skuPo.setSpuId(String.valueOf(spuId));
            // param is set to null on the SKU row; the parameters are stored only as attribute
            // rows.
            skuPo.setParam(null);
            mockProductSkuMapper.insert(skuPo);
            //初始化商品池，方便之后的操作
            ProductSkuPoolPo productSkuPoolPo = new ProductSkuPoolPo();
            // Each SKU gets a pool row without a page number and a default limit row. Prices and
            // images are not written here; setSellPrice and setSkuImage store them.
            productSkuPoolPo.setSkuId(skuId);
            mockProductSkuPoolMapper.insert(productSkuPoolPo);
            //新增售后配置
            ProductLimitPo productLimitPo = new ProductLimitPo();
            productLimitPo.setSkuId(skuId);
            mockProductLimitMapper.insert(productLimitPo);
        }
        // With no SKUs or no parameters, the list passed to insert is empty.
        mockProductAttributeMapper.insert(productAttributePos);
        return AjaxResult.success();
    }

    /**
     * Stores one SKU's price only once and throws if a price row already exists. mockPrice is
     * taken from ecPrice, and any ladder prices are stored with the SKU id set on each row.
     */
    @Override
    @Transactional
    public AjaxResult setSellPrice(GetSellPriceFjdmRspBo reqBo) {
        if (mockProductPriceMapper.queryBySkuId(Long.parseLong(reqBo.getSkuId())) != null) {
            throw new ZTBusinessException("商品" + reqBo.getSkuId() + "已经存在价格详情！");
        }
        ProductPricePo productPricePo = BeanMapper.map(reqBo, ProductPricePo.class);
        productPricePo.setMockPrice(reqBo.getEcPrice());
        mockProductPriceMapper.insert(productPricePo);
        if (reqBo.getLadderPrice() != null && !reqBo.getLadderPrice().isEmpty()) {
            List<ProductLadderPricePo> productLadderPricePos = new LinkedList<>();
            for (LadderPriceBo ladderPriceBo : reqBo.getLadderPrice()) {
                ProductLadderPricePo productLadderPricePo = BeanMapper.map(ladderPriceBo, ProductLadderPricePo.class);
                productLadderPricePo.setSkuId(Long.parseLong(reqBo.getSkuId()));
                productLadderPricePos.add(productLadderPricePo);
            }
            mockProductLadderPriceMapper.insert(productLadderPricePos);
        }
        return AjaxResult.success();
    }

    /**
     * Stores one SKU's image list only once and throws if any image already exists. Each image
     * gets the SKU id before one batch insert; addCopyProductSku uses this to copy images.
     */
    @Override
    @Transactional
    public AjaxResult setSkuImage(SkuImageFjdmRspBo reqBo) {
        List<ProductImagePo> productImagePos = mockProductImageMapper.queryBySkuId(Long.parseLong(reqBo.getSku()));
        if (productImagePos != null && !productImagePos.isEmpty()) {
            throw new ZTBusinessException("商品" + reqBo.getSku() + "已经存在图片详情！");
        }
        for (ProductImagePo productImagePo : reqBo.getSkuPic()) {
            productImagePo.setSkuId(Long.parseLong(reqBo.getSku()));
        }
        mockProductImageMapper.insert(reqBo.getSkuPic());
        return AjaxResult.success();
    }

    /**
     * Reads an uploaded .xls or .xlsx sheet row by row with EasyExcel into ImportProductBo
     * objects; the extension check ignores case. ReadExcelListener receives this service and the
     * request's hsn, and the sku ids it collected as errors are returned. Any exception during
     * reading is logged and turned into a plain error result.
     */
    @Override
    @Transactional
    public AjaxResult importProduct(ImportProductReqBo importProductBo) {
        if (importProductBo.getFile() == null) {
            throw new ZTBusinessException("文件为空！");
        }
        MultipartFile excel = importProductBo.getFile();
        String filename = excel.getOriginalFilename();
        if (filename == null) {
            throw new ZTBusinessException("文件为空！");
        }
        if (!filename.toLowerCase().endsWith(".xls") && !filename.toLowerCase().endsWith(".xlsx")) {
            throw new ZTBusinessException("文件格式错误！");
        }
        try {
            ReadExcelListener readExcelListener = new ReadExcelListener(this, importProductBo.getHsn());
            EasyExcel.read(excel.getInputStream(), ImportProductBo.class, readExcelListener).sheet().doRead();
            return AjaxResult.success(readExcelListener.getErrorSkuId());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return AjaxResult.error();
        }
    }

    /**
     * Pages the after-sales limit rows matching the request's filters.
     */
    @Override
    public AjaxResult qryProductLimitList(ProductManageReqBo reqBo){
        Page page = PageMethod.startPage(reqBo.getPageNo(), reqBo.getPageSize());
        List<ProductLimitPo> productLimitPoList = mockProductLimitMapper.queryBySkuIdAndHsn(reqBo);
        return AjaxResult.success(new RspPage(reqBo.getPageSize(), reqBo.getPageNo(), productLimitPoList, page.getTotal()));
    }

    /**
     * Writes the given limit row as sent, without first checking that the SKU exists.
     */
    @Override
    @Transactional
    public AjaxResult updateProductLimit(ProductLimitPo reqBo){
        mockProductLimitMapper.update(reqBo);
        return AjaxResult.success();
    }
    /**
     * Turns text of the form value:label,value:label into options; for example "1:是,0:否" gives
     * value 1 with label 是 and value 0 with label 否. Each part needs a colon with an integer
     * before it, or parseInt or the index access throws. Text after a second colon in a part is
     * dropped.
     */
    public List<ProductLimitEnumBo.OptionRspBo> getEnumByString(String string) {
        List<ProductLimitEnumBo.OptionRspBo> rspList = new ArrayList<>();
        String[] afterTakeSplit = string.split(",");
        for (String s : afterTakeSplit) {
            ProductLimitEnumBo.OptionRspBo optionRspBo = new ProductLimitEnumBo.OptionRspBo();
            String[] split = s.split(":");
            optionRspBo.setValue(Integer.parseInt(split[0]));
            optionRspBo.setLabel(split[1]);
            rspList.add(optionRspBo);
        }
        return rspList;
    }
    /**
     * Returns four fixed option lists, parsed from literal strings by getEnumByString, plus a
     * province-to-city tree. The tree runs one city query per province, so N provinces cost N+1
     * queries.
     */
    @Override
    public AjaxResult getLimitEnum(){
        ProductLimitEnumBo rspBo = new ProductLimitEnumBo();
        String afterTypeString = "1:退货,2:换货,3:维修";
        String afterTakeString = "1:上门取件,2:客户发货,3:客户送货";
        String isTrueString = "1:是,0:否";
        String stockStateString = "33:有货 现货-下单立即发货,34:无货,36:预定,39:有货 在途-正在内部配货，预计2~6天到达本仓库,40:有货 可配货-下单后从有货仓库配货";
        rspBo.setAfterType(getEnumByString(afterTypeString));
        rspBo.setAfterTake(getEnumByString(afterTakeString));
        rspBo.setIsTrue(getEnumByString(isTrueString));
        rspBo.setStockState(getEnumByString(stockStateString));

        List<ProductLimitEnumBo.OptionAreaRspBo> cityList = new LinkedList<>();
        List<AddrProvincePo> addrProvincePoList = mockAddrProvinceMapper.queryByCond(new AddrProvincePo());
        for (AddrProvincePo addrProvincePo : addrProvincePoList) {
            ProductLimitEnumBo.OptionAreaRspBo optionAreaRspBo = new ProductLimitEnumBo.OptionAreaRspBo();
            optionAreaRspBo.setLabel(addrProvincePo.getName());
            optionAreaRspBo.setValue(addrProvincePo.getCode());
            AddrCityPo addrCityPo = new AddrCityPo();
            addrCityPo.setProvinceCode(addrProvincePo.getCode());
            List<AddrCityPo> addrCityPoList = mockAddrCityMapper.queryByCond(addrCityPo);
            List<ProductLimitEnumBo.OptionAreaRspBo> childList = new LinkedList<>();
            for (AddrCityPo cityPo : addrCityPoList) {
                ProductLimitEnumBo.OptionAreaRspBo cityRspBo = new ProductLimitEnumBo.OptionAreaRspBo();
                cityRspBo.setLabel(cityPo.getName());
                cityRspBo.setValue(cityPo.getCode());
                childList.add(cityRspBo);
            }
            optionAreaRspBo.setChildren(childList);
            cityList.add(optionAreaRspBo);
        }
        rspBo.setCityList(cityList);
        return AjaxResult.success(rspBo);
    }

    /**
     * Sets a SKU's inquiry id directly through the mapper. Missing arguments and a zero-row update
     * both return an error result rather than throwing; on success, the updated row count is
     * returned as the data.
     */
    @Override
    public AjaxResult updateInquiryId(UpdateInquiryIdReqBo reqBo) {
        // 校验请求参数
        if (reqBo.getSkuId() == null || reqBo.getInquiryId() == null) {
            return AjaxResult.error("skuId和inquiryId不能为空");
        }

        // 执行更新操作
        int updatedRows = mockProductSkuMapper.updateInquiryId(reqBo.getSkuId(), reqBo.getInquiryId());
        if (updatedRows <= 0) {
            return AjaxResult.error("更新失败，未找到对应记录");
        }

        return AjaxResult.success(updatedRows);
    }
}
