/*
 * Boots the whole application on a random port and checks the spool rules through its services,
 * the Quartz scheduler, the database and HTTP. The context helper wraps a message of type 5 in a
 * SpoolContext whose task id is "t" plus its HSN. The garbage helper runs one rule on field $.a
 * through IgnoreService.check. Each test draws fresh ids from uid() or task(jdbc, 0), then reads
 * results back by those ids from spool tables and from Quartz trigger and job keys.
 */
package com.quanovio.plugin.spool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.spool.handler.SpoolQuartzSchedule;
import com.quanovio.plugin.spool.mvc.model.bo.FieldValidaBo;
import com.quanovio.plugin.spool.mvc.model.bo.MsgGarbageFieldBo;
import com.quanovio.plugin.spool.mvc.model.bo.RecheckingBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolRetryRulesPo;
import com.quanovio.plugin.spool.mvc.service.check.IgnoreService;
import com.quanovio.plugin.spool.mvc.service.check.RecheckingService;
import com.quanovio.plugin.spool.mvc.service.job.RetryPushJob;
import com.quanovio.plugin.spool.mvc.service.retry.AbilityRetryService;
import com.quanovio.plugin.spool.mvc.service.task.AbilityRestartService;
import cn.hutool.crypto.SecureUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;
import java.util.Map;

import static com.quanovio.plugin.spool.SpoolFakes.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules the spool jobs rest on: garbage check operators, rechecking id, retry intervals and limits,
 * receipt rules, error replies.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SpoolRulesTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private IgnoreService ignoreService;
    @Autowired
    private RecheckingService recheckingService;
    @Autowired
    private AbilityRetryService abilityRetryService;
    @Autowired
    private SpoolQuartzSchedule spoolQuartzSchedule;
    @Autowired
    private AbilityRestartService abilityRestartService;
    @Autowired
    private Scheduler scheduler;

    @BeforeAll
    static void fakes() throws Exception {
        SpoolFakes.start();
    }

    /**
     * msgData must be a JSON object text: it is kept raw and also parsed, so rules reading paths
     * such as $.a find values in msgDataJson; "{}" gives an empty object.
     */
    private SpoolContext context(String hsn, String msgData) {
        SpoolContext ctx = new SpoolContext();
        MsgTaskRulesPo task = new MsgTaskRulesPo();
        task.setMsgTaskId("t" + hsn);
        ctx.setMsgTaskRulesPo(task);
        ctx.setMsgHsn(hsn);
        ctx.setMsgType("5");
        ctx.setMsgData(msgData);
        ctx.setMsgDataJson(JSON.parseObject(msgData));
        return ctx;
    }

    /**
     * Returns IgnoreService's verdict for a single rule reading $.a with the given operator and
     * value; each call gets a fresh HSN from uid().
     */
    private boolean garbage(String op, String value, String msgData) {
        MsgGarbageFieldBo rule = new MsgGarbageFieldBo();
        rule.setFieldRuleObtain("$.a");
        rule.setFieldRuleOperation(op);
        rule.setFieldRuleValue(value);
        FieldValidaBo bo = new FieldValidaBo(List.of(rule));
        bo.setSpoolContext(context(uid(), msgData));
        return ignoreService.check(bo);
    }

    @Test
    void garbageOperators() {
        assertTrue(garbage("==", "1", "{\"a\":1}"));
        assertFalse(garbage("==", "1", "{\"a\":2}"));
        // The value "null" matches a missing field: {} has no a, so == null holds.
        assertTrue(garbage("==", "null", "{}"));
        assertTrue(garbage("!=", "null", "{\"a\":\"x\"}"));
        // != null counts an empty string as null: "x" gives true, "" gives false.
        assertFalse(garbage("!=", "null", "{\"a\":\"\"}"));
        // Numbers compare as decimals: 1.5 > 1 holds, while 1.0 < 1 does not.
        assertTrue(garbage(">", "1", "{\"a\":1.5}"));
        assertFalse(garbage("<", "1", "{\"a\":1.0}"));
        assertTrue(garbage("in", "A,B", "{\"a\":\"B\"}"));
        // With a space after the comma, B is expected not to match, so list items must match
        // exactly, space included.
        assertFalse(garbage("in", "A, B", "{\"a\":\"B\"}"));
        assertFalse(garbage("not in", "A,B", "{\"a\":\"A\"}"));
        assertTrue(garbage("reg", "\\d+", "{\"a\":\"123\"}"));
        // reg must match the whole value: \d+ matches 123, a single \d does not.
        assertFalse(garbage("reg", "\\d", "{\"a\":\"123\"}"));
        // An operator outside the ones above, here ~, is expected to count as garbage.
        assertTrue(garbage("~", "x", "{\"a\":1}"));
        String hsn = uid();
        // The double-brace initializer only sets the context; with an empty rule list no
        // spool_ignore row may be written for this HSN.
        ignoreService.check(new FieldValidaBo(List.of()) {{ setSpoolContext(context(hsn, "{}")); }});
        assertEquals(0, jdbc.queryForObject("select count(*) from spool_ignore where msg_hsn = ?", Integer.class, hsn));
    }

    @Test
    void recheckingIdIsMd5OfNonEmptyValuesAndRepeatsAreIgnored() {
        String hsn = uid();
        MsgGarbageFieldBo a = new MsgGarbageFieldBo();
        a.setFieldRuleObtain("$.a");
        MsgGarbageFieldBo b = new MsgGarbageFieldBo();
        b.setFieldRuleObtain("$.b");
        RecheckingBo bo = new RecheckingBo();
        bo.setMsgGarbageFieldBoList(List.of(a, b));
        // b is an empty string, so only a's value, the HSN itself, feeds the id.
        bo.setSpoolContext(context(hsn, "{\"a\":\"" + hsn + "\",\"b\":\"\"}"));
        assertTrue(recheckingService.check(bo));
        // The id is the MD5 of the non-empty values: here md5(hsn).
        assertEquals(SecureUtil.md5(hsn), bo.getSpoolContext().getRecheckingId());
        // The same id checked a second time is refused, and the repeat is logged in spool_ignore
        // as RECHECKING.
        assertFalse(recheckingService.check(bo));
        assertEquals("RECHECKING", jdbc.queryForObject("select ignore_type from spool_ignore where msg_hsn = ?", String.class, hsn));
    }

    @Test
    void retryIntervalsLimitAndRestart() throws Exception {
        String hsn = uid();
        SpoolContext ctx = context(hsn, "{}");
        ctx.setRecheckingId(hsn);
        ctx.setNormalId(hsn);
        // Gives the normal id a spool_normal row, which the over-limit case below is checked
        // against through spool_normal_exception.
        jdbc.update("insert into spool_normal (normal_id, rechecking_id, msg_hsn, msg_type, data_status) values (?,?,?,'5',11)", hsn, hsn, hsn);
        ctx.setSpoolType("0");
        ctx.setSpoolClassJob(RetryPushJob.class);
        // A rule for type 5 allowing three runs with intervals "1,5"; spool type "0" selects it.
        ctx.setSpoolRetryRulesPo(new SpoolRetryRulesPo("r" + hsn, "5", hsn, "0", 3, "1,5", 1, ""));
        // Prefix of the retry trigger names in TRIGGER_GROUP_RETRY; the exec count is appended,
        // e.g. name + 3 for the third run.
        String name = hsn + "_r" + hsn + "_" + hsn + "_5_0_";
        long before = System.currentTimeMillis();
        for (int n = 1; n <= 3; n++) {
            ctx.setSpoolExecCount(n);
            assertTrue(abilityRetryService.startJob(ctx));
        }
        CronTrigger third = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey(name + 3, "TRIGGER_GROUP_RETRY"));
        assertEquals("0 0/5 * * * ?", third.getCronExpression());
        // A bare 0/5 cron could fire within the next minute; the first fire must instead be at
        // least 299000 ms (5 * 60000 - 1000) after before, so the trigger starts only once its
        // interval has passed.
        assertTrue(third.getNextFireTime().getTime() > before + 5 * 60000 - 1000, "a retry waits its interval");
        // Starting run 3 removed run 2's trigger, so only the latest count keeps one.
        assertNull(scheduler.getTrigger(TriggerKey.triggerKey(name + 2, "TRIGGER_GROUP_RETRY")));
        assertTrue(spoolQuartzSchedule.jobCount() >= 1);
        ctx.setSpoolExecCount(4);
        // Count 4 exceeds the limit of three: startJob refuses, run 3's trigger is removed and
        // exactly one exception row is written.
        assertFalse(abilityRetryService.startJob(ctx));
        assertNull(scheduler.getTrigger(TriggerKey.triggerKey(name + 3, "TRIGGER_GROUP_RETRY")));
        assertEquals(1, jdbc.queryForObject("select count(*) from spool_normal_exception where normal_id = ?", Integer.class, hsn));

        String pending = task(jdbc, 0);
        jdbc.update("insert into spool_normal (normal_id, rechecking_id, msg_task_id, msg_hsn, msg_type, msg_data, data_status, spool_exec_count)"
                + " values (?,?,?,?,'5','{}',0,1)", pending, pending, "t" + pending, pending);
        // The pending row (status 0, exec count 1) must be rescheduled under its own retry trigger
        // ending in count 1.
        abilityRestartService.doRestart();
        assertNotNull(scheduler.getTrigger(TriggerKey.triggerKey(pending + "_rr0" + pending + "_" + pending + "_5_0_1", "TRIGGER_GROUP_RETRY")));

        SpoolContext noRule = context(uid(), "{}");
        noRule.setSpoolType("0");
        noRule.setSpoolExecCount(1);
        // Without a SpoolRetryRulesPo the context cannot be scheduled, and startJob returns false.
        assertFalse(abilityRetryService.startJob(noRule));
    }

    @Test
    void receiptRules() throws Exception {
        String hsn = task(jdbc, 0);
        // Two rows share msg_hsn hsn; the second, hsn + "m", is used by the batch receipt below.
        for (String id : new String[]{hsn, hsn + "m"}) {
            jdbc.update("insert into spool_normal (normal_id, rechecking_id, msg_task_id, msg_hsn, msg_type, msg_id, msg_data, data_status,"
                    + " spool_exec_count, created_time) values (?,?,?,?,'5',?,'{}',0,1,now())", id, id, "t" + hsn, hsn, id);
        }
        Map<String, Object> retry = Map.of("busiCenterCode", "uoc", "traceId", hsn, "exception", "e", "retry", true);
        // A receipt asking for retry answers respCode "0", writes no idempotent row, sets
        // data_status to 1 and schedules a retry job with count 1.
        assertEquals("0", post(rest, "/spool/ability/after/do", retry).getString("respCode"));
        assertEquals(0, jdbc.queryForObject("select count(*) from verify_idempotent_after where idempotent_code = ?", Integer.class, hsn));
        assertEquals(1, jdbc.queryForObject("select data_status from spool_normal where normal_id = ?", Integer.class, hsn));
        assertTrue(scheduler.checkExists(org.quartz.JobKey.jobKey(hsn + "_rr0" + hsn + "_" + hsn + "_5_0_1", "JOB_GROUP_RETRY")));

        // A receipt refusing retry records the business exception and archives the row with an
        // error_reason made of a fixed prefix followed by the exception text e.
        post(rest, "/spool/ability/after/do", Map.of("busiCenterCode", "uoc", "traceId", hsn, "exception", "e", "retry", false));
        assertTrue(jdbc.queryForObject("select business_exceptional from verify_idempotent_after where idempotent_code = ?", String.class, hsn)
                .startsWith("业务中心主动取消重发！"));
        assertEquals("[不重发]处理服务异常！e", jdbc.queryForObject("select error_reason from spool_normal_archive where normal_id = ?", String.class, hsn));
        // A third receipt with the same traceId is answered "<traceId> 已存在".
        assertEquals(hsn + " 已存在", post(rest, "/spool/ability/after/do", Map.of("busiCenterCode", "uoc", "traceId", hsn, "retry", false)).getString("result"));
        assertEquals("5", post(rest, "/spool/receipt/do", Map.of("respCode", "0000", "result", Map.of("traceId", hsn))).getString("respCode"));

        // A batch receipt lists per-message results; its idempotent code is the traceId followed
        // by _BATCH_RECEIPT_ and a suffix, and the message is archived with data_status 11.
        post(rest, "/spool/ability/after/do", Map.of("busiCenterCode", "uoc", "traceId", hsn + "m", "exception", "e",
                "resultList", List.of(Map.of("id", hsn + "m", "hsn", hsn, "type", "5", "failReason", "x", "retry", false))));
        assertEquals(1, jdbc.queryForObject("select count(*) from verify_idempotent_after where idempotent_code like ?", Integer.class,
                hsn + "m_BATCH_RECEIPT_%"));
        assertEquals(11, jdbc.queryForObject("select data_status from spool_normal_archive where normal_id = ?", Integer.class, hsn + "m"));
    }

    @Test
    void errorRepliesCarryTheMessage() {
        String hsn = task(jdbc, 0);
        // Adds a second HSN, "x" + hsn, to the task's group g + hsn.
        jdbc.update("update msg_group_rules set msg_hsns = ? where msg_type_group_id = ?", hsn + ",x" + hsn, "g" + hsn);
        JSONObject rsp = post(rest, "/spool/active/push/do", "{\"taskId\":\"t" + hsn + "\",\"result\":{}}");
        // The push is expected to answer code "1", with the error text carried in message.
        assertEquals("1", rsp.getString("code"));
        assertEquals("供应商HSN配置参数错误", rsp.getString("message"));
    }
}
