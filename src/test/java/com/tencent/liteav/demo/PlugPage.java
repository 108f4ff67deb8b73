/*
 * Before each test, creates a fresh Activity as the host page and gives the plug a WXSDKInstance
 * on it, so LiteavPlug gets the page's Context. Helpers set the licence, open the screen a page
 * started, run queued main-looper work, and collect JS callback results in order.
 */
package com.tencent.liteav.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 测试的页面：LiteavPlug 挂在一个 Activity 上，如同运行时加载它 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlugPage {
    /**
     * A .invalid host never resolves, so no test reaches a real licence server; assertRefused
     * looks for this URL in the toast.
     */
    static final String LICENCE_URL = "https://licence.invalid/v.licence";
    Activity page;
    LiteavPlug plug = new LiteavPlug();

    @Before
    public void openPage() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        plug.mWXSDKInstance = new WXSDKInstance(page);
    }

    void init() {
        // A separate Results receives Init's answer, so it never appears in a test's own results.
        plug.Init(JSON.parseObject("{setLicenceURL:'" + LICENCE_URL + "',key:'k',appid:'1'}"), new Results());
    }

    /** 像 Android 一样打开 from 启动的页面 */
    static <T extends Activity> T open(Class<T> screen, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks that the next started screen has the expected class. getNextStartedActivity
        // consumes the intent, so each started screen is opened once.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** JS 回调：打印并收集每个结果 */
    static class Results extends ArrayList<JSONObject> implements JSCallback {
        public void invoke(Object data) {
            System.out.println("回调 " + data);
            // The cast requires every callback value to be a JSONObject.
            add((JSONObject) data);
        }

        public void invokeAndKeepAlive(Object data) {
            // Kept-alive calls are collected exactly like final ones.
            invoke(data);
        }

        JSONObject last() {
            return get(size() - 1);
        }

        /** 上传以 "0"（取消）、"6"（出错）或 "7"（成功）结束 */
        boolean uploadEnded() {
            // Only the last result is checked; for example, a progress code "5" keeps the caller
            // waiting.
            return !isEmpty() && "067".contains(last().getString("code"));
        }
    }
}
