/*
 * Exports aged Elasticsearch indices to a file store as JSON and then deletes them, and scans
 * file-store directories for ones past a retention count. indexNameInit fills the shared prefix
 * arrays, which are read by the later steps; checkRunning calls it, so the normal order is
 * checkRunning, getEsArchiveFilePo, checkIndexWithWeek. checkIndexWithWeek picks the surplus
 * indices per prefix and hands them to archiveIndex. archiveIndex records the run, scrolls each
 * index through pushIndexDataWithName and storeToFile, and deletes an index only when all its
 * pages were stored. checkFileWithWeek groups stored directories by second path segment and
 * prefix, and lists the surplus ones without removing anything.
 */
package com.quanovio.plugin.spool.grab.config;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.file.FileClient;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolEsArchiveFileMapper;
import com.quanovio.plugin.spool.mvc.model.po.EsArchiveFilePo;
import com.quanovio.plugin.spool.utils.UUIDUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.http.util.EntityUtils;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.ClearScrollResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.core.TimeValue;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * Holds the indexName and deleteName arrays as instance state, null until indexNameInit runs;
 * checkIndexWithWeek, pushIndexDataWithName and checkFileWithWeek read them without initializing
 * them first.
 */
@SuppressWarnings({"AlibabaPojoMustOverrideToString", "AlibabaCommentsMustBeJavadocFormat", "AlibabaAvoidManuallyCreateThread", "AlibabaAvoidCallingThreadRun", "AlibabaTransactionMustHaveRollback"})
@Component
public class EsMonitorConfig {

    private static final Logger log = LoggerFactory.getLogger(EsMonitorConfig.class);

    // File store client, used to list object paths and to upload the exported JSON pages.
    @Resource
    private FileClient fileClient;

    // Used both through its high-level API (search, scroll, delete) and through getLowLevelClient
    // for the raw _cat request.
    @Autowired
    private RestHighLevelClient client;

    // Supplies the comma-separated index list and the single delete-only index name read by
    // indexNameInit.
    @Autowired
    private SpoolLogElasticSearchConfig spoolLogElasticSearchConfig;

    // Persists the archive run records whose status field drives checkRunning.
    @Resource
    private SpoolEsArchiveFileMapper spoolEsArchiveFileMapper;
    // Lower-cased index name prefixes, one per configured entry; also the keys of the per-prefix
    // maps built later.
    private String[] indexName;

    // One-element array whose prefix, when matched in pushIndexDataWithName, causes indices to be
    // deleted without export.
    private String[] deleteName;

    /**
     * 配置的日志保留时间（月）
     */
    @Value("${spool.data.maxMonth:3}")
    public int esMaxMoth;

    /**
     * 配置的文件保留时间（周）
     */
    @Value("${log.platform.es.fileMaxMonth:4}")
    public int fileMaxWeek;

    /**
     * 每页查询数量
     */
    @Value("${log.platform.es.pageSize:5000}")
    public int pageSize;


    /**
     * 初始化索引表
     */
    public void indexNameInit(){
        // Builds the arrays only once; isEmpty is true for both null and a zero-length array.
        if(ObjectUtils.isEmpty(indexName)) {
            // Keeps the text before the first colon of each entry and lower-cases it, so
            // "Abc:x,def" becomes ["abc", "def"]; an entry without a colon is kept whole.
            indexName = Arrays.stream(spoolLogElasticSearchConfig.getEsIndex().split(",")).map(index -> {
                String[] split = index.split(":");
                String name = split[0];
                return name.toLowerCase();
            }).toArray(String[]::new);
            // Taken as configured, with no lower-casing, unlike the prefixes above.
            deleteName = new String[]{spoolLogElasticSearchConfig.getDeleteIndex()};
        }
    }

    // The cron defaults to "-", which Spring treats as disabled; when a cron is set, each run only
    // returns an error response and touches nothing.
    @Scheduled(cron = "${log.platform.es.checkWeekCorn:-}")
    public SpoolRspBo<String> checkEsWeek() {
        return SpoolRspBo.error("不支持程序删除，建议手动删除！");
    }

    /**
     * 检查是否已经存在正在执行归档的数据
     */
    public void checkRunning() {
        // Called here so that every caller of checkRunning also has indexName ready for the
        // following steps.
        indexNameInit();
        EsArchiveFilePo esArchiveFilePo = new EsArchiveFilePo();
        // Status 2 is the value set on newly created run records, so this finds runs that have not
        // yet been marked 0 or 1.
        esArchiveFilePo.setStatus(2);
        List<EsArchiveFilePo> esArchiveFilePos = spoolEsArchiveFileMapper.queryByCond(esArchiveFilePo);
        // Any such record aborts the new run with an exception listing each record's trace id,
        // creation time and reason.
        if(Boolean.FALSE.equals(esArchiveFilePos.isEmpty())) {
            List<String> runningList = esArchiveFilePos.stream().map(e -> "执行流水号:"+e.getTraceId()+"。创建时间:"+e.getCreateTime()+"。归档原因:"+e.getCreateDescription()).collect(Collectors.toList());
            log.error("在执行周数归档时，发现有正在执行归档的数据{}", runningList);
            throw new DycSpoolException("在执行周数归档时，发现有正在执行归档的数据:"+ runningList);
        }
    }

    /**
     * 获取索引集合
     * @throws IOException IO异常
     */
    public void getIndexNameListWithPrefix(Map<String, List<String>> indexMap) throws IOException {
        // Precondition: indexName must already be initialized, or this loop throws a
        // NullPointerException.
        for(String s : indexName){
            // For prefix "abc" this asks for "/_cat/indices/abc*?h=i", which returns only the
            // index name column, one name per line.
            Request request = new Request("GET", "/_cat/indices/" + s + "*?h=i");
            String indicesListStr = EntityUtils.toString(client.getLowLevelClient().performRequest(request).getEntity());
            // The body is trimmed and split on newlines; an empty body yields a one-element list
            // holding an empty string.
            List<String> indicesList = Arrays.stream(indicesListStr.trim().split("\\n")).collect(Collectors.toList());;
            indexMap.put(s, indicesList);
        }
    }

    /**
     * 获取归档对象
     * @param createDescription 归档描述
     * @return 归档对象
     */
    public EsArchiveFilePo getEsArchiveFilePo(String createDescription) {
        EsArchiveFilePo esArchiveFilePo = new EsArchiveFilePo();
        // A new UUID identifies the run; the record is not stored here, only later by archiveIndex
        // or doGetEsIndexListError.
        String traceId = UUIDUtil.generateUuid();
        esArchiveFilePo.setTraceId(traceId);
        esArchiveFilePo.setCreateTime(new Date());
        esArchiveFilePo.setCreateDescription(createDescription);
        esArchiveFilePo.setStatus(2);
        return esArchiveFilePo;
    }

    /**
     * 在执行es索引扫描的时候文件异常
     * @param esArchiveFilePo
     */
    public void doGetEsIndexListError(EsArchiveFilePo esArchiveFilePo, Throwable e){
        // Inserts rather than updates because in checkIndexWithWeek this runs before archiveIndex
        // has stored the record; the rethrow stops checkIndexWithWeek before its loop.
        esArchiveFilePo.setStatus(1);
        esArchiveFilePo.setOverTime(new Date());
        esArchiveFilePo.setOverDescription("在执行es索引获取时失败，原因："+ e.getMessage());

        spoolEsArchiveFileMapper.insert(esArchiveFilePo);
        log.error("在执行es索引获取时失败", e);
        throw new DycSpoolException("在执行es索引获取时失败：" + e);
    }

    /**
     * 检查是否需要归档索引
     */
    public boolean checkIndexWithWeek(EsArchiveFilePo esArchiveFilePo){
        Map<String , List<String>> indexMap = new HashMap<>();
        try {
            getIndexNameListWithPrefix(indexMap);
        }catch (Exception e){
            doGetEsIndexListError(esArchiveFilePo, e);
        }
        for(String index : indexName) {
            // Never null here, because getIndexNameListWithPrefix stores a list for every prefix
            // in indexName.
            List<String> indexNameList = indexMap.get(index);
            // 处理不满足归档需求的索引
            int indexCount = indexNameList.size() - esMaxMoth;
            if (indexCount > 0) {
                Collections.sort(indexNameList);
                indexNameList.subList(indexCount, indexNameList.size()).clear();
            } else {
                // Prefixes with esMaxMoth or fewer indices are dropped, so an all-dropped map
                // makes archiveIndex return false.
                indexMap.remove(index);
            }
        }
        // The record's trace id is passed as the archive batch id.
        return archiveIndex(indexMap, esArchiveFilePo.getTraceId(), esArchiveFilePo);
    }

    /**
     * 根据索引名称删除索引
     * @param indexName 索引名称
     * @return 是否删除成功
     * @throws IOException IO异常
     */
    public boolean deleteEsIndex(String indexName) throws IOException {
        // 删除规定的索引
        DeleteIndexRequest request = new DeleteIndexRequest(indexName);
        // Returns the acknowledged flag rather than throwing when the cluster does not
        // acknowledge; archiveIndex turns false into an exception.
        AcknowledgedResponse deleteIndexResponse = client.indices().delete(request, RequestOptions.DEFAULT);
        return deleteIndexResponse.isAcknowledged();
    }

    /**
     * 根据索引推送数据到文件服务器上
     * @param indexName 索引名称
     * @param archiveId 归档批次id
     * @param pathName 索引名
     * @return 索引请求是否成功
     * @throws IOException IO异常
     */
    public boolean pushIndexDataWithName(String indexName, String archiveId, String pathName) throws IOException {
        // Stays true unless some page fails to store, which keeps the index from being deleted.
        boolean deleteFlag = Boolean.TRUE;
        // pathName is the prefix key from indexMap; a match skips export and returns true, so
        // archiveIndex deletes the index outright.
        if(Arrays.asList(deleteName).contains(pathName)){
            log.info("{}索引不归档已删除", indexName);
            return Boolean.TRUE;
        }
        // The one-minute keep-alive is sent again with each scroll request, so it bounds the time
        // between pages, not the whole export.
        Scroll scroll = new Scroll(TimeValue.timeValueMinutes(1L));
        SearchRequest searchRequest = new SearchRequest(new String[]{indexName});
        // 指定位scroll的查询方式
        searchRequest.scroll(scroll);
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(QueryBuilders.matchAllQuery());
        searchSourceBuilder.size(pageSize);
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
        String scrollId = searchResponse.getScrollId();
        SearchHit[] searchHits = searchResponse.getHits().getHits();
        // One-based page number, put into file names so pages from the same index do not overwrite
        // each other.
        int queryCount = 1;
        while (searchHits != null && searchHits.length > 0){
            // A failed page does not stop the loop; later pages are still exported, but the index
            // is kept.
            if(!storeToFile(searchHits, indexName, queryCount)){
                deleteFlag = Boolean.FALSE;
            }
            SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
            scrollRequest.scroll(scroll);
            try {
                // A scroll failure is rethrown and reaches archiveIndex's catch, which marks the
                // run failed.
                searchResponse = client.scroll(scrollRequest, RequestOptions.DEFAULT);
                queryCount ++;
            } catch (Exception e){
                log.error("es查询过程中异常", e);
                throw new DycSpoolException("查询es过程中发生异常，索引名为："+indexName+"; pageNo为："+queryCount+"pageSize为：" + pageSize + "。异常信息为：" + e);
            }
            scrollId = searchResponse.getScrollId();
            searchHits = searchResponse.getHits().getHits();
        }
        // 清除scroll
        ClearScrollRequest request = new ClearScrollRequest();
        // Frees the server-side scroll context; a failed clear is only logged and does not change
        // the result.
        request.addScrollId(scrollId);
        ClearScrollResponse response = client.clearScroll(request, RequestOptions.DEFAULT);
        boolean succeeded = response.isSucceeded();
        if(!succeeded){
            log.info("清除" + indexName + "索引的Scroll失败");
        }
        return deleteFlag;
    }

    /**
     * 归档索引：将超出保留数量的es索引转存至OSS文件（保存格式为json）后删除索引
     */
    public boolean archiveIndex(Map<String , List<String>> indexMap, String archiveId, EsArchiveFilePo esArchiveFilePo) {
        try {
            // An empty map means nothing exceeds the retention count, so false is returned and no
            // record is written.
            if(Boolean.FALSE.equals(indexMap.isEmpty())) {
                esArchiveFilePo.setCreateDescription(esArchiveFilePo.getCreateDescription() + "获取索引完成，执行归档中，归档索引为：" + indexMap);
                esArchiveFilePo.setOverSource("es");
                // The status-2 record is inserted before any export, so checkRunning in another
                // run sees it while this one works.
                spoolEsArchiveFileMapper.insert(esArchiveFilePo);
                for (Map.Entry<String, List<String>> entry : indexMap.entrySet()) {
                    List<String> archiveIndexNameList = entry.getValue();
                    for (String index : archiveIndexNameList) {
                        // 执行归档中
                        if (pushIndexDataWithName(index, archiveId, entry.getKey())) {
                            // 删除索引
                            if (Boolean.FALSE.equals(deleteEsIndex(index))) {
                                throw new DycSpoolException("删除索引" + index + "失败");
                            }
                        }
                    }
                }
                // 归档完成并成功
                esArchiveFilePo.setStatus(0);
                esArchiveFilePo.setOverTime(new Date());
                esArchiveFilePo.setOverDescription("执行归档成功");
                spoolEsArchiveFileMapper.update(esArchiveFilePo);
                return Boolean.TRUE;
            }
            // 当前索引为空，不需要归档
            return Boolean.FALSE;
        } catch (Exception e){
            // 归档失败
            esArchiveFilePo.setStatus(1);
            esArchiveFilePo.setOverTime(new Date());
            esArchiveFilePo.setOverDescription("在执行归档过程中失败，原因：" + e.getMessage());
            spoolEsArchiveFileMapper.update(esArchiveFilePo);
            log.error("在执行归档过程中失败", e);
            throw new DycSpoolException("在执行归档过程中失败: " + e);
        }
    }

    /**
     * es数据归档
     * @param searchHits es数据
     * @param threeDirName 三级目录名称（索引名称）
     */
    public boolean storeToFile(SearchHit[] searchHits, String threeDirName, int queryCount){
        // Groups this page's hits by "msgHsn:msgType", so hits with msgHsn "A1" and msgType "T"
        // share the key "A1:T".
        Map<String, List<Map<String, Object>>> spoolMap = new HashMap<>();
        try {
            for (SearchHit searchHit : searchHits) {
                Map<String, Object> row = searchHit.getSourceAsMap();
                // 数据判空
                if (row.get("msgHsn") != null && row.get("msgType") != null) {
                    String keyString = row.get("msgHsn").toString() + ":" + row.get("msgType").toString();
                    List<Map<String, Object>> indexList = spoolMap.containsKey(keyString) ? spoolMap.get(keyString) : new ArrayList<>();
                    indexList.add(row);
                    spoolMap.put(keyString, indexList);
                    continue;
                }
                // 数据异常(可能msgHsn或者msgType为空)
                log.warn("es数据处理过程中发现异常的行数据(可能msgHsn或者msgType为空)，对应信息集合为：{}", JSON.toJSONString(row));
            }
            for (Map.Entry<String, List<Map<String, Object>>> entry : spoolMap.entrySet()) {
                List<Map<String, Object>> value = entry.getValue();
                // For key "A1:T" on page 3 from index "abc-1" this uploads "A1:T_3.json" into
                // "Spool/A1:T/abc-1/".
                String fileName = entry.getKey() + "_" + queryCount + ".json";
                String uploadFilePath = ROOT_PREFIX + entry.getKey() + "/" + threeDirName + "/";
                // Each group is written as one JSON array encoded in UTF-8.
                InputStream inputValue = new ByteArrayInputStream(JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
                fileClient.uploadFileByInputStream(uploadFilePath, fileName, inputValue);
            }
        } catch (Exception e){
            log.error("在归档索引过程中发生异常！", e);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 约定根路径
     */
    public final String ROOT_PREFIX = "Spool/";

    /**
     * 按周扫描过期的文件目录
     */
    public SpoolRspBo<String> checkFileWithWeek(EsArchiveFilePo esArchiveFilePo) {
        // 判定是否是手动发起，如果是需要插入数据库
        checkRunning();
        String traceId = "";
        // A null trace id marks a manual call; the generated id is kept aside and not set yet, so
        // later null checks still recognise the manual case.
        if(esArchiveFilePo.getTraceId() == null) {
            esArchiveFilePo.setStatus(2);
            esArchiveFilePo.setCreateTime(new Date());
            esArchiveFilePo.setCreateDescription("手动执行文件归档操作");

            traceId = UUIDUtil.generateUuid();
        }

        List<String> deleteDirList = new ArrayList<>();
        // 删除文件数量
        int deleteCount = 0;
        List<String> filePathList = new ArrayList<>();
        try {
            // 第一级别为能力/标准产品编码/三级目录名称
            Map<String , Map<String, List<String>>> abilityIndexMap = new HashMap<>();

            // Two listing levels are expected to produce paths like "Spool/K/abc-1/", which split
            // by "/" gives ["Spool", "K", "abc-1"].
            List<String> abilityDirList = fileClient.listObjects(ROOT_PREFIX);
            List<String> dirList = new ArrayList<>();
            for(String abilityDir : abilityDirList){
                dirList.addAll(fileClient.listObjects(abilityDir));
            }

            for(String dir : dirList){
                String[] abilityDir = dir.split("/");
                String abilityName = abilityDir[1];
                // The first directory of a given second segment creates an entry for every prefix,
                // empty unless this directory starts with it.
                if(abilityIndexMap.get(abilityName) == null){
                    Map<String, List<String>> indexMap = new HashMap<>();
                    // 第二级存入map,处理目录
                    for(String indexNamePrefix : indexName){
                        // A directory is added under every prefix it starts with, so with prefixes
                        // "abc" and "ab" it lands in both lists.
                        if(abilityDir[2].startsWith(indexNamePrefix)) {
                            List<String> indexNamePrefixList = new ArrayList<>();
                            indexNamePrefixList.add(abilityDir[0] + "/" + abilityDir[1] + "/" + abilityDir[2]);
                            indexMap.put(indexNamePrefix, indexNamePrefixList);
                        } else {
                            indexMap.put(indexNamePrefix, new ArrayList<>());
                        }
                    }
                    abilityIndexMap.put(abilityName, indexMap);
                    continue;
                }
                //第二级已存在时处理
                Map<String, List<String>> indexMap = abilityIndexMap.get(abilityName);
                for(String indexNamePrefix : indexName){
                    if(abilityDir[2].startsWith(indexNamePrefix)) {
                        List<String> indexNamePrefixList;
                        if(indexMap.get(indexNamePrefix) == null) {
                            indexNamePrefixList = new ArrayList<>();
                        } else {
                            indexNamePrefixList = indexMap.get(indexNamePrefix);
                        }
                        // Stored paths keep only the first three segments and have no trailing
                        // slash, which is added when listing below.
                        indexNamePrefixList.add(abilityDir[0] + "/" + abilityDir[1] + "/" + abilityDir[2]);
                        indexMap.put(indexNamePrefix, indexNamePrefixList);
                    }
                }
            }
            for(Map.Entry<String , Map<String, List<String>>> abilityEntry : abilityIndexMap.entrySet()) {
                for(Map.Entry<String, List<String>> indexEntry : abilityEntry.getValue().entrySet()) {
                    List<String> indexNameList = indexEntry.getValue();
                    // 处理不满足归档需求的索引
                    int indexCount = indexNameList.size() - fileMaxWeek;
                    if (indexCount > 0) {
                        Collections.sort(indexNameList);
                        indexNameList.subList(indexCount, indexNameList.size()).clear();
                        deleteDirList.addAll(indexNameList);
                    }
                }
            }
            int tempCount;
            // tempCount is always set to 0, so this runs once and only collects the object paths
            // under each chosen directory.
            do {
                filePathList = new ArrayList<>();
                for(String deleteIndexName : deleteDirList){
                    List<String> strings = fileClient.listObjects(deleteIndexName + "/");
                    filePathList.addAll(strings);
                }
                // 文件只做扫描，不执行实际删除
                tempCount = 0;
                deleteCount += tempCount;
            } while (tempCount != 0);

            // 插入归档信息 为手动扫描时才会插入数据库 deleteCount != 0表示有文件被删除
            if(deleteCount != 0) {
                if (esArchiveFilePo.getTraceId() == null) {
                    esArchiveFilePo.setTraceId(traceId);
                    esArchiveFilePo.setStatus(0);
                    esArchiveFilePo.setOverDescription("手动执行OSS文件扫描操作完成，共删除文件" + deleteCount + "个，删除的目录有：" + deleteDirList);
                    esArchiveFilePo.setOverTime(new Date());
                    spoolEsArchiveFileMapper.insert(esArchiveFilePo);
                } else {
                    esArchiveFilePo.setOverDescription(esArchiveFilePo.getOverDescription() + "\n存在自动执行OSS文件扫描操作。删除时间为：" + new Date() + "，共删除文件" + deleteCount + "个，删除的目录有:" + deleteDirList);
                    spoolEsArchiveFileMapper.update(esArchiveFilePo);
                }
            }
        } catch (Exception e) {
            // A manual run inserts a failed record under its generated id; otherwise the existing
            // record gets status 1 and the message appended, and then the exception is rethrown.
            if (esArchiveFilePo.getTraceId() == null) {
                esArchiveFilePo.setTraceId(traceId);
                esArchiveFilePo.setStatus(1);
                esArchiveFilePo.setOverDescription("手动执行OSS文件扫描操作异常，异常信息为：" + e);
                esArchiveFilePo.setOverTime(new Date());
                spoolEsArchiveFileMapper.insert(esArchiveFilePo);
            } else {
                esArchiveFilePo.setStatus(1);
                esArchiveFilePo.setOverDescription(esArchiveFilePo.getOverDescription() + "\n存在自动执行OSS文件归档操作但发生异常。异常时间为: " + new Date() + "，异常信息为：" + e);
                spoolEsArchiveFileMapper.update(esArchiveFilePo);
            }
            throw new DycSpoolException("执行OSS文件扫描异常，异常信息为：" + e);
        }
        // The response reports the file count and the chosen directories.
        return SpoolRspBo.success("执行OSS文件扫描后，共删除文件" + deleteCount + "个，删除的文件集合为：" + deleteDirList);
    }

}
