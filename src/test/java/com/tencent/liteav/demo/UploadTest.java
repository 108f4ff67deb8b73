package com.tencent.liteav.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import vod.VodServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UploadTest extends PlugPage
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File           stored;          // 服务保存的文件
    private VodServer      server;

    @Before
    public void startService() throws Exception
    {
        stored = folder.newFolder("vod");
        server = new VodServer(8443, stored);
        init();
    }

    @After
    public void stopService()
    {
        server.stop();
    }

    private File write(String name, int size) throws Exception
    {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return Files.write(folder.getRoot().toPath().resolve(name), data).toFile();
    }

    private Results upload(File video, File cover) throws Exception
    {
        Results results = new Results();
        plug.uploadVideo(JSON.parseObject("{fileName:'clip',signature:'sig'}")
                .fluentPut("videoPath", video.getPath()).fluentPut("coverPath", cover.getPath()), results);
        return results;
    }

    private static void await(Results results) throws Exception
    {
        for (int i = 0; i < 200 && !results.uploadEnded(); i++)
        {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void missingFieldsAnswerOneToFour()
    {
        String[] fields = {"videoPath", "coverPath", "fileName", "signature"};
        for (int i = 0; i < fields.length; i++)
        {
            JSONObject options = new JSONObject();
            for (int j = 0; j < i; j++) {
                options.put(fields[j], "x");
            }
            Results results = new Results();
            plug.uploadVideo(options, results);
            assertEquals(String.valueOf(i + 1), results.last().getString("code"));
        }
    }

    @Test
    public void uploadReportsProgressThenFileIdAndUrls() throws Exception
    {
        File video = write("a.mp4", 300_000);
        File cover = write("a.jpg", 5_000);
        Results results = upload(video, cover);
        await(results);
        JSONObject done = results.remove(results.size() - 1);
        assertEquals("7", done.getString("code"));
        assertTrue(done.getString("fileId").length() > 0);
        assertTrue(done.getString("playUrl").endsWith("/user-vide-file/clip.mp4"));
        assertTrue(done.getString("coverUrl").endsWith("/user-vide-file/clip.jpg"));
        long current = 0;
        for (JSONObject progress : results)
        {
            assertEquals("5", progress.getString("code"));
            assertEquals(305_000, progress.getLongValue("totalSize"));
            assertTrue(progress.getLongValue("currentSize") > current);
            current = progress.getLongValue("currentSize");
        }
        assertEquals(305_000, current);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(stored, "user-vide-file/clip.mp4").toPath()));
    }

    @Test
    public void missingVideoAnswersSix() throws Exception
    {
        Results results = upload(new File(folder.getRoot(), "none.mp4"), write("a.jpg", 10));
        await(results);
        assertEquals("6", results.last().getString("code"));
        assertEquals(1001, results.last().getIntValue("errCode"));
        assertTrue(results.last().getString("errMsg").length() > 0);
    }

    @Test
    public void resumeSendsOnlyWhatTheServiceLacks() throws Exception
    {
        File video = write("a.mp4", 300_000);
        byte[] data = Files.readAllBytes(video.toPath());
        File held = new File(stored, "user-vide-file/clip.mp4");
        held.getParentFile().mkdirs();
        Files.write(held.toPath(), Arrays.copyOf(data, 200_000));
        Results results = upload(video, write("a.jpg", 10));
        await(results);
        assertTrue(results.get(0).getLongValue("currentSize") > 200_000);
        assertEquals("7", results.last().getString("code"));
        assertArrayEquals(data, Files.readAllBytes(held.toPath()));
    }

    @Test
    public void cancelStopsTheRunningUpload() throws Exception
    {
        Results cancel = new Results();
        plug.cancleUpload(new JSONObject(), cancel);
        assertEquals("1", cancel.last().getString("code"));
        Results results = upload(write("big.mp4", 5_000_000), write("a.jpg", 10));
        plug.cancleUpload(new JSONObject(), cancel);
        assertEquals("0", cancel.last().getString("code"));
        await(results);
        assertEquals("0", results.last().getString("code"));
        plug.cancleUpload(new JSONObject(), cancel);
        assertEquals("1", cancel.last().getString("code"));
    }
}
