/*
 * Writes a Filebeat configuration for Kafka output by rendering filebeat_kafka.ftl, loaded from
 * linuxPath, into linuxPath/filebeat_kafka.yml. doService reads inputs, include-line patterns,
 * hosts, credentials, topics and dropped fields from FileBeatYmlConfig. It shapes lists into
 * quoted strings or lists of maps and hands them, with data and log directory paths, to the
 * template. The steps and error handling follow the Elasticsearch variant, with different keys and
 * separate data_kafka and logs_kafka directories.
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
@Service("kafkaFilebeatService")
@SuppressWarnings("SpellCheckingInspection")
public class InitFileBeatYmlKafkaServiceImpl implements InitFileBeatYmlService {

    private static final Logger log = LoggerFactory.getLogger(InitFileBeatYmlKafkaServiceImpl.class);
    /**
     * Supplies every Kafka setting; only linuxPath and rootPath come from the caller.
     */
    @Autowired
    private FileBeatYmlConfig fileBeatYmlConfig;

    /**
     * Renders filebeat_kafka.ftl from linuxPath into linuxPath/filebeat_kafka.yml. Errors are
     * logged and rethrown as IllegalStateException, so callers can tell whether the file was written.
     */
    @Override
    public void doService(String linuxPath, String rootPath) {
        //创建一个Configuration
        Configuration configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        // The directory must exist; the template is read from it and the yml is written back into
        // it.
        try {
            // 模板文件所在目录
            configuration.setDirectoryForTemplateLoading(new File(linuxPath));
        } catch (IOException e) {
            log.error("kafka 设置模板文件所在目录 异常:{}", e.getMessage());
            throw new IllegalStateException("kafka 设置模板文件所在目录 异常", e);
        }

        //设置字符编码
        configuration.setDefaultEncoding("utf-8");
        Template filebeatTemplate;
        try {
            //获取模板文件
            filebeatTemplate = configuration.getTemplate("filebeat_kafka.ftl");
        } catch (IOException e) {
            log.error("kafka 加载模板 异常:{}", e.getMessage());
            throw new IllegalStateException("kafka 加载模板 异常", e);
        }

        // Entries take the form path:source and are split on the colon in the loop below.
        String[] inputs = fileBeatYmlConfig.getKafkaInputs().split(",");
        // Built once and put into every input map unchanged. Each comma becomes the fixed
        // separator, and the whole string is wrapped in double quotes: a,b yields "a"', '"b".
        String includeLines = "\"" + fileBeatYmlConfig.getKafkaIncludeLines().replace(",", "\"', '\"") + "\"";
        List<Map<String, String>> inputList = new ArrayList<>();

        // Only the inner separators are quoted here: k1:9092,k2:9092 becomes k1:9092", "k2:9092,
        // with no outer quotes or brackets added in this code.
        String hosts = fileBeatYmlConfig.getKafkaHosts().replace(",", "\", \"");
        String username = fileBeatYmlConfig.getKafkaUserName();
        String password = fileBeatYmlConfig.getKafkaPassWord();
        // Entries take the form name:source; unlike the Elasticsearch indices, topic maps carry no
        // time value.
        String[] topics = fileBeatYmlConfig.getKafkaTopics().split(",");
        List<Map<String, String>> topicList = new ArrayList<>();

        // Joined the same way as hosts: x,y becomes x", "y.
        String dropFields = fileBeatYmlConfig.getKafkaDropFields().replace(",", "\", \"");
        String dataPath = linuxPath + "/data_kafka";
        String logsPath = linuxPath + "/logs_kafka";
        for (String input : inputs) {
            // An entry without a colon has no split[1] and throws; rootPath is prefixed by plain
            // concatenation.
            String[] split = input.split(":");
            String path = rootPath + split[0];
            String source = split[1];
            Map<String, String> map = new HashMap<>();
            map.put("path", path);
            map.put("includeLines", includeLines);
            map.put("source", source);
            inputList.add(map);
        }

        for (String topic : topics) {
            String[] split = topic.split(":");
            String name = split[0];
            String source = split[1];
            Map<String, String> map = new HashMap<>();
            map.put("name", name);
            map.put("source", source);
            topicList.add(map);
        }

        // FileWriter truncates any existing yml and uses the platform default charset; it is
        // closed even if processing fails midway.
        try (
                // 生成的文件路径
                Writer out = new FileWriter(new File(linuxPath + "/filebeat_kafka.yml"))
        ) {

            Map<String, Object> map = new HashMap<>();
            map.put("inputList", inputList);
            map.put("hosts", hosts);
            map.put("username", username);
            map.put("password", password);
            map.put("topicList", topicList);
            map.put("dropFields", dropFields);
            map.put("dataPath", dataPath);
            map.put("logsPath", logsPath);
            filebeatTemplate.process(map, out);

        } catch (IOException | TemplateException e) {
            log.error("kafka 文件导出生成到linuxPath 异常:{}", e.getMessage());
            throw new IllegalStateException("kafka 文件导出生成到linuxPath 异常", e);
        }
    }

}
