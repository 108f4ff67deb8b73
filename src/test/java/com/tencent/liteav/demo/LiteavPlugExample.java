/*
 * Runs a scripted session. It starts a VodServer on port 8443 over a fresh temporary folder, then,
 * for each entry of the calls JSON array, looks up the LiteavPlug method named by "method" with
 * signature (JSONObject, JSCallback) and invokes it with "options". After uploadVideo it polls up
 * to 200 × 50 ms, about 10 s, for the upload to end. After every call it opens the screen the page
 * started, if any, so that screen's flow runs too.
 */
package com.tencent.liteav.demo;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import vod.VodServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 运行时的部分（这里没有运行时）：页面上的 LiteavPlug 依次执行 -Dcalls（默认 example/calls.json）里的 JS 调用。
 * mvn -B test -Dtest=LiteavPlugExample
 */
public class LiteavPlugExample extends PlugPage {
    @Test
    public void run() throws Exception {
        VodServer server = new VodServer(8443, Files.createTempDirectory("vod").toFile());
        String calls = new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "example/calls.json"))), "UTF-8");
        for (Object item : JSON.parseArray(calls)) {
            JSONObject call = (JSONObject) item;
            System.out.println("调用 " + call);
            // getMethod finds only public methods; an unknown name throws NoSuchMethodException
            // and ends the run.
            Method method = LiteavPlug.class.getMethod(call.getString("method"), JSONObject.class, JSCallback.class);
            Results results = new Results();
            method.invoke(plug, call.getJSONObject("options"), results);
            for (int i = 0; i < 200 && method.getName().equals("uploadVideo") && !results.uploadEnded(); i++) {
                Thread.sleep(50);
                // Each idle runs work posted to the main looper, so callbacks posted there can
                // reach results between sleeps.
                idle();
            }
            // peek checks for a started screen without consuming it, because open then takes that
            // same intent.
            Intent screen = shadowOf(page).peekNextStartedActivity();
            if (screen != null) {
                System.out.println("打开 " + screen.getComponent().getClassName() + " " + screen.getExtras());
                open(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), page);
            }
        }
        plug.destroy();
        server.stop();
    }
}
