package com.tencent.rtmp;

import android.content.Context;

/**
 * Stand-in for the media SDK's entry (native code, not rebuilt): it keeps the appid, licence URL
 * and key for TXVideoWork.
 */
public class TXLiveBase
{
    private static final TXLiveBase sInstance = new TXLiveBase();
    static String                   sAppID;
    String                          mLicenceURL;
    String                          mLicenceKey;

    public static void setAppID(String appid)
    {
        sAppID = appid;
    }

    public static TXLiveBase getInstance()
    {
        return sInstance;
    }

    public void setLicence(Context context, String url, String key)
    {
        mLicenceURL = url;
        mLicenceKey = key;
    }
}
