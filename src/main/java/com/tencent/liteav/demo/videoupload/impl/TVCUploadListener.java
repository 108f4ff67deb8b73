package com.tencent.liteav.demo.videoupload.impl;

/**
 * Results of one TVCClient upload; called on the uploading thread.
 */
public interface TVCUploadListener
{
    void onSucess(String fileId, String playUrl, String coverUrl);

    void onFailed(int errCode, String errMsg);

    /**
     * totalSize is video plus cover bytes, and currentSize grows up to it.
     */
    void onProgress(long currentSize, long totalSize);
}
