/*
 * Runs the spool's HTTP endpoints in a full application on a random port, with the supplier, push
 * receiver, business check and job admin played by SpoolFakes and an object store stub started
 * once before all tests. Each test seeds its own rules with task or uid, so rows from different
 * tests never share an hsn. It calls endpoints through post, waits with await where work finishes
 * asynchronously, then checks tables through JdbcTemplate or the calls the fakes recorded. Retry
 * jobs are checked in the Quartz scheduler, archives through the file client, and message delivery
 * through a log appender on the subscriber.
 */
package com.quanovio.plugin.spool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.file.FileClient;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageProducer;
import com.quanovio.plugin.spool.subscribe.SpoolAbilityDealMsgServiceImpl;
import com.quanovio.stubs.objectstore.ObjectStoreServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import static com.quanovio.plugin.spool.SpoolFakes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The spool's jobs through its endpoints, against the outside systems served by {@link SpoolFakes}.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SpoolJobsTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    /**
     * Used to find and fire the retry job that Quartz holds for a failed push.
     */
    @Autowired
    private Scheduler scheduler;
    /**
     * Lists what the archive jobs wrote to the object store.
     */
    @Autowired
    private FileClient fileClient;
    /**
     * The bean named producer sends the topic message that the subscriber test waits for.
     */
    @Autowired
    @Qualifier("producer")
    private ProxyMessageProducer producer;

    @BeforeAll
    static void fakes() throws Exception {
        SpoolFakes.start();
        ObjectStoreServer.start(ObjectStoreServer.DEFAULT_PORT);
    }

    private int count(String table, String hsn) {
        // The table name is concatenated into the SQL, so only fixed names from these tests are
        // passed.
        return jdbc.queryForObject("select count(*) from " + table + " where msg_hsn = ?", Integer.class, hsn);
    }

    /** pulls a task's messages, then spools, pushes and deletes them at the supplier */
    private String pullOne(String hsn, String... messages) throws Exception {
        // All messages go into one batch, so the next pull for this hsn finds the queue empty and
        // gets [].
        SUPPLIER.put(hsn, new ConcurrentLinkedQueue<>(java.util.List.of("[" + String.join(",", messages) + "]")));
        JSONObject rsp = post(rest, "/spool/task/do", Map.of("taskIds", java.util.List.of("t" + hsn)));
        // The reply lists each requested task id in brackets, followed by its outcome text.
        assertEquals("[t" + hsn + "]成功;", rsp.getString("result"));
        // Done when the task is no longer marked running and the supplier has seen a delete for
        // every message id; a missing delete shows up only through the caller's asserts.
        await(() -> jdbc.queryForObject("select is_running from msg_task_rules where msg_task_id = ?", Integer.class, "t" + hsn) == 0
                && java.util.Arrays.stream(messages).allMatch(m -> DELETED.contains(JSON.parseObject(m).getString("id"))));
        return hsn;
    }

    @Test
    void pullChecksSpoolsPushesAndDeletes() throws Exception {
        String hsn = task(jdbc, 0);
        // Expected outcome of the first pull: message 1 (order o1, status 1) is spooled and
        // pushed, message 2 (status 0) is ignored as GARBAGE, and message 3 (note fail) fails
        // /check and lands in spool_abnormal.
        pullOne(hsn, msg(hsn, "1", "o1", 1, ""), msg(hsn, "2", "o2", 0, ""), msg(hsn, "3", "o3", 1, "fail"));
        // The second pull repeats order o1, so message 4 is ignored as RECHECKING and spool_normal
        // keeps one row.
        pullOne(hsn, msg(hsn, "4", "o1", 1, ""));
        assertEquals(1, count("spool_normal", hsn));
        // 0 is the status of a row whose push succeeded; the failed-push test expects 11 instead.
        assertEquals(0, jdbc.queryForObject("select data_status from spool_normal where msg_hsn = ?", Integer.class, hsn));
        // group_concat with order by gives the two ignore reasons in a fixed order.
        assertEquals("GARBAGE,RECHECKING", jdbc.queryForObject(
                "select group_concat(ignore_type order by ignore_type) from spool_ignore where msg_hsn = ?", String.class, hsn));
        assertEquals(1, count("spool_abnormal", hsn));
        assertTrue(PUSHED.stream().anyMatch(b -> b.contains(hsn) && b.contains(hsn + "o1")));

        // With the batch switch on, only the status 1 message of the two is expected to be pushed,
        // as a result array of size 1. Its row is archived with origin SUPPLIER_BATCH instead of
        // staying in spool_normal.
        String batch = task(jdbc, 1);
        pullOne(batch, msg(batch, "1", "o1", 1, ""), msg(batch, "2", "o2", 0, ""));
        assertEquals("SUPPLIER_BATCH", jdbc.queryForObject("select data_origin from spool_normal_archive where msg_hsn = ?", String.class, batch));
        assertEquals(0, count("spool_normal", batch));
        assertTrue(PUSHED.stream().anyMatch(b -> b.contains(batch) && JSON.parseObject(b).getJSONArray("result").size() == 1));
    }

    @Test
    void unknownTaskIsReportedAndTheOthersRun() throws Exception {
        String hsn = task(jdbc, 0);
        SUPPLIER.put(hsn, new ConcurrentLinkedQueue<>(java.util.List.of("[" + msg(hsn, "1", "o1", 1, "") + "]")));
        JSONObject rsp = post(rest, "/spool/task/do", Map.of("taskIds", java.util.List.of("u" + hsn, "t" + hsn)));
        // Unknown ids are reported in request order alongside the others, and they do not stop t +
        // hsn from running.
        assertEquals("[u" + hsn + "]不存在;[t" + hsn + "]成功;", rsp.getString("result"));
        await(() -> jdbc.queryForObject("select is_running from msg_task_rules where msg_task_id = ?", Integer.class, "t" + hsn) == 0
                && DELETED.contains(hsn + "1"));
        assertTrue(DELETED.contains(hsn + "1"));
    }

    @Test
    void activePushOfOneMessage() throws Exception {
        String hsn = task(jdbc, 0);
        JSONObject rsp = post(rest, "/spool/active/push/do",
                "{\"taskId\":\"t" + hsn + "\",\"result\":" + msg(hsn, "a", "o9", 1, "") + "}");
        assertEquals("[t" + hsn + "]成功;", rsp.getString("result"));
        // Spooling after an active push is awaited, because it finishes after the reply is sent.
        await(() -> count("spool_normal", hsn) == 1);
        assertEquals("ACTIVE_PUSH", jdbc.queryForObject("select data_origin from spool_normal where msg_hsn = ?", String.class, hsn));
    }

    @Test
    void activePushToAnUnknownTaskIsReported() {
        // A fresh uid has no rules, so the task with the u prefix cannot exist.
        String hsn = uid();
        JSONObject rsp = post(rest, "/spool/active/push/do",
                "{\"taskId\":\"u" + hsn + "\",\"result\":" + msg(hsn, "a", "o9", 1, "") + "}");
        assertEquals("[u" + hsn + "]不存在;", rsp.getString("result"));
    }

    @Test
    void failedPushIsRetriedByQuartz() throws Exception {
        String hsn = task(jdbc, 0);
        // From now on, every push naming this hsn answers code 1.
        FAILING.add(hsn);
        pullOne(hsn, msg(hsn, "1", "o1", 1, ""));
        // 11 marks a spooled row whose push failed.
        assertEquals(11, jdbc.queryForObject("select data_status from spool_normal where msg_hsn = ?", Integer.class, hsn));
        String recheckingId = jdbc.queryForObject("select rechecking_id from spool_normal where msg_hsn = ?", String.class, hsn);
        // The retry job's key joins the row's rechecking id, the spool type 0 retry rule rr0 + hsn
        // created by task, the hsn, type 5, spool type 0 and a final 1, in group JOB_GROUP_RETRY.
        JobKey job = JobKey.jobKey(recheckingId + "_rr0" + hsn + "_" + hsn + "_5_0_1", "JOB_GROUP_RETRY");
        assertTrue(scheduler.checkExists(job));
        FAILING.remove(hsn);
        // Clearing FAILING first lets the retry succeed; triggerJob fires the job now instead of
        // waiting for the rule's interval.
        scheduler.triggerJob(job);
        await(() -> jdbc.queryForObject("select data_status from spool_normal where msg_hsn = ?", Integer.class, hsn) == 0);
        // The count is two executions: the first, failed push and the retried one.
        assertEquals(2, jdbc.queryForObject("select spool_exec_count from spool_normal where msg_hsn = ?", Integer.class, hsn));

        // A restart with spoolType alone is refused with the expected text; with msgHsn as well,
        // the restart is accepted and runs asynchronously.
        assertTrue(post(rest, "/spool/restart/push", Map.of("spoolType", "0")).getString("result").contains("至少2个条件"));
        assertEquals("手动触发完成！异步执行中！", post(rest, "/spool/restart/push",
                Map.of("spoolType", "2", "msgHsn", hsn)).getString("result"));
    }

    @Test
    void receipts() throws Exception {
        String hsn = task(jdbc, 0);
        pullOne(hsn, msg(hsn, "1", "o1", 1, ""), msg(hsn, "2", "o2", 1, ""));
        // The rows are ordered by msg_id, so ids[0] belongs to message 1 and ids[1] to message 2.
        java.util.List<String> ids = jdbc.queryForList("select rechecking_id from spool_normal where msg_hsn = ? order by msg_id", String.class, hsn);
        // A receipt with respCode 0000 for the first row's trace id archives that row.
        JSONObject ok = post(rest, "/spool/receipt/do", "{\"respCode\":\"0000\",\"result\":{\"traceId\":\"" + ids.get(0) + "\"}}");
        assertEquals("0", ok.getString("respCode"));
        assertEquals(1, count("spool_normal_archive", hsn));

        JSONObject before = post(rest, "/spool/ability/before/do", Map.of("busiCenterCode", "uoc", "traceId", ids.get(1)));
        assertEquals("0", before.getString("respCode"));
        // A second before call for the same trace id is refused with respCode 4.
        assertEquals("4", post(rest, "/spool/ability/before/do", Map.of("busiCenterCode", "uoc", "traceId", ids.get(1))).getString("respCode"));
        // A batch receipt carrying removeIdempotent for message hsn + 2 is expected to clear that
        // refusal, so the next before call for ids[1] is accepted again.
        JSONObject batch = post(rest, "/spool/receipt/do", "{\"respCode\":\"0000\",\"result\":{\"traceId\":\"other\",\"batchReceipt\":true,"
                + "\"removeIdempotent\":true,\"retry\":true,\"resultList\":[{\"id\":\"" + hsn + "2\",\"hsn\":\"" + hsn + "\",\"type\":\"5\",\"failReason\":\"stock\",\"retry\":true}]}}");
        assertEquals("0", batch.getString("respCode"));
        assertEquals("0", post(rest, "/spool/ability/before/do", Map.of("busiCenterCode", "uoc", "traceId", ids.get(1))).getString("respCode"));
        // The after call with an exception and retry false archives the second row with status 11,
        // leaving two archived rows.
        JSONObject after = post(rest, "/spool/ability/after/do", Map.of("busiCenterCode", "uoc", "traceId", ids.get(1),
                "exception", "stock", "retry", false));
        assertEquals("0", after.getString("respCode"));
        assertEquals(2, count("spool_normal_archive", hsn));
        assertEquals(11, jdbc.queryForObject("select data_status from spool_normal_archive where rechecking_id = ?", Integer.class, ids.get(1)));
    }

    @Test
    void trace() throws Exception {
        String hsn = task(jdbc, 0);
        pullOne(hsn, msg(hsn, "1", "o1", 1, ""));
        // The first row is read by its display key, whose value must be the hsn.
        JSONObject select = post(rest, "/spool/track/select", Map.of("msgHsn", hsn, "msgType", "5"));
        assertEquals(hsn, select.getJSONArray("result").getJSONObject(0).getString("供应商"));
        // These two endpoints take no filter and are only checked for respCode 0.
        assertEquals("0", post(rest, "/spool/track/qryRunTaskId", "{}").getString("respCode"));
        assertEquals("0", post(rest, "/spool/track/checkStuckStatus", "{}").getString("respCode"));
        assertEquals("t" + hsn, post(rest, "/spool/tracePush/taskList", Map.of("msgHsn", hsn))
                .getJSONArray("result").getJSONObject(0).getString("msgTaskId"));
        assertEquals(1, post(rest, "/spool/tracePush/msgFlow", Map.of("msgHsn", hsn, "msgType", "5")).getJSONArray("result").size());
        // The supplier queue is empty by now, so the fetch gets [] and is still expected to report
        // success.
        JSONObject got = post(rest, "/spool/tracePush/getMsgFromSupplier",
                Map.of("msgHsn", hsn, "msgTaskId", "t" + hsn, "msgTypeGroupId", "g" + hsn)).getJSONArray("result").getJSONObject(0);
        assertEquals(true, got.getBoolean("success"));
    }

    @Test
    void rules() {
        String id = uid();
        // Task rules go through add, disable, a read-back of msgTaskSwitch 0, a search by
        // description and delete; ids travel as query parameters with an empty JSON body.
        assertEquals("新增成功", post(rest, "/spool/taskRules/add", Map.of("msgTaskId", id, "msgTaskDesc", "d" + id)).getString("result"));
        post(rest, "/spool/taskRules/disable?msgTaskId=" + id, "{}");
        assertEquals(0, post(rest, "/spool/taskRules/selectById?msgTaskId=" + id, "{}").getJSONObject("result").getIntValue("msgTaskSwitch"));
        assertEquals(1, post(rest, "/spool/taskRules/selectPage", Map.of("msgTaskDesc", "d" + id)).getJSONObject("result").getIntValue("recordsTotal"));
        assertEquals("删除成功", post(rest, "/spool/taskRules/deleteById?msgTaskId=" + id, "{}").getString("result"));

        // For group rules, the update sets msgHsns, which is then read back by id.
        assertEquals("新增成功", post(rest, "/spool/groupRules/add", Map.of("msgTypeGroupId", id, "msgTypes", "5")).getString("result"));
        post(rest, "/spool/groupRules/update", Map.of("msgTypeGroupId", id, "msgHsns", id));
        assertEquals(id, post(rest, "/spool/groupRules/selectById?msgTypeGroupId=" + id, "{}").getJSONObject("result").getString("msgHsns"));
        assertEquals("删除成功", post(rest, "/spool/groupRules/deleteById?msgTypeGroupId=" + id, "{}").getString("result"));

        Map<String, Object> rule = Map.of("msgHsn", id, "msgType", "5", "spoolType", "0", "spoolExecCount", 3, "timeInterval", "1,5");
        assertEquals("新增成功", post(rest, "/spool/retryRules/add", rule).getString("result"));
        // Adding the same rule a second time is refused with respCode 4.
        assertEquals("4", post(rest, "/spool/retryRules/add", rule).getString("respCode"));
        JSONObject page = post(rest, "/spool/retryRules/selectPage", Map.of("msgHsn", id)).getJSONObject("result");
        String ruleId = page.getJSONArray("rows").getJSONObject(0).getString("retryRuleId");
        assertEquals("停用成功", post(rest, "/spool/retryRules/disable?retryRuleId=" + ruleId, "{}").getString("result"));
        assertEquals("删除成功", post(rest, "/spool/retryRules/deleteById?retryRuleId=" + ruleId, "{}").getString("result"));
    }

    @Test
    void pools() {
        String hsn = uid();
        // The seconds digit comes from the counter's last digit; because hsn ends in x, that digit
        // is at length - 2, so uid123x gives seconds 03.
        String t = "2001-01-01 00:00:0" + hsn.charAt(hsn.length() - 2);
        for (int i = 1; i <= 3; i++) {
            // Each pool gets three rows with ids hsn1 to hsn3; the normal rows get data_status 1,
            // 2 and 3 and the fixed created time t.
            jdbc.update("insert into spool_normal (normal_id, msg_hsn, msg_type, data_status, created_time) values (?,?,?,?,?)", hsn + i, hsn, "5", i, t);
            jdbc.update("insert into spool_abnormal (abnormal_id, msg_hsn, msg_type, created_time) values (?,?,?,now())", hsn + i, hsn, "5");
            jdbc.update("insert into spool_ignore (ignore_id, msg_hsn, msg_type, created_time) values (?,?,?,now())", hsn + i, hsn, "5");
        }
        for (String pool : new String[]{"normal", "abnormal", "ignore"}) {
            // pageSize 2 over three rows gives a total of 3 and two rows on the page.
            JSONObject page = post(rest, "/spool/" + pool + "/selectPage", Map.of("msgHsn", hsn, "pageSize", 2)).getJSONObject("result");
            assertEquals(3, page.getIntValue("recordsTotal"));
            assertEquals(2, page.getJSONArray("rows").size());
            String key = pool + "Id=" + hsn;
            // selectById returns hsn1, deleteById removes it and batchDelete removes hsn2, leaving
            // hsn3 in each pool.
            assertEquals(hsn + "1", post(rest, "/spool/" + pool + "/selectById?" + key + "1", "{}").getJSONObject("result").getString(pool + "Id"));
            assertEquals("删除成功", post(rest, "/spool/" + pool + "/deleteById?" + key + "1", "{}").getString("result"));
            assertEquals("成功删除1条数据", post(rest, "/spool/" + pool + "/batchDelete", new String[]{hsn + "2"}).getString("result"));
        }
        String range = "?startTime=" + t + "&endTime=" + t;
        // With start and end both set to t, only hsn3, the row left in spool_normal, is counted;
        // exceptionArchive then puts it into spool_normal_exception.
        assertEquals(1, post(rest, "/spool/normal/countForExceptionArchive" + range, "{}").getIntValue("result"));
        post(rest, "/spool/normal/exceptionArchive" + range, "{}");
        assertEquals(1, count("spool_normal_exception", hsn));

        jdbc.update("insert into spool_exec (exc_id, msg_hsn, exc_origin, created_time) values (?,?,?,now())", hsn, hsn, "a>>b");
        // exc_origin a>>b is expected back as b, the part after >>.
        assertEquals("b", post(rest, "/spool/executeExc/select", Map.of("msgHsn", hsn)).getJSONArray("result").getJSONObject(0).getString("excOrigin"));
    }

    @Test
    void supplierCloneAndMapping() {
        String ref = task(jdbc, 0);
        String created = uid();
        Map<String, String> pair = Map.of("createHsn", created, "referenceHsn", ref);
        JSONObject added = post(rest, "/spool/manageHsn/add", pair).getJSONObject("result");
        // The clone copies the reference hsn's one garbage field, its two retry rules (spool types
        // 0 and 1) and its one rechecking field, and it appends the new hsn to the group's
        // msg_hsns after a comma.
        assertEquals(1, added.getIntValue("msgGarbageFieldNum"));
        assertEquals(2, added.getIntValue("spoolRetryRulesNum"));
        assertEquals(1, count("msg_rechecking_field", created));
        assertEquals(ref + "," + created, jdbc.queryForObject("select msg_hsns from msg_group_rules where msg_type_group_id = ?", String.class, "g" + ref));

        post(rest, "/spool/manageHsn/addMapping", pair);
        // After addMapping, the new hsn lists ref as its reference and resolves to the reference's
        // task; deleteMapping then empties the list.
        assertEquals(ref, post(rest, "/spool/manageHsn/selectMappingList", Map.of("msgHsn", created)).getJSONArray("result").getJSONObject(0).getString("refHsns"));
        assertEquals("t" + ref, post(rest, "/spool/manageHsn/selectHsn", Map.of("msgHsn", created)).getJSONArray("result").getJSONObject(0).getString("msgTaskId"));
        post(rest, "/spool/manageHsn/deleteMapping", pair);
        assertEquals(0, post(rest, "/spool/manageHsn/selectMappingList", Map.of("msgHsn", created)).getJSONArray("result").size());
    }

    @Test
    void tasksToXxlJob() {
        String hsn = task(jdbc, 0);
        String baseUrlQuery = "select dic_value from spool_dictionary where dictionary_type = 'XXLJOB' and dic_key = 'BASE_URL'";
        String old = jdbc.queryForObject(baseUrlQuery, String.class);
        // BASE_URL is shared dictionary data, so it points at the fake only for this test and is
        // restored in finally.
        jdbc.update("update spool_dictionary set dic_value = ? where dictionary_type = 'XXLJOB' and dic_key = 'BASE_URL'", base + "/xxl");
        try {
            // The token is a fixed login value; the fake accepts it without checking anything.
            Map<String, Object> req = Map.of("token", "XXL_JOB_LOGIN_IDENTITY=1", "taskIds", java.util.List.of("t" + hsn));
            // Adding the job records a jobinfo/add call naming the task and rewrites the task
            // description to begin with Spool-.
            assertTrue(post(rest, "/spool/toXxlJob/addTaskJob", req).getString("result").contains("t" + hsn));
            assertTrue(XXL.stream().anyMatch(x -> x.startsWith("/xxl/jobinfo/add?") && x.contains("t" + hsn)));
            assertTrue(jdbc.queryForObject("select msg_task_desc from msg_task_rules where msg_task_id = ?", String.class, "t" + hsn).startsWith("Spool-"));
            // Deleting looks the job up through pageList, where the fake answers id 7, and then
            // removes id 7.
            assertEquals("0", post(rest, "/spool/toXxlJob/deleteTaskJob", req).getString("respCode"));
            assertTrue(XXL.contains("/xxl/jobinfo/remove?id=7"));
        } finally {
            jdbc.update("update spool_dictionary set dic_value = ? where dictionary_type = 'XXLJOB' and dic_key = 'BASE_URL'", old);
        }
    }

    @Test
    void cleanAndArchive() {
        String hsn = uid();
        // The setup is two old ignore rows, one of type 5 and one with no type, plus a normal row
        // in failed-push status 11.
        jdbc.update("insert into spool_ignore (ignore_id, msg_hsn, msg_type, msg_data, created_time) values (?,?,'5','{}','2020-01-01')", hsn, hsn);
        jdbc.update("insert into spool_ignore (ignore_id, msg_hsn, msg_data, created_time) values (?,?,'{}','2020-01-01')", hsn + "n", hsn);
        jdbc.update("insert into spool_normal (normal_id, msg_hsn, msg_type, data_status) values (?,?,'5',11)", hsn, hsn);
        assertTrue(post(rest, "/spool/esArchiveFile/checkSpoolWeek", "{}").getString("result").contains("spoolIgnore:执行归档成功"));
        assertEquals(0, count("spool_ignore", hsn));
        // Each archived row ends up in a folder named hsn:type, and the row without a type is
        // filed under :null.
        assertEquals(1, fileClient.listObjects("Spool/" + hsn + ":5/").size());
        assertEquals(1, fileClient.listObjects("Spool/" + hsn + ":null/").size());
        post(rest, "/spool/esArchiveFile/spoolExceptionDataArchive", "{}");
        // The status 11 row is put into spool_normal_exception.
        assertEquals(1, count("spool_normal_exception", hsn));
        // Both week checks answer only with a fixed refusal text.
        assertEquals("不支持程序删除，建议手动删除！", post(rest, "/spool/esArchiveFile/checkWeek", "{}").getString("result"));
        assertEquals("手动不支持程序删除，建议手动删除！", post(rest, "/spool/esArchiveFile/checkFileWeek", "{}").getString("result"));
    }

    @Test
    void subscribedTopicReachesSpoolAbilityDealMsg() throws Exception {
        // A ListAppender on the subscriber's logger collects its log events, so the test can see
        // the message arrive.
        ch.qos.logback.core.read.ListAppender<ch.qos.logback.classic.spi.ILoggingEvent> seen = new ch.qos.logback.core.read.ListAppender<>();
        seen.start();
        ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(SpoolAbilityDealMsgServiceImpl.class)).addAppender(seen);
        String traceId = uid();
        // hsn, result and the uid trace id are sent on the topic and tag that the subscriber is
        // expected to log.
        producer.send(new ProxyMessage("DYC_SPOOL_TO_MALL_5_TOPIC", "DYC_SPOOL_TO_MALL_5_TAG",
                "{\"type\":5,\"hsn\":\"jd\",\"traceId\":\"" + traceId + "\",\"result\":{}}"));
        // Waits for any event naming the trace id; the next assert then requires one event that
        // also names the subject and tag.
        await(() -> seen.list.stream().anyMatch(e -> e.getFormattedMessage().contains("traceId=" + traceId)));
        assertTrue(seen.list.stream().anyMatch(e -> e.getFormattedMessage().contains("subject=DYC_SPOOL_TO_MALL_5_TOPIC, tag=DYC_SPOOL_TO_MALL_5_TAG")
                && e.getFormattedMessage().contains("traceId=" + traceId)));
    }
}
