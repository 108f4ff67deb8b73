package com.tencent.liteav.demo.videoupload.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a video, then its cover, to the upload service named by the manifest meta-data
 * "liteAV:uploadHost": PUT /<customKey>/<fileName>.<type> with the signature as Authorization.
 * With resume on, a HEAD first asks how much of the file the service holds and only the rest goes.
 */
public class TVCClient
{
    public static final int        ERR_UPLOAD_FAILED = 1001;
    public static final int        ERR_USER_CANCEL   = 1017;

    private final Context          mContext;
    private final String           mCustomKey;
    private final String           mSignature;
    private final boolean          mEnableResume;
    private final boolean          mEnableHttps;
    private final int              mTimeout;           // 秒
    private volatile boolean       mCanceled         = false;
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
        try
        {
            File video = new File(info.filePath);
            File cover = new File(info.coverPath);
            long total = video.length() + cover.length();
            JSONObject videoRet = put(info.fileName + "." + info.fileType, video, 0, total, listener);
            JSONObject coverRet = put(info.fileName + "." + info.coverType, cover, video.length(), total, listener);
            listener.onSucess(videoRet.getString("fileId"), videoRet.getString("url"), coverRet.getString("url"));
        }
        catch (Exception e)
        {
            if (mCanceled) {
                listener.onFailed(ERR_USER_CANCEL, "用户取消上传");
            } else {
                listener.onFailed(ERR_UPLOAD_FAILED, "上传失败: " + e);
            }
        }
    }

    public void cancleUpload()
    {
        mCanceled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** 上传一个文件；sentBefore 是之前文件已上传的字节数 */
    private JSONObject put(String name, File file, long sentBefore, long total, TVCUploadListener listener) throws Exception
    {
        String url = (mEnableHttps ? "https://" : "http://") + getUploadHost() + "/" + mCustomKey + "/" + name;
        long offset = 0;
        if (mEnableResume)
        {
            HttpURLConnection head = open(url, "HEAD");
            if (head.getResponseCode() == 200) {
                offset = head.getContentLengthLong();
            }
            head.disconnect();
        }
        try (InputStream in = new FileInputStream(file))
        {
            in.skip(offset);
            HttpURLConnection connection = open(url, "PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length() - offset);
            if (offset > 0) {
                connection.setRequestProperty("Content-Range", "bytes " + offset + "-" + (file.length() - 1) + "/" + file.length());
            }
            long sent = sentBefore + offset;
            byte[] buffer = new byte[64 * 1024];
            try (OutputStream out = connection.getOutputStream())
            {
                for (int n; (n = in.read(buffer)) > 0; )
                {
                    if (mCanceled) {
                        throw new IOException("canceled");
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    listener.onProgress(sent, total);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("服务返回 " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream bodyIn = connection.getInputStream();
            for (int n; (n = bodyIn.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            return JSON.parseObject(body.toString("UTF-8"));
        }
    }

    private HttpURLConnection open(String url, String method) throws IOException
    {
        if (mCanceled) {
            throw new IOException("canceled");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", mSignature);
        connection.setConnectTimeout(mTimeout * 1000);
        connection.setReadTimeout(mTimeout * 1000);
        mConnection = connection;
        return connection;
    }

    private String getUploadHost() throws PackageManager.NameNotFoundException
    {
        return mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("liteAV:uploadHost");
    }
}
