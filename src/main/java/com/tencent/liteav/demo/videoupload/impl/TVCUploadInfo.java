package com.tencent.liteav.demo.videoupload.impl;

/**
 * The video and cover of one upload; types are file extensions such as "mp4".
 */
public class TVCUploadInfo
{
    final String fileType;
    final String filePath;
    final String coverType;
    final String coverPath;
    /**
     * This is the base name; the client appends "." plus the type. For example, "clip" and "mp4"
     * give clip.mp4.
     */
    final String fileName;

    public TVCUploadInfo(String fileType, String filePath, String coverType, String coverPath, String fileName)
    {
        this.fileType  = fileType;
        this.filePath  = filePath;
        this.coverType = coverType;
        this.coverPath = coverPath;
        this.fileName  = fileName;
    }
}
