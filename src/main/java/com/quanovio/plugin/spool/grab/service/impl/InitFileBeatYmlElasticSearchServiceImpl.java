/*
 * Writes a Filebeat configuration for Elasticsearch output by rendering the FreeMarker template
 * filebeat_elasticsearch.ftl, loaded from linuxPath, into linuxPath/filebeat_elasticsearch.yml.
 * doService reads inputs, hosts, credentials, indices and index time from FileBeatYmlConfig. It
 * turns the comma- and colon-separated settings into lists of maps and passes them, with data and
 * log directory paths, to the template. The template directory and template are loaded before the
 * output file is opened, so a loading failure leaves any existing yml untouched.
 */
package com.quanovio.plugin.spool.grab.service.impl;

import com.quanovio.plugin.spool.grab.config.FileBeatYmlConfig;
import com.quanovio.plugin.spool.grab.service.InitFileBeatYmlService;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件 fileBeatYmlInit 生成 filebeat.yml
 */
@Service("elasticsearchFilebeatService")
@SuppressWarnings("SpellCheckingInspection")
public class InitFileBeatYmlElasticSearchServiceImpl implements InitFileBeatYmlService {

    private static final Logger log = LoggerFactory.getLogger(InitFileBeatYmlElasticSearchServiceImpl.class);
    /**
     * Supplies every setting except the two paths passed to doService.
     */
    @Autowired
    private FileBeatYmlConfig fileBeatYmlConfig;

    /**
     * Renders filebeat_elasticsearch.ftl from linuxPath into linuxPath/filebeat_elasticsearch.yml.
     * Failures are logged and rethrown as IllegalStateException, so callers can tell whether the
     * file was written.
     */
    @Override
    public void doService(String linuxPath, String rootPath) {
        //创建一个Configuration
        Configuration configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        // FreeMarker rejects a linuxPath that is not an existing directory; the template and the
        // generated file share this directory.
        try {
            // 模板文件所在目录
            configuration.setDirectoryForTemplateLoading(new File(linuxPath));
        } catch (IOException e) {
            log.error("elasticsearch 设置模板文件所在目录 异常:{}", e.getMessage());
            throw new IllegalStateException("elasticsearch 设置模板文件所在目录 异常", e);
        }
        //设置字符编码
        configuration.setDefaultEncoding("utf-8");
        Template filebeatTemplate;
        try {
            //获取模板文件
            filebeatTemplate = configuration.getTemplate("filebeat_elasticsearch.ftl");
        } catch (IOException e) {
            log.error("elasticsearch 加载模板 异常:{}", e.getMessage());
            throw new IllegalStateException("elasticsearch 加载模板 异常", e);
        }

        // Each entry has the form path:source, for example /var/log/app.log:app; commas separate
        // entries and the colon is split below.
        String[] inputs = fileBeatYmlConfig.getEsInputs().split(",");
        List<Map<String, String>> inputList = new ArrayList<>();

        String hosts = fileBeatYmlConfig.getEsHosts();
        // A value without [ is treated as a plain list and made into a quoted array:
        // es1:9200,es2:9200 becomes ["es1:9200","es2:9200"]. A value already containing [ is
        // passed through unchanged.
        if (!hosts.contains("[")) {
            String[] esUrls = hosts.split(",");
            for (int i = 0; i < esUrls.length; i++) {
                esUrls[i] = "\"" + esUrls[i] + "\"";
            }
            hosts = "[" + String.join(",", esUrls) + "]";
        }

        String username = fileBeatYmlConfig.getEsUserName();
        String password = fileBeatYmlConfig.getEsPassWord();
        // Entries take the form name:source; every index map gets the same time value from
        // getEsIndexTime.
        String[] indices = fileBeatYmlConfig.getEsIndex().split(",");
        List<Map<String, String>> indexList = new ArrayList<>();

        String indexTime = fileBeatYmlConfig.getEsIndexTime();
        // The _elasticsearch suffix keeps these Filebeat data and log directories apart from the
        // data_kafka and logs_kafka used by the Kafka variant.
        String dataPath = linuxPath + "/data_elasticsearch";
        String logsPath = linuxPath + "/logs_elasticsearch";
        for (String input : inputs) {
            // An entry with no colon, or one ending in a colon, has no split[1] and throws
            // ArrayIndexOutOfBoundsException; text after a second colon is dropped. rootPath is
            // joined by plain concatenation: "/host" + "/var/log/app.log" gives
            // "/host/var/log/app.log".
            String[] split = input.split(":");
            String path = rootPath + split[0];
            String source = split[1];
            Map<String, String> map = new HashMap<>();
            map.put("path", path);
            map.put("source", source);
            inputList.add(map);
        }
        for (String index : indices) {
            String[] split = index.split(":");
            String name = split[0];
            String source = split[1];
            Map<String, String> map = new HashMap<>();
            map.put("name", name);
            map.put("time", indexTime);
            map.put("source", source);
            indexList.add(map);
        }

        // FileWriter creates or truncates the yml and writes in the platform default charset;
        // try-with-resources closes it even when processing fails, which can leave a partly
        // written file.
        try (
                //生成的文件路径
                Writer out = new FileWriter(new File(linuxPath + "/filebeat_elasticsearch.yml"))
        ) {

            // These keys are the names under which the template sees its data.
            Map<String, Object> map = new HashMap<>();
            map.put("inputList", inputList);
            map.put("hosts", hosts);
            map.put("username", username);
            map.put("password", password);
            map.put("indexList", indexList);
            map.put("dataPath", dataPath);
            map.put("logsPath", logsPath);
            // 进行文件生成
            filebeatTemplate.process(map, out);
        } catch (IOException | TemplateException e) {
            log.error("elasticsearch 文件导出生成到linuxPath 异常:{}", e.getMessage());
            throw new IllegalStateException("elasticsearch 文件导出生成到linuxPath 异常", e);
        }
    }

}
