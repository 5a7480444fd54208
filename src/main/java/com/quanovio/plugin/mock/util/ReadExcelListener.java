/*
 * Works as an Excel read listener that saves each parsed row immediately. Its only state is the
 * hsn it was built with and the growing list of failed row ids, which is read through
 * getErrorSkuId after the sheet is done.
 */
package com.quanovio.plugin.mock.util;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.mock.api.product.bo.ImportProductBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetDetailFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.GetSellPriceFjdmRspBo;
import com.quanovio.plugin.mock.api.product.bo.fjdm.SkuImageFjdmRspBo;
import com.quanovio.plugin.mock.constant.AjaxResult;
import com.quanovio.plugin.mock.service.product.impl.ProductManageServiceImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品导入: each row's detail, price and image JSON is saved through the product back office; the ids of rows
 * that fail are collected.
 */
public class ReadExcelListener extends AnalysisEventListener<ImportProductBo> {

    private static final Logger log = LoggerFactory.getLogger(ReadExcelListener.class);

    private final ProductManageServiceImpl productManageService;

    private final String hsn;

    /**
     * Gets one entry per failed row, so an id that appears on several failing rows is listed
     * several times.
     */
    private final List<String> errorSkuId = new ArrayList<>();

    public ReadExcelListener(ProductManageServiceImpl productManageService, String hsn) {
        this.productManageService = productManageService;
        this.hsn = hsn;
    }

    @Override
    public void invoke(ImportProductBo row, AnalysisContext context) {
        // Steps run in order: detail, price, image. The first non-success skips the rest, so a row
        // can be partly saved yet still listed as failed.
        try {
            boolean ok = true;
            if (row.getGetDetail() != null) {
                GetDetailFjdmRspBo detail = JSON.parseObject(row.getGetDetail(), GetDetailFjdmRspBo.class);
                // The listener's hsn replaces whatever the detail JSON carried. Price and image
                // are saved without it.
                detail.setHsn(hsn);
                ok = isSuccess(productManageService.setDetail(detail));
            }
            if (ok && row.getGetSellPrice() != null) {
                ok = isSuccess(productManageService.setSellPrice(JSON.parseObject(row.getGetSellPrice(), GetSellPriceFjdmRspBo.class)));
            }
            if (ok && row.getSkuImage() != null) {
                ok = isSuccess(productManageService.setSkuImage(JSON.parseObject(row.getSkuImage(), SkuImageFjdmRspBo.class)));
            }
            if (!ok) {
                errorSkuId.add(row.getExtSkuId());
            }
        } catch (Exception e) {
            log.error("导入商品{}失败", row.getExtSkuId(), e);
            errorSkuId.add(row.getExtSkuId());
        }
    }

    private boolean isSuccess(AjaxResult result) {
        // A result with no success tag, or with a non-Boolean one, counts as a failure.
        return Boolean.TRUE.equals(result.get(AjaxResult.SUCCESS_TAG));
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
        // nothing to flush: every row is saved as it is read
    }

    public List<String> getErrorSkuId() {
        return errorSkuId;
    }
}
