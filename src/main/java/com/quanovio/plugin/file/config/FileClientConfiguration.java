/*
 * Chooses and builds the file storage client when the Spring context starts. Only the chosen
 * backend's settings are read, so the others may be left unset. Most backends get their config
 * object by binding a property prefix, while OBS is built from single properties.
 */
package com.quanovio.plugin.file.config;

import com.quanovio.plugin.file.FileClient;
import com.quanovio.plugin.file.constant.FileType;
import com.quanovio.plugin.file.cos.CosConfig;
import com.quanovio.plugin.file.cos.CosFileClient;
import com.quanovio.plugin.file.fastdfs.FastdfsConfig;
import com.quanovio.plugin.file.fastdfs.FastdfsFileClient;
import com.quanovio.plugin.file.ftp.FtpConfig;
import com.quanovio.plugin.file.ftp.FtpFileClient;
import com.quanovio.plugin.file.hross.HROssConfig;
import com.quanovio.plugin.file.hross.HROssFileClient;
import com.quanovio.plugin.file.minio.MinioConfig;
import com.quanovio.plugin.file.minio.MinioFileClient;
import com.quanovio.plugin.file.obs.ObsConfig;
import com.quanovio.plugin.file.obs.ObsFileClient;
import com.quanovio.plugin.file.oss.OssConfig;
import com.quanovio.plugin.file.oss.OssFileClient;

import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * The one FileClient of the program: {@code plugin.file.type} (a FileType name, OSS when unset)
 * picks the backend, whose settings are read from {@code plugin.file.<oss|obs|minio|cos|ftp|fastdfs|hcp>.*}.
 */
@Configuration
public class FileClientConfiguration {

    @Bean
    public FileClient fileClient(Environment env) {
        Binder binder = Binder.get(env);
        // FileType.valueOf needs the exact enum name, so "oss" or an unknown name throws
        // IllegalArgumentException and the bean is not created. OSS itself has no case of its own
        // and ends up in the default branch.
        switch (FileType.valueOf(env.getProperty("plugin.file.type", "OSS"))) {
            case OBS:
                // Each OBS value is read by its own key, so a missing key gives null for that
                // argument rather than failing here.
                return new ObsFileClient(new ObsConfig(env.getProperty("plugin.file.obs.endPoint"), env.getProperty("plugin.file.obs.ak"),
                        env.getProperty("plugin.file.obs.sk"), env.getProperty("plugin.file.obs.bucketName"),
                        env.getProperty("plugin.file.obs.accessUrl"), env.getProperty("plugin.file.obs.accessAuth")));
            case MINIO:
                // bindOrCreate returns a config built with the no-argument constructor when
                // nothing is set under the prefix, instead of failing at startup.
                return new MinioFileClient(binder.bindOrCreate("plugin.file.minio", MinioConfig.class));
            case COS:
                return new CosFileClient(binder.bindOrCreate("plugin.file.cos", CosConfig.class));
            case FTP:
                return new FtpFileClient(binder.bindOrCreate("plugin.file.ftp", FtpConfig.class));
            case FASTDFS:
                return new FastdfsFileClient(binder.bindOrCreate("plugin.file.fastdfs", FastdfsConfig.class));
            case HR_OSS:
                // HR_OSS reads its settings from the hcp prefix, not from one named after the
                // enum.
                return new HROssFileClient(binder.bindOrCreate("plugin.file.hcp", HROssConfig.class));
            default:
                return new OssFileClient(binder.bindOrCreate("plugin.file.oss", OssConfig.class));
        }
    }
}
