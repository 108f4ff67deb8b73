/*
 * Uploads one video and its cover as two HTTP PUTs to the host named by the app's
 * liteAV:uploadHost meta-data, reporting progress over both files as one total. uploadVideo runs
 * on the caller's thread and ends by calling onSucess with the service's fileId and URLs, or
 * onFailed. cancleUpload may run on another thread: it sets the volatile flag and disconnects the
 * connection last stored by open, so both the copy loop and the next request stop. With resume on,
 * a HEAD request first asks how many bytes the service holds, and only the rest is sent.
 */
package com.tencent.liteav.demo.videoupload.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 上传视频和封面到 meta-data "liteAV:uploadHost" 的服务（PUT /customKey/fileName.type）；
 * 断点续传先用 HEAD 问服务已有多少字节。
 */
public class TVCClient
{
    private Context                    mContext;
    private String                     mCustomKey;
    private String                     mSignature;
    private boolean                    mEnableResume;
    private boolean                    mEnableHttps;
    private int                        mTimeout;       // 秒
    /**
     * Once set it is never cleared, so every later upload on this client also fails as canceled.
     */
    private volatile boolean           mCanceled;
    /**
     * The latest connection opened, HEAD or PUT; volatile so that cancleUpload on another thread
     * sees it.
     */
    private volatile HttpURLConnection mConnection;

    public TVCClient(Context context, String customKey, String signature, boolean enableResume, boolean enableHttps, int timeout)
    {
        mContext      = context;
        mCustomKey    = customKey;
        mSignature    = signature;
        mEnableResume = enableResume;
        mEnableHttps  = enableHttps;
        mTimeout      = timeout;
    }

    public void uploadVideo(TVCUploadInfo info, TVCUploadListener listener)
    {
        File video = new File(info.filePath);
        File cover = new File(info.coverPath);
        // total spans both files, e.g. 300000 + 5000 = 305000, and progress counts up to it across
        // both PUTs.
        long total = video.length() + cover.length();
        try
        {
            JSONObject videoRet = put(info.fileName + "." + info.fileType, video, 0, total, listener);
            // The cover's progress starts at the video's length, continuing where the video's
            // count ended.
            JSONObject coverRet = put(info.fileName + "." + info.coverType, cover, video.length(), total, listener);
            listener.onSucess(videoRet.getString("fileId"), videoRet.getString("url"), coverRet.getString("url"));
        }
        catch (Exception e)
        {
            // After a cancel, any exception (a broken stream or the "canceled" IOException)
            // becomes 1017. Other failures, such as a missing file, give 1001 with the exception
            // text.
            listener.onFailed(mCanceled ? 1017 : 1001, mCanceled ? "用户取消上传" : "上传失败: " + e);
        }
    }

    public void cancleUpload()
    {
        mCanceled = true;
        // A local copy makes the null check and the disconnect act on the same connection, even if
        // open replaces the field meanwhile.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** sent: 之前已上传的字节数 */
    private JSONObject put(String name, File file, long sent, long total, TVCUploadListener listener) throws Exception
    {
        String url = (mEnableHttps ? "https://" : "http://") + mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("liteAV:uploadHost") + "/" + mCustomKey + "/" + name;
        long offset = 0;
        // A 200 answer to HEAD means the service holds part of the file, and mConnection, still
        // the HEAD connection, gives that byte count as Content-Length. Any other status starts
        // from 0.
        if (mEnableResume && open(url, "HEAD").getResponseCode() == 200) {
            offset = mConnection.getContentLengthLong();
        }
        try (InputStream in = new FileInputStream(file))
        {
            in.skip(offset);
            HttpURLConnection connection = open(url, "PUT");
            connection.setDoOutput(true);
            // Fixed-length mode streams only the remaining bytes, e.g. 300000 - 200000 = 100000 on
            // resume.
            connection.setFixedLengthStreamingMode(file.length() - offset);
            if (offset > 0) {
                // For example, bytes 200000-299999/300000 when 200000 bytes are already stored.
                connection.setRequestProperty("Content-Range", "bytes " + offset + "-" + (file.length() - 1) + "/" + file.length());
            }
            // Counting the skipped bytes as sent keeps progress measured against total, so a
            // resumed upload's first report is already above the offset.
            sent += offset;
            byte[] buffer = new byte[64 * 1024];
            try (OutputStream out = connection.getOutputStream())
            {
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    // Checked before every 64 KiB write, so a cancel stops at the next chunk even
                    // if the disconnect has not yet broken the stream.
                    if (mCanceled) {
                        throw new IOException("canceled");
                    }
                    out.write(buffer, 0, n);
                    listener.onProgress(sent += n, total);
                }
            }
            // Any status outside 200–299 fails this file.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("服务返回 " + connection.getResponseCode());
            }
            // The \A delimiter makes next() return the whole body as one token, which is parsed as
            // JSON holding url and, for the video, fileId.
            return JSON.parseObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        }
    }

    private HttpURLConnection open(String url, String method) throws IOException
    {
        // Every request checks the flag first, so a cancel between files or after the HEAD stops
        // before anything more is sent.
        if (mCanceled) {
            throw new IOException("canceled");
        }
        mConnection = (HttpURLConnection) new URL(url).openConnection();
        mConnection.setRequestMethod(method);
        mConnection.setRequestProperty("Authorization", mSignature);
        // mTimeout is in seconds while both setters take milliseconds, e.g. 30 becomes 30000.
        mConnection.setConnectTimeout(mTimeout * 1000);
        mConnection.setReadTimeout(mTimeout * 1000);
        return mConnection;
    }
}
