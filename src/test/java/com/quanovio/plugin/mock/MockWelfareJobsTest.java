/*
 * Exercises three surfaces of the mock server: the routerjson gateway (a method name plus one
 * parameter JSON in form fields) with its form-encoded twins, the welfare API with JSON bodies,
 * and the welfare back office. Each test first creates its own activity and then chains the
 * returned activity code, user ids, group code, order id and service id through the following
 * calls, so the steps must run in the order written. Results are checked on the HTTP replies and,
 * where the reply says too little, by SQL on the mock tables. Names and ids come from uid so runs
 * sharing the database stay apart.
 */
package com.quanovio.plugin.mock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The activity gateway, the welfare activity API and the welfare back office.
 */
class MockWelfareJobsTest extends MockServerTestBase {

    /**
     * Takes alternating key/value arguments; keys are cast to String and an odd count throws. The
     * result is a JSONObject, which serves both as a JSON body and as the Map that form expects.
     */
    private static JSONObject params(Object... kv) {
        JSONObject map = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private JSONObject router(String method, String key, Object payload) {
        // The payload is wrapped as {key: payload} and sent as JSON text in the parameter field,
        // next to the method name.
        String reply = form("routerjson", params("method", method, "360buy_param_json", JSON.toJSONString(params(key, payload))));
        // The reply is nested under the method name plus "_response"; for method "m" that is
        // "m_response".
        JSONObject response = JSON.parseObject(reply).getJSONObject(method + "_response");
        // Some methods answer under returnType and others under openRpcResult; whichever exists is
        // returned, so callers read data and success the same way.
        return response.containsKey("returnType") ? response.getJSONObject("returnType") : response.getJSONObject("openRpcResult");
    }

    /** activity, state, group relation, users, assets and sku groups through routerjson, and the form twins */
    @Test
    void activityGateway() {
        // Creates the activity through the gateway and keeps its generated code, which every later
        // gateway and form call in this test refers to.
        String code = router("jingdong.bbcAddOrUpdateActivity", "activityExecuteDTO", params("activityName", "a", "activityState", 1,
                "payInfo", params("payType", 1, "totalScores", 100))).getJSONObject("data").getString("activityCode");
        // Changes the state to 2; the activity name is then read back by SQL to show the gateway
        // wrote the row.
        assertTrue(router("jingdong.bbcChangeActivityState", "activityStateUpdateDTO", params("activityCode", code, "activityState", 2)).getBooleanValue("success"));
        assertEquals("a", jdbc.queryForObject("SELECT activity_name FROM mock_activity WHERE activity_code = ?", String.class, code));
        String user = "U" + uid();
        // One user in the batch, so successNum must be exactly 1.
        assertEquals(1, router("jingdong.batchAddUsers", "batchAddOrUpdateUserDTO", params("users",
                Collections.singletonList(params("userId", user, "activityCode", code, "mobile", "130")))).getJSONObject("data").getIntValue("successNum"));
        assertEquals(1, router("jingdong.batchAddOrUpdateAsset", "batchAddOrUpdateAssetDTO", params("addOrUpdateAssertReq",
                Collections.singletonList(params("personId", user, "projectId", code, "type", 1, "assets", 50)))).getJSONObject("data").getIntValue("successNum"));
        // compareTo instead of equals, so a remain of 50 matches whether it comes back as 50 or
        // 50.00; the 50 is the asset just added for this user.
        assertEquals(0, router("jingdong.batchQueryAsset", "assetBatchQueryDTO", params("assetsQueryReq",
                Collections.singletonList(params("personId", user, "projectId", code)))).getJSONArray("data").getJSONObject(0).getBigDecimal("remain").compareTo(new java.math.BigDecimal(50)));
        // The sku group code returned here links the seeded sku and the activity in the next
        // calls.
        String group = router("jingdong.bbc.skuGroup.info.addOrUpdate", "skuGroupExecuteDTO", params("groupName", "g")).getJSONObject("data").getString("groupCode");
        long sku = seedSku("ZKHEM", 0);
        // The sku id is sent as a string, matching how seedSku stores it in the sku table.
        assertTrue(router("jingdong.bbc.skuGroup.sku.batchAdd", "skuGroupBatchAddSkuDTO", params("groupCode", group,
                "skuIdList", Collections.singletonList(String.valueOf(sku)))).getBooleanValue("success"));
        assertTrue(router("jingdong.bbcSetProductGroupRelation", "activityProductGroupExcuteDTO", params("activityCode", code, "groupCode", group)).getBooleanValue("success"));
        // The sku is taken out of the group only after the group relation is set, so the relation
        // call sees a group that still holds it.
        assertTrue(router("jingdong.bbc.skuGroup.sku.batchDelete", "skuGroupBatchDelSkuDTO", params("groupCode", group,
                "skuIdList", Collections.singletonList(String.valueOf(sku)))).getBooleanValue("success"));
        assertTrue(router("jingdong.batchDeleteUsers", "batchDeleteUserDTO", params("userIdList", Collections.singletonList(user))).getBooleanValue("success"));
        assertTrue(router("jingdong.bbc.activity.info.getDockingConfig", "reqDTO", params("activityCode", code)).getBooleanValue("success"));

        // The form twin of activity creation: payInfo travels as JSON text inside a single form
        // field.
        assertTrue(formJson("api/activity/addOrUpdateActivity", params("activityName", "form",
                "payInfo", JSON.toJSONString(params("payType", 1, "totalScores", 10)))).getBooleanValue("success"));
        String formUser = "F" + uid();
        // The form user joins the activity created through the gateway, so both surfaces work on
        // the same activity rows.
        assertEquals(1, formJson("api/activity/batchAddUsers", params("users", JSON.toJSONString(Collections.singletonList(
                params("userId", formUser, "activityCode", code, "email", "a@b"))))).getJSONObject("data").getIntValue("successNum"));
        assertEquals(1, formJson("api/activity/batchAddOrUpdateAsset", params("addOrUpdateAssertReq", JSON.toJSONString(Collections.singletonList(
                params("personId", formUser, "projectId", code, "type", 1, "assets", 5))))).getJSONObject("data").getIntValue("successNum"));
        // Relates the same activity and group again through the form endpoint, after its gateway
        // twin.
        assertTrue(formJson("api/activity/setProductGroupRelation", params("activityCode", code, "groupCode", group)).getBooleanValue("success"));
    }

    /** welfare activity, skus, users, assets, order with score payment, queries, service order */
    @Test
    void welfareApi() {
        String hsn = "ZKHEM";
        // The welfare API returns the new activity's code as extActivityId; 1000 total scores are
        // given to the activity.
        String code = post("api/welfare/bbcAddOrUpdateActivity", params("activityName", "w", "payType", 1, "totalScores", 1000))
                .getJSONObject("data").getString("extActivityId");
        // Puts the activity in state 1 directly in its table before skus, users and orders are
        // added.
        jdbc.update("UPDATE mock_activity SET activity_state = 1 WHERE activity_code = ?", code);
        long sku = seedSku(hsn, 0);
        assertTrue(post("api/welfare/bbcBatchAddSkus", params("extActivityId", code, "skuList", Collections.singletonList(params("sku", String.valueOf(sku))))).getBooleanValue("success"));
        String user = "U" + uid();
        assertTrue(post("api/welfare/bbcBatchAddUsers", params("extActivityId", code, "users", Collections.singletonList(params("userId", user, "mobile", "131")))).getBooleanValue("success"));
        // The user starts with 500 assets, the balance the order below is paid from.
        assertTrue(post("api/welfare/bbcBatchAddOrUpdateAsset", params("extActivityId", code, "users", Collections.singletonList(params("userId", user, "assets", 500)))).getBooleanValue("success"));
        assertTrue(post("api/welfare/bbcBatchQueryAsset", params("extActivityId", code, "userIds", Collections.singletonList(user))).getBooleanValue("success"));

        JSONObject order = post("api/welfare/submitWelfareOrder", params("extActivityId", code, "userId", user, "hsn", hsn, "payType", 1,
                "receiverName", "r", "skuList", Collections.singletonList(params("skuId", String.valueOf(sku), "skuName", "s", "num", 2, "price", 100))));
        assertTrue(order.getBooleanValue("success"), order.toJSONString());
        String orderId = order.getJSONObject("data").getString("orderId");
        // 500 assets minus the 200 paid leaves a balance of 300.
        assertEquals(0, jdbc.queryForObject("SELECT balance_scores FROM mock_activity_user WHERE user_id = ? AND activity_code = ?",
                java.math.BigDecimal.class, user, code).compareTo(new java.math.BigDecimal(300)));
        // too little balance is refused
        assertTrue(!post("api/welfare/submitWelfareOrder", params("extActivityId", code, "userId", user, "hsn", hsn, "payType", 1,
                "skuList", Collections.singletonList(params("skuId", String.valueOf(sku), "num", 10, "price", 100)))).getBooleanValue("success"));

        assertEquals(orderId, post("api/welfare/getOrderInfo", params("orderId", orderId)).getJSONObject("data").getString("orderId"));
        assertTrue(post("api/welfare/getOrderTrackList", params("orderId", orderId)).getBooleanValue("success"));
        assertTrue(post("api/welfare/orderTrack", params("orderId", orderId, "type", 1)).getBooleanValue("success"));
        // Only the first order counts towards the page total; the refused one adds nothing, so the
        // total is 1.
        assertEquals(1, post("api/welfare/bbcGetActivityOrderPage", params("extActivityId", code, "pageNo", 1, "pageSize", 10)).getJSONObject("data").getIntValue("total"));
        assertTrue(post("api/welfare/qryPushSkuDetail", params("skuIds", Collections.singletonList(String.valueOf(sku)))).getBooleanValue("success"));
        JSONObject service = post("api/welfare/submitWelfareServiceOrder", params("orderId", orderId, "extActivityId", code, "userId", user,
                "customerExpect", 10, "skuList", Collections.singletonList(params("skuId", String.valueOf(sku), "returnNum", 1))));
        assertTrue(service.getBooleanValue("success"), service.toJSONString());
        String serviceId = service.getJSONObject("data").getString("serviceId");
        assertTrue(post("api/welfare/getServiceDetailInfo", params("serviceId", serviceId)).getBooleanValue("success"));
        // more than the ordered quantity left for service is refused
        assertTrue(!post("api/welfare/submitWelfareServiceOrder", params("orderId", orderId, "extActivityId", code, "userId", user,
                "customerExpect", 10, "skuList", Collections.singletonList(params("skuId", String.valueOf(sku), "returnNum", 2)))).getBooleanValue("success"));
    }

    /** welfare back office */
    @Test
    void welfareBackOffice() {
        // The back office returns its own activityCode key, unlike the welfare API's
        // extActivityId.
        String code = post("welfareManage/addActivity", params("activityName", "bo", "activityState", 0)).getJSONObject("data").getString("activityCode");
        assertEquals("bo", post("welfareManage/qryActivityDetail", params("activityCode", code)).getJSONObject("data").getString("activityName"));
        assertTrue(post("welfareManage/updateActivity", params("activityCode", code, "activityRemark", "r")).getBooleanValue("success"));
        assertTrue(post("welfareManage/changeActivityState", params("activityCode", code, "activityState", 1)).getBooleanValue("success"));
        // The update sent only a remark, yet the name read by SQL is still "bo", so fields left
        // out of an update are kept.
        assertEquals("bo", jdbc.queryForObject("SELECT activity_name FROM mock_activity WHERE activity_code = ?", String.class, code));
        // Filtered by the new code, the list holds only this activity.
        assertEquals(1, post("welfareManage/qryActivityList", params("activityCode", code)).getJSONObject("data").getIntValue("recordsTotal"));
        String user = "U" + uid();
        assertTrue(post("welfareManage/addUser", params("userId", user, "activityCode", code, "name", "n")).getBooleanValue("success"));
        assertTrue(post("welfareManage/updateUser", params("userId", user, "activityCode", code, "mobile", "132")).getBooleanValue("success"));
        // Reads back the mobile set by updateUser.
        assertEquals("132", post("welfareManage/qryUserDetail", params("userId", user, "activityCode", code)).getJSONObject("data").getString("mobile"));
        assertEquals(1, post("welfareManage/qryUserList", params("activityCode", code)).getJSONObject("data").getIntValue("recordsTotal"));
        // This query answers with a bare array, so its size is the count rather than recordsTotal.
        assertEquals(1, post("welfareManage/qryUserListByActivity", params("activityCode", code)).getJSONArray("data").size());
        assertTrue(post("welfareManage/deleteUser", params("userId", user, "activityCode", code)).getBooleanValue("success"));

        String orderId = String.valueOf(uid());
        // The order row is inserted by SQL with state 13 and the current time, as there is no back
        // office call that creates orders.
        jdbc.update("INSERT INTO mock_activity_order (order_id, ext_activity_id, order_state, create_time) VALUES (?, ?, 13, NOW())", orderId, code);
        // updateOrder works on the row's generated id, not on order_id, so the id is read back
        // first.
        Long id = jdbc.queryForObject("SELECT id FROM mock_activity_order WHERE order_id = ?", Long.class, orderId);
        assertTrue(post("welfareManage/updateOrder", params("id", id, "orderState", 11)).getBooleanValue("success"));
        assertTrue(post("welfareManage/addOrderTrack", params("orderId", orderId, "content", "sent")).getBooleanValue("success"));
        // The single track added just before is the only one on the order.
        assertEquals(1, post("welfareManage/qryOrderDetail", params("orderId", orderId)).getJSONObject("data").getJSONArray("tracks").size());
        assertEquals(1, post("welfareManage/qryOrderList", params("orderId", orderId)).getJSONObject("data").getIntValue("recordsTotal"));

        // Uses the order inserted above, and its serviceId ties the following service calls
        // together.
        String serviceId = post("welfareManage/addServiceOrder", params("orderId", orderId, "extActivityId", code, "serviceStep", 10))
                .getJSONObject("data").getString("serviceId");
        assertTrue(post("welfareManage/updateServiceOrder", params("serviceId", serviceId, "serviceStep", 20)).getBooleanValue("success"));
        assertTrue(post("welfareManage/addServiceTrack", params("serviceId", serviceId, "context", "checked")).getBooleanValue("success"));
        assertEquals(1, post("welfareManage/qryServiceOrderDetail", params("serviceId", serviceId)).getJSONObject("data").getJSONArray("tracks").size());
        assertEquals(1, post("welfareManage/qryServiceOrderList", params("serviceId", serviceId)).getJSONObject("data").getIntValue("recordsTotal"));

        String sku = "S" + uid();
        // Push skus are addressed by the id returned on creation in every later call.
        Long pushId = post("welfareManage/addPushSku", params("sku", sku, "state", 0)).getJSONObject("data").getLong("id");
        assertTrue(post("welfareManage/updatePushSku", params("id", pushId, "state", 1)).getBooleanValue("success"));
        assertEquals(1, post("welfareManage/qryPushSkuList", params("sku", sku)).getJSONObject("data").getIntValue("recordsTotal"));
        assertTrue(post("welfareManage/deletePushSku", params("id", pushId)).getBooleanValue("success"));

        long giftSku = seedSku("JDJL", 0);
        // Checks the sku id appears somewhere in the reply's serialized data, a substring match
        // rather than a field lookup.
        assertTrue(post("welfareManage/qryGiftSkuByHsn", params("hsn", "JDJL")).getJSONArray("data").toJSONString().contains(String.valueOf(giftSku)));
        assertTrue(post("welfareManage/qryProductListByActivity", params("activityCode", code)).getBooleanValue("success"));
        // Deleting the activity comes last, after every call that refers to its code.
        assertTrue(post("welfareManage/deleteActivity", params("activityCode", code)).getBooleanValue("success"));
    }
}
