package com.tencent.liteav.demo;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alrinex.xljz.wxapi.WXEntryActivity;
import com.alrinex.xljz.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiteavPlugTest extends PlugPage
{
    private String initCode(String options)
    {
        Results results = new Results();
        plug.Init(JSON.parseObject(options), results);
        return results.last().getString("code");
    }

    @Test
    public void initNeedsLicenceUrlKeyAndAppid()
    {
        assertEquals("1", initCode("{key:'k',appid:'1'}"));
        assertEquals("2", initCode("{setLicenceURL:'u',appid:'1'}"));
        assertEquals("3", initCode("{setLicenceURL:'u',key:'k'}"));
        assertEquals("0", initCode("{setLicenceURL:'u',key:'k',appid:'1'}"));
    }

    @Test
    public void initTakesKeyAndNumericAppidFromMetaData()
    {
        Bundle meta = new Bundle();
        meta.putString("liteAV:key", "k");
        meta.putInt("liteAV:appid", 1400);
        shadowOf(page.getPackageManager()).getInternalMutablePackageInfo(page.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("0", initCode("{setLicenceURL:'u'}"));
    }

    private void broadcast(String code)
    {
        Intent intent = new Intent("android.intent.action.Video_Record").setPackage(page.getPackageName());
        intent.putExtra("code", code);
        intent.putExtra("videoPath", "/v.mp4");
        intent.putExtra("imagePath", "/c.jpg");
        intent.putExtra("duration", 15800L);
        page.sendBroadcast(intent);
        idle();
    }

    @Test
    public void relayPassesOnlyCodeZeroToLastCallback()
    {
        init();
        Results results = new Results();
        plug.stitchingVideo(new JSONObject(), results);
        broadcast("-5");
        assertTrue(results.isEmpty());
        broadcast("0");
        assertEquals(1, results.size());
        assertEquals(JSON.parseObject("{code:0,videoPath:'/v.mp4',imagePath:'/c.jpg',duration:15}"), results.last());
    }

    @Test
    public void destroyUnregistersAndInitRegistersAgain()
    {
        init();
        Results results = new Results();
        plug.stitchingVideo(new JSONObject(), results);
        plug.destroy();
        broadcast("0");
        assertTrue(results.isEmpty());
        init();
        broadcast("0");
        assertEquals(1, results.size());
    }

    @Test
    public void weChatEntriesAreExportedAndClose() throws Exception
    {
        for (Class<? extends android.app.Activity> entry : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class})
        {
            ComponentName name = new ComponentName("com.alrinex.xljz", entry.getName());
            assertTrue(page.getPackageManager().getActivityInfo(name, 0).exported);
            assertTrue(Robolectric.buildActivity(entry).setup().get().isFinishing());
        }
    }
}
