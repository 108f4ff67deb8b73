package com.tencent.rtmp;

import android.os.Bundle;

import java.util.List;

/**
 * Stand-in for the media SDK's licensed video work (recording, editing, joining videos or images:
 * native camera, codec and renderer code, not rebuilt). It works only once the licence server
 * behind setLicenceURL confirms the licence; that server is not rebuilt, so every call is refused.
 */
public class TXVideoWork
{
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
        listener.onComplete(-5, "Licence 校验失败: " + (url == null ? "未设置 Licence URL" : url), null, null, 0);
    }
}
