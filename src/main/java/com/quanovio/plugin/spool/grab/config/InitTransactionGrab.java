/*
 * Starts a background thread at startup that reinstalls a filebeat program beside the application
 * jar and launches one filebeat process per configured output. This happens only when the grab
 * flag is on and the lowercased os.name contains the configured OS string. It backs up each
 * output's data directory, deletes the old install, optionally downloads the binary from the file
 * service, copies bundled resources, restores the data directories, then has the matching
 * InitFileBeatYmlService bean render each output's yml. All shell work goes through callShell,
 * which runs a command via /bin/sh and logs one line of its output.
 */
package com.quanovio.plugin.spool.grab.config;

import com.quanovio.plugin.file.FileClient;
import com.quanovio.plugin.spool.grab.service.InitFileBeatYmlService;
import com.quanovio.plugin.spool.utils.ResFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.system.ApplicationHome;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.ResourceUtils;

/**
 * @Description初始化
 */
@Service
public class InitTransactionGrab {
    private static final Logger log = LoggerFactory.getLogger(InitTransactionGrab.class);
    /**
     * Defaults to false, so nothing is installed or launched unless the property is set.
     */
    @Value("${spool.transaction.grab:false}")
    private Boolean enabled;
    @Value("${spool.transaction.workplace.enabled:true}")
    private Boolean workplaceEnabled;
    @Value("${spool.transaction.logDirPrefix:/logs/spool}")
    private String logDirPrefix;
    @Value("${spool.transaction.grab.outs:elasticsearch,kafka}")
    private String grabOuts;
    /**
     * Matched as a substring of the lowercased os.name system property; with the default, "linux"
     * matches an os.name of "Linux".
     */
    @Value("${spool.transaction.os:linux}")
    private String osName;
    @Value("${spool.res.filebeat.path:data/filebeat}")
    private String resPath;
    @Value("${spool.res.filebeat.cloud:}")
    private String resPathCloud;
    /**
     * Spring fills this with every InitFileBeatYmlService bean keyed by bean name; start looks
     * entries up as out + "FilebeatService", for example "kafkaFilebeatService".
     */
    @Autowired
    Map<String, InitFileBeatYmlService> initFileBeatYml = new ConcurrentHashMap<>();
    @Autowired
    private FileClient fileClient;

    /**
     * Runs start on a new thread so bean initialization does not wait for the shell commands; this
     * try only covers creating and starting the thread, so exceptions thrown inside run end that
     * thread instead.
     */
    @PostConstruct
    public void initGrabService() {
        try {
            log.info("异步启动日志采集工具！");
            Runnable runnable = new Runnable() {
                @Override
                @SneakyThrows
                public void run() {
                    start();
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception e) {
            log.error("日志采集启动失败！");
            log.error(e.getMessage(), e);
        }
    }

    public void start() throws IOException {
        String osNameNow = System.getProperty("os.name").toLowerCase(Locale.US);
        if (Boolean.TRUE.equals(enabled) && osNameNow.contains(osName)) {
            try {
                ApplicationHome applicationHome = new ApplicationHome(getClass());//获取文件中的路径
                String rootPath = applicationHome.getSource().getParentFile().toString();//取得上层目录
                log.info("jar根路径:{}", rootPath);
                String logRootPath = rootPath;
                // With workplace enabled the log root becomes user.home plus logDirPrefix, for
                // example /home/app/logs/spool; it falls back to the jar folder when that
                // directory does not exist.
                if (Boolean.TRUE.equals(workplaceEnabled)) {
                    logRootPath = System.getProperty("user.home") + logDirPrefix;
                }
                //必须存在,文件路径才有效,否则用默认路径
                File folder = new File(logRootPath);
                if (!(folder.exists() && folder.isDirectory())) {
                    logRootPath = rootPath;
                }
                log.info("日志根路径:{}", logRootPath);//取得日志目录
                String linuxPath = rootPath + "/filebeat";
                log.info("filebeat程序路径:{}", linuxPath);
                // Records whether an earlier install existed, so the saved data directories are
                // moved back after the reinstall.
                boolean flag = Boolean.FALSE;
                String[] fileBeatOuts = grabOuts.split(",");
                // Each data_<out> directory holds that filebeat instance's state, so it is moved
                // out of the tree before deleteRecursively removes the install.
                if (new File(linuxPath).exists()) {
                    for (String out : fileBeatOuts) {
                        callShell("mv " + linuxPath + "/data_" + out + " " + rootPath + "/filebeat_data_" + out + "_bak");
                        log.info("备份data_" + out + "完成");
                    }
                    flag = Boolean.TRUE;
                    FileSystemUtils.deleteRecursively(new File(linuxPath));
                    log.info("清除历史日志抓取工具完成！");
                }
                // A download failure is only logged; the bundled resources from resPath are still
                // copied next.
                if (StringUtils.isNotBlank(resPathCloud)) {
                    try {
                        //从文件服务下载filebeat
                        log.info("云端下载filebeat......下载路径:{}", resPathCloud);
                        InputStream inputStream = fileClient.downLoadToInputStream(resPathCloud);
                        String resPathCloudStatic = linuxPath + "/filebeat";
                        log.info("云端下载filebeat......保存路径:{}", resPathCloudStatic);
                        File target = ResourceUtils.getFile(resPathCloudStatic);
                        FileUtils.copyInputStreamToFile(inputStream, target);
                        log.info("云端下载filebeat,保存完成！");
                    } catch (Exception e) {
                        log.error("云端下载filebeat,保存异常！");
                        log.error(e.getMessage(), e);
                    }
                }
                ResFileUtil.batCopyFileFromRes(resPath, linuxPath);
                // Moves each backup back to data_<out> only after the new files are in place, so
                // state survives the reinstall.
                if (Boolean.TRUE.equals(flag)) {
                    for (String out : fileBeatOuts) {
                        callShell("mv " + rootPath + "/filebeat_data_" + out + "_bak " + linuxPath + "/data_" + out);
                        log.info("清除备份data_" + out + "完成");
                    }
                }
                // Every name in grabOuts needs a bean named <out>FilebeatService, which receives
                // the install path and log root to write filebeat_<out>.yml.
                for (String out : fileBeatOuts) {
                    InitFileBeatYmlService initFileBeatYmlService = initFileBeatYml.get(out + "FilebeatService");
                    initFileBeatYmlService.doService(linuxPath, logRootPath);
                    log.info("模板化生成filebeat_" + out + ".yml完成");
                }
                // Kills any filebeat already running from this path before permissions change and
                // new processes start.
                callShell("kill -9 `ps -ef|grep " + linuxPath + "/filebeat| grep -v grep |awk '{print $2}'`");
                callShell("chmod  -R go-w " + linuxPath);
                // Mode 744 lets only the owner execute the binary, after the previous line removed
                // group and other write access from the whole tree.
                callShell("chmod  744 " + linuxPath + "/filebeat");
                for (String out : fileBeatOuts) {
                    // Each output runs as its own backgrounded filebeat with its own yml, with
                    // stdout and stderr going to filebeat_<out>.log beside the jar.
                    callShell("nohup " + linuxPath + "/filebeat -e -c " + linuxPath + "/filebeat_" + out + ".yml > " + rootPath + "/filebeat_" + out + ".log 2>&1 &");
                    log.info("{} 流水日志抓取启动！", out);
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("{} 流水日志抓取启动异常！", osNameNow);
            }
        } else {
            log.warn("{} 暂不支持,流水日志抓取未启动！", osNameNow);
        }
    }

    /**
     * Blocks until the command exits, with stdin closed at once; only the first stdout line on
     * success or the first stderr line on failure is logged, and a nonzero exit is logged rather
     * than thrown.
     */
    public static void callShell(String shellString) {
        log.info("linux exec：{}", shellString);
        String[] command = {"/bin/sh", "-c", shellString};
        try {
            Process process = Runtime.getRuntime().exec(command);
            process.getOutputStream().close();
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            try {
                int exitValue = process.waitFor();
                if (0 != exitValue) {
                    log.error("call shell failed. error code is : {}, description is : {}.", exitValue, error.readLine());
                } else {
                    log.info("call shell successes. status code is : {}, description is : {}.", exitValue, input.readLine());
                }
            } finally {
                error.close();
                input.close();
            }
        } catch (IOException | InterruptedException e) {
            // Restores the interrupt flag so code further up the thread can still see the
            // interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            log.error(e.getMessage(), e);
        }
    }
}
