package com.taobao.weex;

import android.content.Context;

/** Stand-in for the Weex host's page instance: it hands modules the page's Context. */
public class WXSDKInstance
{
    private final Context mContext;

    public WXSDKInstance(Context context)
    {
        mContext = context;
    }

    public Context getContext()
    {
        return mContext;
    }
}
