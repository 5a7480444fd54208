/*
 * Drives file upload and download through the program's HTTP endpoints on a random port, storing
 * through the configured FileClient against a local object store server started once for the
 * class. Uploads go through TestRestTemplate with a token from SecurityJobsTest.loginDemo, and
 * downloads send no token. The parent-segment check runs through MockMvc built from the web
 * context. The black-list and licence checks call a controller as a plain Java object, so each
 * rule is reached on its own.
 */
package com.quanovio.plugin.file;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.file.controller.PluginFileUploadController;
import com.quanovio.plugin.file.fastdfs.FastdfsConfig;
import com.quanovio.plugin.file.fastdfs.FastdfsFileClient;
import com.quanovio.plugin.file.ftp.FtpConfig;
import com.quanovio.plugin.file.ftp.FtpFileClient;
import com.quanovio.plugin.security.SecurityJobsTest;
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
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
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
 * Upload (signed in) and download without a token over HTTP, through the program's
 * controllers and its configured FileClient (OSS on the object store stand-in); then the rules:
 * parent segments (through the controllers without the filters), the black list, the licence.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PluginFileControllersTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private TestRestTemplate rest;

    /**
     * Reading back through the context's FileClient bean confirms the bytes the endpoint stored.
     */
    @Autowired
    private FileClient fileClient;

    /**
     * Injects dependencies into FileClient objects created with new, which the context does not
     * manage.
     */
    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    /**
     * Called as a plain method, so a refused upload surfaces as the thrown exception rather than
     * as an HTTP status.
     */
    @Autowired
    private PluginFileUploadController uploadController;

    private MockMvc mvc;

    @BeforeAll
    static void objectStore() throws Exception {
        ObjectStoreServer.start(ObjectStoreServer.DEFAULT_PORT);
    }

    /**
     * Rebuilt before each test from the running web context, so MockMvc reaches the same
     * controllers as the HTTP calls.
     */
    @BeforeEach
    void mvc() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /**
     * The part name "files" is the same form field the HTTP upload uses; only the file name and
     * bytes vary.
     */
    private static MockMultipartFile file(String name, String content) {
        return new MockMultipartFile("files", name, "application/octet-stream", content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * RestTemplate sends a byte resource as a file part only when it has a filename, so
     * getFilename is overridden to give each part its name.
     */
    private static ByteArrayResource part(String name, String content) {
        return new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    @Test
    void uploadStoresSeveralFilesAndDownloadStreamsThem() throws Exception {
        // A random id keeps the names unique in the shared bucket from run to run.
        String id = UUID.randomUUID().toString();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.set("auth-token", SecurityJobsTest.loginDemo(rest));
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("files", part("report-" + id + ".pdf", "%PDF-1.4 report"));
        form.add("files", part("data-" + id + ".csv", "a,b"));
        ResponseEntity<String> upload = rest.postForEntity("/plugin/file/upload", new HttpEntity<>(form, headers), String.class);
        assertEquals(200, upload.getStatusCodeValue(), upload.getBody());
        // Index 1 is the second part sent, the CSV, because the test expects fileList in part
        // order.
        JSONObject second = JSONObject.parseObject(upload.getBody()).getJSONArray("fileList").getJSONObject(1);
        // The stored key is the upload path, here default/, followed by the original name
        // unchanged.
        assertEquals("default/data-" + id + ".csv", second.getString("url"));
        assertEquals("data-" + id + ".csv", second.getString("name"));
        assertEquals("a,b", new String(fileClient.downLoadToInputStream(second.getString("url")).readAllBytes(), StandardCharsets.UTF_8));

        ResponseEntity<String> pdf = rest.getForEntity("/plugin/noauth/file/download/default/report-" + id + ".pdf", String.class);
        assertEquals("%PDF-1.4 report", pdf.getBody());
        // The PDF is served inline with its own media type, and its name is sent in the UTF-8
        // filename* form.
        assertEquals("application/pdf;charset=UTF-8", pdf.getHeaders().getFirst("Content-Type"));
        assertEquals("inline; filename*=UTF-8''report-" + id + ".pdf", pdf.getHeaders().getFirst("Content-Disposition"));
        ResponseEntity<String> csv = rest.getForEntity("/plugin/noauth/file/download/default/data-" + id + ".csv", String.class);
        assertEquals("a,b", csv.getBody());
        // The CSV is sent as an attachment, not inline.
        assertEquals("attachment; filename*=UTF-8''data-" + id + ".csv", csv.getHeaders().getFirst("Content-Disposition"));
    }

    @Test
    void htmlIsDownloadedAsAnAttachment() {
        String name = "page-" + UUID.randomUUID() + ".html";
        // The HTML object is put straight into the plugin-oss bucket over HTTP, so the upload
        // endpoint is not involved.
        new RestTemplate().put("http://127.0.0.1:" + ObjectStoreServer.DEFAULT_PORT + "/plugin-oss/default/" + name, "<p>hi</p>");
        ResponseEntity<String> html = rest.getForEntity("/plugin/noauth/file/download/default/" + name, String.class);
        assertEquals("<p>hi</p>", html.getBody());
        // HTML comes back as an attachment, so a browser saves it instead of rendering it.
        assertEquals("attachment; filename*=UTF-8''" + name, html.getHeaders().getFirst("Content-Disposition"));
    }

    @Test
    void downloadRefusesParentSegments() throws Exception {
        // URI.create leaves %2E%2E encoded, so the dot segments reach the application instead of
        // being collapsed by the client, and the answer must be 400.
        mvc.perform(get(URI.create("/plugin/noauth/file/download/default/%2E%2E/secret.txt"))).andExpect(status().isBadRequest());
    }

    @Test
    void uploadRefusesBlackListedExtensions() {
        // The controller reports the refused extension with one fixed message.
        ZTBusinessException e = assertThrows(ZTBusinessException.class,
                () -> uploadController.upload(new MockMultipartFile[] {file("tool.exe", "MZ")}));
        assertEquals("文件上传失败", e.getMessage());
    }

    @Test
    void ftpAndFastdfsCheckTheLicenceFirst() {
        // FTP and FastDFS clients are built from default configs and wired by hand, since the
        // context has no such beans.
        for (FileClient client : new FileClient[] {new FtpFileClient(new FtpConfig()), new FastdfsFileClient(new FastdfsConfig())}) {
            beanFactory.autowireBean(client);
            PluginFileUploadController controller = new PluginFileUploadController();
            // Private fields are set by reflection, so this controller uses the client under test
            // and the default/ path.
            ReflectionTestUtils.setField(controller, "fileClient", client);
            ReflectionTestUtils.setField(controller, "fileUploadPath", "default/");
            assertThrows(ZTBusinessException.class, () -> controller.upload(new MockMultipartFile[] {file("a.txt", "x")}));
            // A direct call on the client is refused as well, and its message opens with the
            // licence text, so the licence is checked before anything is stored.
            ZTBusinessException refused = assertThrows(ZTBusinessException.class,
                    () -> client.uploadFileByInputStream("default/", "a.txt", new ByteArrayInputStream(new byte[1])));
            assertTrue(refused.getMessage().startsWith("证书已过期"));
            // Download is refused too, here with a group-style key.
            assertThrows(ZTBusinessException.class, () -> client.downloadToFile("group1/M00/a.txt"));
        }
    }
}
