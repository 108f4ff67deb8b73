package com.taobao.weex;

/** Stand-in for the Weex host (not served): the module base that the host fills and destroys. */
public class WXSDKEngine
{
    public abstract static class DestroyableModule
    {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
