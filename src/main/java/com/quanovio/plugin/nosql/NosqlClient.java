package com.quanovio.plugin.nosql;

import com.quanovio.plugin.base.annotation.MarkdownDoc;
import com.quanovio.plugin.nosql.bo.NosqlAddBatchReqBO;
import com.quanovio.plugin.nosql.bo.NosqlAddBatchRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlAddSingleReqBO;
import com.quanovio.plugin.nosql.bo.NosqlAddSingleRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteBatchReqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteBatchRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteByBuilderReqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteByBuilderRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteSingleReqBO;
import com.quanovio.plugin.nosql.bo.NosqlDeleteSingleRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryByBuilderReqBO;
import com.quanovio.plugin.nosql.bo.NosqlQueryByBuilderRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateArrayFieldReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateArrayFieldRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateBatchByBuilderReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateBatchByBuilderRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateBatchReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateBatchRsqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateSingleReqBO;
import com.quanovio.plugin.nosql.bo.NosqlUpdateSingleRsqBO;

/**
 * <p> Nosql 节点对外调用的接口
 *
 */
@MarkdownDoc
public interface NosqlClient {

    /**
     * 初始化NosqlManager
     *
     * @param nosqlManager ES管理类
     */
    void setNosqlManager(NosqlManager nosqlManager);

    /**
     * 根据条件查询结果
     *
     * @param reqBO ES 查询参数
     */
    NosqlQueryByBuilderRsqBO queryByBuilder(NosqlQueryByBuilderReqBO reqBO);

    /**
     * 添加单个
     *
     * @param reqBO ES 添加单个BO
     */
    NosqlAddSingleRsqBO addSingle(NosqlAddSingleReqBO reqBO);

    /**
     * 批量添加
     * @param reqBO 批量添加的BO
     */
    NosqlAddBatchRsqBO addBatch(NosqlAddBatchReqBO reqBO);

    /**
     * 更新单个
     * @param reqBO 更新单个需要的参数
     */
    NosqlUpdateSingleRsqBO updateSingle(NosqlUpdateSingleReqBO reqBO);

    /**
     * 更新集合指定字段值等于 XXX 的所有满足 id 字段的数据
     * @param reqBO 更新集合指定字段值等于 XXX 的所有满足 id 字段的数据
     */
    NosqlUpdateBatchRsqBO updateBatch(NosqlUpdateBatchReqBO reqBO);

    /**
     * 更新NoSql指定某字段数组
     * @param reqBO 更新NoSql指定某字段数组
     */
    NosqlUpdateArrayFieldRsqBO updateArrayField(NosqlUpdateArrayFieldReqBO reqBO);

    /**
     * 根据查询条件更新内容
     * @param reqBO 根据查询条件更新内容
     */
    NosqlUpdateBatchByBuilderRsqBO updateBatchByBuilder(NosqlUpdateBatchByBuilderReqBO reqBO);

    /**
     * 删除单个记录
     * @param reqBO 删除单个记录的 BO
     */
    NosqlDeleteSingleRsqBO deleteSingle(NosqlDeleteSingleReqBO reqBO);

    /**
     * 根据 id 集合删除多个记录
     * @param reqBO 批量删除参数
     */
    NosqlDeleteBatchRsqBO deleteBatch(NosqlDeleteBatchReqBO reqBO);

    /**
     * 根据条件删除数据
     *
     * @param reqBO 根据 builder 删除
     */
    NosqlDeleteByBuilderRsqBO deleteBatchByBuilder(NosqlDeleteByBuilderReqBO reqBO);
}
