package com.taobao.weex.bridge;

/**
 * Stand-in for the Weex host's callback to JS: invoke answers once, invokeAndKeepAlive may answer
 * again.
 */
public interface JSCallback
{
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
