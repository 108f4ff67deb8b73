package com.tencent.rtmp;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * Stand-in for the media SDK's licensed video work: recording, editing, joining videos and making
 * a video from images, all native camera, codec and renderer code that is not rebuilt. The SDK
 * works only once the licence server behind setLicenceURL confirms the licence; that server is not
 * rebuilt either, so every call is refused at once with a licence error.
 */
public class TXVideoWork
{
    public static final int ERR_LICENCE = -5;

    public interface Listener
    {
        void onComplete(int code, String msg, String videoPath, String coverPath, long duration);
    }

    public static void record(Bundle config, Listener listener)
    {
        refuse(listener);
    }

    public static void edit(String videoPath, Listener listener)
    {
        refuse(listener);
    }

    public static void join(List<String> paths, boolean pictures, Listener listener)
    {
        refuse(listener);
    }

    private static void refuse(Listener listener)
    {
        String url = TXLiveBase.getInstance().mLicenceURL;
        listener.onComplete(ERR_LICENCE, TextUtils.isEmpty(url) ? "未设置 Licence URL，Licence 校验失败"
                : "Licence 校验失败: " + url, null, null, 0);
    }
}
