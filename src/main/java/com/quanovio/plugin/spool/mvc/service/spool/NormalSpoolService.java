package com.quanovio.plugin.spool.mvc.service.spool;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.bo.NormalStorageBo;
import com.quanovio.plugin.spool.mvc.model.bo.ReceiptStorageBo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;

import java.util.List;

/**
 * Normal table operations: receipts, single and batch inserts and updates, moves in from the
 * abnormal table and out to archive tables. Single and batch methods take the same
 * NormalStorageBo, so batch data travels inside that object. Moves report success as Boolean,
 * while inserts and updates return int.
 */
public interface NormalSpoolService {
    /**
     * 数据回执更改(单条数据)
     * @param receiptStorageBo 回执传入参数
     * @return 数据状态回显
     */
     SpoolRspBo<String> receiptStorage(ReceiptStorageBo receiptStorageBo);

    /**
     * 数据回执更改(批量数据)
     * @param receiptStorageBo 回执传入参数
     * @return 数据状态回显
     */
    SpoolRspBo<String> batchReceiptStorage(ReceiptStorageBo receiptStorageBo);

    /**
     * 数据存入正常表
     * @param normalStorageBo
     * @return
     */
    int inStorage(NormalStorageBo normalStorageBo);

    /**
     * 批量存入正常表
     * @param normalStorageBo
     * @return
     */
    int inStorageBatch(NormalStorageBo normalStorageBo);

    /**
     * 批量更新正常表数据
     * @param normalStorageBo
     * @return
     */
    int inStorageUpdateBatch(NormalStorageBo normalStorageBo);

    /**
     * 更新正常表数据
     * @param normalStorageBo
     * @return
     */
    int inStorageUpdate(NormalStorageBo normalStorageBo);

    /**
     * 异常表转正常表
     * @param normalStorageBo
     * @return
     */
    Boolean abnormalToNormal(NormalStorageBo normalStorageBo);

    /**
     * 正常表数据移出至归档表中
     * @param normalStorageBo
     * @return
     */
    Boolean normalToArchive(NormalStorageBo normalStorageBo);

    /**
     * 正常表数据移至异常数据归档
     * @param normalStorageBo
     * @return
     */
    Boolean normalToExceptionDataArchive(NormalStorageBo normalStorageBo);

    /**
     * 批量将数据存入归档表
     * @param normalStorageBo
     * @return
     */
    Boolean normalToArchiveBatch(NormalStorageBo normalStorageBo);

    /**
     * 正常表数据查询
     * @param normalStorageBo
     * @return
     */
    List<SpoolNormalPo> selectNormalData(NormalStorageBo normalStorageBo);
}
