/*
 * Declares the activity operations as one contract. Each of its eleven methods takes a single
 * request object and returns an AjaxResult, so callers get every outcome through that one shared
 * wrapper type. The interface itself enforces no order among the calls.
 */
package com.quanovio.plugin.mock.service.activity;

import com.quanovio.plugin.mock.api.activity.bo.jdm.AddOrUpdateActivityJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddOrUpdateAssetJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddSkusJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchAddUsersJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchDeleteSkusJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchDeleteUsersJdSdkReqBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.BatchQueryAssetJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.ChangeSkuGroupJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.SetActivityProductGroupJdSdkRepBo;
import com.quanovio.plugin.mock.api.activity.bo.jdm.updateActivityStateJdSdkRepBo;
import com.quanovio.plugin.mock.constant.AjaxResult;

/**
 * Users and skus each have a matching batch add and batch delete call, while assets have
 * add-or-update and query calls. changeActivityState and getActivityConfig take the same
 * updateActivityStateJdSdkRepBo type, so one built request object fits either. An implementation
 * must tell those two apart by the method called, not by the argument type.
 */
public interface ActivityService {
    //创建活动
    AjaxResult addOrUpdateActivity(AddOrUpdateActivityJdSdkRepBo addOrUpdateActivityJdSdkRepBo);

    //设置可售商品分组关系
    AjaxResult setProductGroupRelation(SetActivityProductGroupJdSdkRepBo setActivityProductGroupJdSdkRepBo);

    //添加权益用户
    AjaxResult batchAddUsers(BatchAddUsersJdSdkReqBo batchAddUsersJdSdkReqBo);

    //删除权益用户
    AjaxResult batchDeleteUsers(BatchDeleteUsersJdSdkReqBo batchDeleteUsersJdSdkReqBo);

    //资产屮发
    AjaxResult batchAddOrUpdateAsset(BatchAddOrUpdateAssetJdSdkRepBo batchAddOrUpdateAssetJdSdkRepBo);

    //批量查询资产
    AjaxResult batchQueryAsset(BatchQueryAssetJdSdkRepBo batchQueryAssetJdSdkRepBo);

    //修改活动状态
    AjaxResult changeActivityState(updateActivityStateJdSdkRepBo updateActivityStateJdSdkRepBo);

    //修改商品分组
    AjaxResult changeSkuGroup(ChangeSkuGroupJdSdkRepBo changeSkuGroupJdSdkRepBo);

    //添加可售商品
    AjaxResult batchAddSkus(BatchAddSkusJdSdkRepBo batchAddSkusJdSdkRepBo);

    //删除可售商品
    AjaxResult batchDeleteSkus(BatchDeleteSkusJdSdkRepBo batchDeleteSkusJdSdkRepBo);

    //开始活动回调
    AjaxResult getActivityConfig(updateActivityStateJdSdkRepBo updateActivityStateJdSdkRepBo);
}
