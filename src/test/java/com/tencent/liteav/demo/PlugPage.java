package com.tencent.liteav.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 测试的页面：LiteavPlug 挂在一个 Activity 上，如同运行时加载它 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlugPage
{
    public static final String LICENCE_URL = "https://licence.invalid/v.licence";

    protected Activity   page;
    protected LiteavPlug plug;

    @Before
    public void openPage()
    {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        plug = new LiteavPlug();
        plug.mWXSDKInstance = new WXSDKInstance(page);
    }

    protected void init()
    {
        Results results = new Results();
        plug.Init(JSON.parseObject("{setLicenceURL:'" + LICENCE_URL + "',key:'k',appid:'1'}"), results);
        assertEquals("0", results.last().getString("code"));
    }

    /** 运行时打开 LiteavPlug 启动的页面 */
    protected <T extends Activity> T open(Class<T> screen, Activity from)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
