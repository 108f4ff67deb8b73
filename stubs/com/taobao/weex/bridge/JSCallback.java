package com.taobao.weex.bridge;

/** Stand-in for the Weex host's callback to JS. */
public interface JSCallback
{
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
