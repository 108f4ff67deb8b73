package com.tencent.liteav.demo;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;

/** JS 回调：打印并收集每个结果，例子和测试共用 */
public class Results extends ArrayList<JSONObject> implements JSCallback
{
    @Override
    public void invoke(Object data)
    {
        System.out.println("回调 " + data);
        add((JSONObject) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data)
    {
        invoke(data);
    }

    public JSONObject last()
    {
        return get(size() - 1);
    }

    /** 上传以 "0"（取消）、"6"（出错）或 "7"（成功）结束 */
    public boolean uploadEnded()
    {
        return !isEmpty() && "067".contains(last().getString("code"));
    }
}
