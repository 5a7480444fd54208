package com.quanovio.plugin.file;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.controller.PluginFileUploadController;
import com.quanovio.plugin.file.fastdfs.FastdfsConfig;
import com.quanovio.plugin.file.fastdfs.FastdfsFileClient;
import com.quanovio.plugin.file.ftp.FtpConfig;
import com.quanovio.plugin.file.ftp.FtpFileClient;
import com.quanovio.stubs.objectstore.ObjectStoreServer;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * J60 upload and J61 download without a token, through the program's controllers and its
 * configured FileClient (OSS on the object store stand-in), without the security filters.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PluginFileControllersTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private FileClient fileClient;

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    @Autowired
    private PluginFileUploadController uploadController;

    private MockMvc mvc;

    @BeforeAll
    static void objectStore() throws Exception {
        ObjectStoreServer.start(ObjectStoreServer.DEFAULT_PORT);
    }

    @BeforeEach
    void mvc() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    private static MockMultipartFile file(String name, String content) {
        return new MockMultipartFile("files", name, "application/octet-stream", content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void uploadStoresSeveralFilesAndDownloadStreamsThem() throws Exception {
        String id = UUID.randomUUID().toString();
        String body = mvc.perform(multipart("/plugin/file/upload").file(file("report-" + id + ".pdf", "%PDF-1.4 j60"))
                        .file(file("data-" + id + ".csv", "a,b")))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JSONObject second = JSONObject.parseObject(body).getJSONArray("fileList").getJSONObject(1);
        assertEquals("default/data-" + id + ".csv", second.getString("url"));
        assertEquals("data-" + id + ".csv", second.getString("name"));
        assertEquals("a,b", new String(fileClient.downLoadToInputStream(second.getString("url")).readAllBytes(), StandardCharsets.UTF_8));

        mvc.perform(get("/plugin/noauth/file/download/default/report-" + id + ".pdf")).andExpect(status().isOk())
                .andExpect(header().string("Content-Type", "application/pdf;charset=UTF-8"))
                .andExpect(header().string("Content-Disposition", "inline; filename*=UTF-8''report-" + id + ".pdf"))
                .andExpect(content().string("%PDF-1.4 j60"));
        mvc.perform(get("/plugin/noauth/file/download/default/data-" + id + ".csv")).andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "attachment; filename*=UTF-8''data-" + id + ".csv"))
                .andExpect(content().string("a,b"));
    }

    @Test
    void downloadRefusesParentSegments() throws Exception {
        mvc.perform(get(URI.create("/plugin/noauth/file/download/default/%2E%2E/secret.txt"))).andExpect(status().isBadRequest());
    }

    @Test
    void uploadRefusesBlackListedExtensions() {
        ZTBusinessException e = assertThrows(ZTBusinessException.class,
                () -> uploadController.upload(new MockMultipartFile[] {file("tool.exe", "MZ")}));
        assertEquals("文件上传失败", e.getMessage());
    }

    @Test
    void ftpAndFastdfsCheckTheLicenceFirst() {
        for (FileClient client : new FileClient[] {new FtpFileClient(new FtpConfig()), new FastdfsFileClient(new FastdfsConfig())}) {
            beanFactory.autowireBean(client);
            PluginFileUploadController controller = new PluginFileUploadController();
            ReflectionTestUtils.setField(controller, "fileClient", client);
            ReflectionTestUtils.setField(controller, "fileUploadPath", "default/");
            assertThrows(ZTBusinessException.class, () -> controller.upload(new MockMultipartFile[] {file("a.txt", "x")}));
            ZTBusinessException refused = assertThrows(ZTBusinessException.class,
                    () -> client.uploadFileByInputStream("default/", "a.txt", new ByteArrayInputStream(new byte[1])));
            assertTrue(refused.getMessage().startsWith("证书已过期"));
            assertThrows(ZTBusinessException.class, () -> client.downloadToFile("group1/M00/a.txt"));
        }
    }
}
