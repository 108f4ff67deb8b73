package com.taobao.weex;

/**
 * Stand-in for the Weex host's WXSDKEngine (not served by any registry): only the module base
 * that LiteavPlug extends. The host sets mWXSDKInstance and calls destroy() when the page goes.
 */
public class WXSDKEngine
{
    public abstract static class DestroyableModule
    {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
