package com.tencent.liteav.demo;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import vod.VodServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app runtime's part, which is not here: a page, LiteavPlug on it, and the JS calls of
 * -Dcalls (default example/calls.json) made one by one. Run: mvn -B test -Dtest=LiteavPlugExample
 */
@RunWith(RobolectricTestRunner.class)
public class LiteavPlugExample
{
    @Test
    public void run() throws Exception
    {
        VodServer server = new VodServer(8443, Files.createTempDirectory("vod").toFile());
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        LiteavPlug plug = new LiteavPlug();
        plug.mWXSDKInstance = new WXSDKInstance(page);
        String calls = new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "example/calls.json"))), "UTF-8");
        for (Object item : JSON.parseArray(calls))
        {
            JSONObject call = (JSONObject) item;
            String name = call.getString("method");
            System.out.println("调用 " + name + " " + call.getJSONObject("options"));
            Method method = LiteavPlug.class.getMethod(name, JSONObject.class, JSCallback.class);
            if (!method.isAnnotationPresent(JSMethod.class)) {
                throw new IllegalArgumentException(name + " 不是 JSMethod");
            }
            Results results = new Results();
            method.invoke(plug, call.getJSONObject("options"), results);
            for (int i = 0; i < 200 && name.equals("uploadVideo") && !results.uploadEnded(); i++)
            {
                Thread.sleep(50);
                shadowOf(page.getMainLooper()).idle();
            }
            Intent screen = shadowOf(page).getNextStartedActivity();
            if (screen != null)
            {
                System.out.println("打开 " + screen.getComponent().getClassName() + " " + screen.getExtras());
                Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
            }
        }
        plug.destroy();
        server.stop();
    }
}
