/*
 * Runs LiteavPlug.uploadVideo against a VodServer on port 8443 that stores files under the test's
 * temporary vod folder. It covers the codes for missing options, progress and the final URLs,
 * failure on a missing file, resuming from a partly stored file, and cancelling. Uploads end
 * asynchronously, so await polls the results and idles the main looper until a final code arrives.
 */
package com.tencent.liteav.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import vod.VodServer;

import static org.junit.Assert.*;

public class UploadTest extends PlugPage {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private VodServer server;
    private final Results results = new Results();

    private File write(String name, int size) throws Exception {
        // The bytes are all zero; only the lengths matter to these tests.
        return Files.write(new File(folder.getRoot(), name).toPath(), new byte[size]).toFile();
    }

    /** 上传 video 和 5000 字节的封面 */
    private void upload(File video) throws Exception {
        // fileName clip makes the service store clip.mp4 and clip.jpg; the cover adds 5000 bytes
        // to each total.
        plug.uploadVideo(JSON.parseObject("{fileName:'clip',signature:'s'}").fluentPut("videoPath", video.getPath())
                .fluentPut("coverPath", write("a.jpg", 5000).getPath()), results);
    }

    private void await() throws Exception {
        // Gives up after 200 × 50 ms, about 10 s; the assertions that follow then catch an upload
        // that never ended.
        for (int i = 0; i < 200 && !results.uploadEnded(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Before
    public void startService() throws Exception {
        // Each test gets its own server over its own temporary folder, so stored files never carry
        // over.
        server = new VodServer(8443, new File(folder.getRoot(), "vod"));
        init();
    }

    @After
    public void stopService() {
        server.stop();
    }

    @Test
    public void missingFieldsAnswerOneToFour() {
        JSONObject options = new JSONObject();
        for (String field : new String[]{"videoPath", "coverPath", "fileName", "signature"}) {
            plug.uploadVideo(options, results);
            // Each pass adds one more field, so the expected code is the field count plus 1: no
            // fields gives 1, videoPath alone gives 2, and so on up to a missing signature giving
            // 4.
            assertEquals("" + (options.size() + 1), results.last().getString("code"));
            options.put(field, "x");
        }
    }

    @Test
    public void uploadReportsProgressThenUrlsOrError() throws Exception {
        upload(write("a.mp4", 300_000));
        await();
        // The final result is removed so that only progress reports remain in results.
        JSONObject done = results.remove(results.size() - 1);
        assertEquals("7", done.getString("code"));
        assertNotNull(done.getString("fileId"));
        assertEquals("https://localhost:8443/user-vide-file/clip.mp4", done.getString("playUrl"));
        assertEquals("https://localhost:8443/user-vide-file/clip.jpg", done.getString("coverUrl"));
        long current = 0;
        for (JSONObject progress : results) {
            // Every progress report has code 5 and total 300000 + 5000 = 305000, and its current
            // size rises strictly.
            assertEquals("5 305000", progress.getString("code") + " " + progress.get("totalSize"));
            assertTrue(progress.getLongValue("currentSize") > current);
            current = progress.getLongValue("currentSize");
        }
        // The last report equals the total, so both files were sent in full.
        assertEquals(305_000, current);
        assertEquals(300_000, new File(folder.getRoot(), "vod/user-vide-file/clip.mp4").length());

        // A file that does not exist ends with code 6 and error fields.
        upload(new File("none.mp4"));
        await();
        assertEquals("6", results.last().getString("code"));
        assertNotNull(results.last().get("errCode"));
        assertNotNull(results.last().get("errMsg"));
    }

    @Test
    public void resumeSendsOnlyWhatTheServiceLacks() throws Exception {
        new File(folder.getRoot(), "vod/user-vide-file").mkdirs();
        // The service already holds 200000 bytes under the folder for this upload, so HEAD reports
        // them and only the last 100000 are sent; the first progress report therefore exceeds
        // 200000.
        write("vod/user-vide-file/clip.mp4", 200_000);
        upload(write("a.mp4", 300_000));
        await();
        assertTrue(results.get(0).getLongValue("currentSize") > 200_000);
        assertEquals("7", results.last().getString("code"));
        assertEquals(300_000, new File(folder.getRoot(), "vod/user-vide-file/clip.mp4").length());
    }

    @Test
    public void cancelStopsTheRunningUpload() throws Exception {
        Results cancel = new Results();
        plug.cancleUpload(null, cancel);
        upload(write("big.mp4", 5_000_000));
        plug.cancleUpload(null, cancel);
        plug.cancleUpload(null, cancel);
        await();
        // The running upload ends with code 0.
        assertEquals("0", results.last().getString("code"));
        // Only the cancel during the running upload answers 0; the one before the upload started
        // and the repeated one answer 1.
        assertEquals("101", cancel.get(0).getString("code") + cancel.get(1).getString("code") + cancel.get(2).getString("code"));
    }
}
