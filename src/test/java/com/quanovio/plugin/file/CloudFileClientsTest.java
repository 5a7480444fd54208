package com.quanovio.plugin.file;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.cos.CosConfig;
import com.quanovio.plugin.file.cos.CosFileClient;
import com.quanovio.plugin.file.hross.HROssConfig;
import com.quanovio.plugin.file.hross.HROssFileClient;
import com.quanovio.plugin.file.minio.MinioConfig;
import com.quanovio.plugin.file.minio.MinioFileClient;
import com.quanovio.plugin.file.obs.ObsConfig;
import com.quanovio.plugin.file.obs.ObsFileClient;
import com.quanovio.plugin.file.oss.OssConfig;
import com.quanovio.plugin.file.oss.OssFileClient;
import com.quanovio.stubs.objectstore.ObjectStoreServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each cloud backend stores and returns a file through the local object store stand-in;
 * OSS also lists, sets ACLs and deletes. Then the key and black-list rules per backend.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CloudFileClientsTest {

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    @Autowired
    private Environment env;

    @BeforeAll
    static void objectStore() throws Exception {
        ObjectStoreServer.start(ObjectStoreServer.DEFAULT_PORT);
    }

    private <T> T client(T client) {
        beanFactory.autowireBean(client);
        return client;
    }

    private <C> C config(String backend, Class<C> type) {
        return Binder.get(env).bind("plugin.file." + backend, type).get();
    }

    private static String upload(FileClient client, String dir, String name, String content) {
        return client.uploadFileByInputStream(dir, name, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    @Test
    void eachCloudBackendUploadsAndDownloads() throws Exception {
        String id = UUID.randomUUID().toString();
        List<FileClient> clients = List.of(
                client(new OssFileClient(config("oss", OssConfig.class))),
                client(new ObsFileClient(new ObsConfig("http://127.0.0.1:9000", "ak", "sk", "plugin-obs", "", "2"))),
                client(new MinioFileClient(config("minio", MinioConfig.class))),
                client(new CosFileClient(config("cos", CosConfig.class))),
                client(new HROssFileClient(config("hcp", HROssConfig.class))));
        for (FileClient client : clients) {
            String name = client.getClass().getSimpleName() + "-" + id + ".txt";
            String key = upload(client, "cloud/", name, "hello " + name);
            assertEquals("cloud/" + name, key);
            assertEquals("hello " + name, read(client.downloadToFile(key)));
            assertEquals("hello " + name, new String(client.downLoadToInputStream(key).readAllBytes(), StandardCharsets.UTF_8));
        }
        FileClient oss = clients.get(0);
        String prefix = "cloud-" + id + "/";
        upload(oss, prefix, "a.txt", "a");
        upload(oss, prefix, "b.txt", "b");
        assertEquals(List.of(prefix + "a.txt", prefix + "b.txt"), oss.listObjects(prefix));
        oss.setObjectAcl(prefix + "a.txt", "public-read");
        oss.deleteFiles(List.of(prefix + "a.txt"));
        assertEquals(List.of(prefix + "b.txt"), oss.listObjects(prefix));
    }

    @Test
    void keysFollowEachBackendsRules() throws Exception {
        String id = UUID.randomUUID().toString();
        CosFileClient cos = client(new CosFileClient(config("cos", CosConfig.class)));
        assertEquals("cloud/ab-" + id + ".txt", upload(cos, "cloud", "a+b-" + id + ".txt", "x"));
        assertThrows(ZTBusinessException.class, () -> upload(cos, "cloud/..", "c.txt", "x"));
        assertEquals("y", read(cos.downloadToFile(upload(cos, "cloud", "a%20b-" + id + ".txt", "y"))));
        MinioFileClient minio = client(new MinioFileClient(config("minio", MinioConfig.class)));
        assertEquals("cloud/sub/m-" + id + ".txt", upload(minio, "cloud/sub", "m-" + id + ".txt", "x"));
        assertEquals("x", new String(minio.downLoadToInputStream("cloud/sub/m-" + id + ".txt").readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(assertThrows(IllegalArgumentException.class, () -> minio.listObjects("cloud/")).getMessage().startsWith("MINIO"));
    }

    @Test
    void blackListRefusesByExtensionOrContent() {
        OssFileClient oss = client(new OssFileClient(config("oss", OssConfig.class)));
        assertThrows(ZTBusinessException.class, () -> upload(oss, "cloud/", "run.exe", "x"));
        assertThrows(ZTBusinessException.class, () -> upload(oss, "cloud/", "noextension", "x"));
        HROssFileClient hcp = client(new HROssFileClient(config("hcp", HROssConfig.class)));
        assertThrows(ZTBusinessException.class, () -> upload(hcp, "cloud/", "image.png", "MZ\u0090\u0000 program"));
        assertEquals("cloud/notes.txt", upload(hcp, "cloud/", "notes.txt", "MZ plain text"));
        assertEquals("cloud/page.pdf", upload(hcp, "cloud/", "page.pdf", "%PDF-1.4"));
    }
}
