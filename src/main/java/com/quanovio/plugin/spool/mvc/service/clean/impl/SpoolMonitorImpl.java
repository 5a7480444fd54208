/*
 * Archives spool data in two ways. The manual job copies normal-pool rows picked by exception
 * count into the normal-exception table, then deletes the originals. The scheduled job passes
 * three pools, one after another, through checkWeek and checkIndex. For each pool it selects rows
 * against a cutoff a set number of months back and logs the run in an archive-file record. It
 * groups the rows into JSON files sent to FileClient, deletes them by the cutoff, and marks the
 * record as success or failure. After all three pools it empties the spool_exec table.
 */
package com.quanovio.plugin.spool.mvc.service.clean.impl;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.file.FileClient;
import com.quanovio.plugin.spool.constant.SpoolBaseRspConstants;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.grab.config.EsMonitorConfig;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolEsArchiveFileMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolExcMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalExceptionMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalMapper;
import com.quanovio.plugin.spool.mvc.model.po.EsArchiveFilePo;
import com.quanovio.plugin.spool.mvc.model.po.MsgRecheckingPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalArchivePo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalExceptionPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;
import com.quanovio.plugin.spool.mvc.service.clean.BaseMapper;
import com.quanovio.plugin.spool.mvc.service.clean.SpoolMonitor;
import com.quanovio.plugin.spool.utils.BeanMapper;
import com.quanovio.plugin.spool.utils.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
@EnableScheduling
public class SpoolMonitorImpl implements SpoolMonitor {
    private static final Logger log = LoggerFactory.getLogger(SpoolMonitorImpl.class);
    @Resource
    private FileClient fileClient;

    @Autowired
    private EsMonitorConfig esMonitorConfig;

    @Autowired
    private SpoolEsArchiveFileMapper spoolEsArchiveFileMapper;

    @Autowired
    private BaseMapper<SpoolIgnorePo> spoolIgnoreMapper;

    @Autowired
    private BaseMapper<MsgRecheckingPo> msgRecheckingMapper;

    @Autowired
    private SpoolNormalExceptionMapper spoolNormalExceptionMapper;

    @Autowired
    private SpoolNormalMapper spoolNormalMapper;

    @Autowired
    private BaseMapper<SpoolNormalArchivePo> spoolNormalArchiveMapper;

    @Autowired
    private SpoolExcMapper spoolExcMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SpoolRspBo<String> spoolNormalToExceptionDataArchive() {
        // NUM_SUCCESS is passed as the exception-count argument, and BeanMapper copies each
        // selected row into an exception entity of the same order.
        List<SpoolNormalPo> spoolNormalPos = spoolNormalMapper.selectBySpoolExceCount(SpoolBaseRspConstants.NUM_SUCCESS);
        List<SpoolNormalExceptionPo> spoolNormalExceptionPos = BeanMapper.mapList(spoolNormalPos, SpoolNormalExceptionPo.class);
        // The empty check comes after mapping, so an empty selection returns success without any
        // insert or delete.
        if (CollectionUtils.isEmpty(spoolNormalExceptionPos)){
            return SpoolRspBo.success("正常消息池无异常数据需要归档");
        }
        int insertNumber = spoolNormalExceptionMapper.batchInsert(spoolNormalExceptionPos);
        // If 5 rows were selected but only 4 inserted, this throws, and rollbackFor = Exception
        // undoes the insert before any delete.
        if (insertNumber != spoolNormalPos.size()){
            throw new DycSpoolException("正常消息池异常数据手动归档失败！");
        }
        // Originals are deleted one by one by primary key, only after the full batch insert has
        // matched the selected count.
        for (SpoolNormalPo spoolNormalPo : spoolNormalPos) {
            spoolNormalMapper.deleteByPrimaryKey(spoolNormalPo.getNormalId());
        }
        return  SpoolRspBo.success("正常消息池异常数据手动执行归档成功");
    }

    @Override
    @Scheduled(cron = "${log.platform.checkWeekCorn:0 30 0 * * ?}")
    public SpoolRspBo<String> checkSpoolWeek() {
        String msgData = "";
        // Pools run in a fixed order: spoolIgnore, spoolNormalArchive, rechecking. An exception
        // from any pool stops the later pools and skips the spool_exec wipe.
        if (Boolean.TRUE.equals(this.checkWeek("spoolIgnore", spoolIgnoreMapper, SpoolIgnorePo.class))){
            msgData += " spoolIgnore:执行归档成功 ";
        }else {
            msgData += " spoolIgnore:无数据归档，无需执行文件扫描操作 ";
        }
        if (Boolean.TRUE.equals(this.checkWeek("spoolNormalArchive", spoolNormalArchiveMapper, SpoolNormalArchivePo.class))){
            msgData += " spoolNormalArchive:执行归档成功 ";
        }else {
            msgData += " spoolNormalArchive:无数据归档，无需执行文件扫描操作 ";
        }
        if (Boolean.TRUE.equals(this.checkWeek("rechecking", msgRecheckingMapper, MsgRecheckingPo.class))){
            msgData += " rechecking:执行归档成功 ";
        }else {
            msgData += " rechecking:无数据归档，无需执行文件扫描操作 ";
        }
        // Runs whether or not any pool archived data.
        spoolExcMapper.deleteAll();
        log.info("spool_exec 清楚所有数据！");
        return SpoolRspBo.success(msgData);
    }

    /**
     * Builds a fresh log entry with a starting description and calls checkRunning before
     * delegating. It returns TRUE only when checkIndex archived rows; the entry is persisted only
     * in that case.
     */
    public <T> Boolean checkWeek(String poolName, BaseMapper<T> baseMapper, Class<T> entityType){
        EsArchiveFilePo esArchiveFilePo = esMonitorConfig.getEsArchiveFilePo("数据库扫描，执行获取数据操作中。");
        esMonitorConfig.checkRunning();
        if (Boolean.TRUE.equals(this.checkIndex(esArchiveFilePo, poolName, baseMapper, entityType))){
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Transactional(rollbackFor = Exception.class)
    public <T> Boolean checkIndex(EsArchiveFilePo esArchiveFilePo, String poolName, BaseMapper<T> baseMapper, Class<T> entityType) {
        Date dNow = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dNow);
        // Calendar.add clamps the day of month: stepping back from day 31 into a 30-day month
        // gives day 30.
        calendar.add(Calendar.MONTH, -esMonitorConfig.esMaxMoth);
        Date endTime = calendar.getTime();
        List<T> list = null;
        SpoolIgnorePo spoolIgnorePo = new SpoolIgnorePo();
        spoolIgnorePo.setEndTime(endTime);
        T condition =null;
        try {
            // Needs a no-arg constructor and a public setEndTime(Date) on the entity. If either
            // fails, the error is only logged and the select still runs with a null condition or
            // one without endTime.
            condition = entityType.getDeclaredConstructor().newInstance();
            Method setEndTimeMethod = entityType.getMethod("setEndTime", Date.class);
            setEndTimeMethod.invoke(condition, endTime);
        }catch (Exception e){
            log.error(e.getMessage(), e);
        }
        list = baseMapper.selectByAll(condition);
        try {
            if (!CollectionUtils.isEmpty(list)){
                // The index name is the pool name, a hyphen, and the cutoff formatted with the
                // "yyyy.MM" pattern. It becomes the third-level folder in storeToFile.
                String indexMap = poolName +"-" + TimeUtils.getTimeSecond("yyyy.MM", endTime);
                esArchiveFilePo.setCreateDescription(esArchiveFilePo.getCreateDescription() +
                        "获取索引完成，执行归档中，归档索引为：" + indexMap);
                esArchiveFilePo.setOverSource(poolName);
                // Inserted before any file is written, so the catch block below can update the
                // same record to failure.
                spoolEsArchiveFileMapper.insert(esArchiveFilePo);
                // storeToFile reports errors as FALSE rather than throwing, so this turns them
                // into an exception and rows are not deleted.
                if (Boolean.FALSE.equals(this.storeToFile(list, endTime, indexMap))){
                    throw new DycSpoolException("数据归档" + indexMap + "失败");
                }
                // The delete uses the same cutoff as the select, and the stored description
                // reports this delete count, not the list size.
                int deleteNumber = baseMapper.deleteByCreatedTime(endTime);
                log.info("删除数据条数：{}", deleteNumber);
                // Status 0 marks success; the catch block sets 1 for failure.
                esArchiveFilePo.setStatus(0);
                esArchiveFilePo.setOverTime(new Date());
                esArchiveFilePo.setOverDescription("执行归档成功,归档数据" + deleteNumber + "条");
                spoolEsArchiveFileMapper.update(esArchiveFilePo);
                return Boolean.TRUE;
            }
            return Boolean.FALSE;

        }catch (Exception e){
            // Records the failure reason on the log entry, then rethrows so checkSpoolWeek stops
            // processing the remaining pools.
            esArchiveFilePo.setStatus(1);
            esArchiveFilePo.setOverTime(new Date());
            esArchiveFilePo.setOverDescription("在执行归档过程中失败，原因：" + e.getMessage());
            spoolEsArchiveFileMapper.update(esArchiveFilePo);
            throw new DycSpoolException("在执行归档过程中失败: " + e);
        }
    }

    /**
     * Groups rows by a "msgHsn:msgType" key and uploads one UTF-8 JSON array per key. It returns
     * FALSE on any exception, and files already uploaded for earlier keys are left in place.
     */
    public Boolean storeToFile(List<?> dataList, Date endTime, String threeDirName) {
        try {
            Map<String, List<Map<String, Object>>> spoolMap = new HashMap<>();
            for (Object data : dataList) {
                Map<String, Object> row = objectToMap(data);
                // Rows missing either key field are logged with a warning and filed with "null" in
                // that part of the key.
                if (row.get("msgHsn") == null || row.get("msgType") == null) {
                    log.warn("数据处理过程中发现异常的行数据(可能msgHsn或者msgType为空)，对应信息集合为：{}", JSON.toJSONString(row));
                }
                String keyString = row.get("msgHsn") + ":" + row.get("msgType");
                // Rows with the same key accumulate in one list, keeping their select order.
                List<Map<String, Object>> indexList = spoolMap.containsKey(keyString) ? spoolMap.get(keyString) : new ArrayList<>();
                indexList.add(row);
                spoolMap.put(keyString, indexList);
            }
            for (Map.Entry<String, List<Map<String, Object>>> entry : spoolMap.entrySet()) {
                List<Map<String, Object>> value = entry.getValue();
                // For key "A:B" the file is named "A:B_" plus the formatted cutoff plus ".json",
                // under "Spool/A:B/<indexMap>/". HashMap iteration leaves the upload order
                // undefined.
                String fileName = entry.getKey() + "_"  + TimeUtils.getNowTimeSecond(endTime) + ".json";
                //KEY下的文件夹下一个分类文件夹，具体为哪个KEY,年份，月份
                String uploadFilePath = "Spool/" + entry.getKey()  + "/" + threeDirName + "/";
                InputStream inputValue = new ByteArrayInputStream(JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
                fileClient.uploadFileByInputStream(uploadFilePath, fileName, inputValue);
            }
        } catch (Exception e) {
            log.error( "在归档过程中发生异常！", e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Reads only fields declared on the runtime class, so inherited fields are left out. Keys are
     * raw field names, which is why msgHsn and msgType must be declared on the entity itself. Null
     * values are kept as entries.
     */
    private Map<String, Object> objectToMap(Object object) {
        Map<String, Object> map = new HashMap<>();
        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // Needed to read private fields; an access failure only prints the stack trace and
            // skips that field.
            field.setAccessible(true);
            String fieldName = field.getName();
            try {
                Object value = field.get(object);
                map.put(fieldName, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
