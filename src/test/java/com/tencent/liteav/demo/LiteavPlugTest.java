package com.tencent.liteav.demo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alrinex.xljz.wxapi.WXEntryActivity;
import com.alrinex.xljz.wxapi.WXPayEntryActivity;
import com.tencent.liteav.demo.ugccommon.TCVideoJoinChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoEditChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.rtmp.TXVideoWork;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks LiteavPlug's JS methods end to end on a Robolectric page: Init's codes for a missing
 * licence URL, key or appid; relaying results until destroy; the exported WeChat entry screens;
 * mapping record options to extras; and the record, edit and join flows. Without a confirmed
 * licence the SDK refuses each job with code -5, which assertRefused checks. complete calls
 * onComplete the way a licensed SDK would, to test what follows success.
 */
public class LiteavPlugTest extends PlugPage {
    /**
     * What the JS callback receives for complete's values: code 0, the two paths, and 15800 ms
     * reported as 15, whole seconds with the fraction dropped.
     */
    private static final JSONObject RESULT = JSON.parseObject("{code:0,videoPath:'/v.mp4',imagePath:'/c.jpg',duration:15}");
    private final Results results = new Results();

    private String initCode(String options) {
        // Each Init adds one result; only the last one's code is read.
        plug.Init(JSON.parseObject(options), results);
        return results.last().getString("code");
    }

    @Test
    public void initNeedsLicenceUrlKeyAndAppid() {
        // Missing licence URL gives 1, missing key 2, missing appid 3; with all three present the
        // code is 0.
        assertEquals("1", initCode("{key:'k',appid:'1'}"));
        assertEquals("2", initCode("{setLicenceURL:'u',appid:'1'}"));
        assertEquals("3", initCode("{setLicenceURL:'u',key:'k'}"));
        assertEquals("0", initCode("{setLicenceURL:'u',key:'k',appid:'1'}"));
        // Key and appid can also come from the app's liteAV meta-data, where appid is an int, so
        // the options then need only the URL.
        Bundle meta = new Bundle();
        meta.putString("liteAV:key", "k");
        meta.putInt("liteAV:appid", 1400);
        shadowOf(page.getPackageManager()).getInternalMutablePackageInfo(page.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("0", initCode("{setLicenceURL:'u'}"));
    }

    @Test
    public void relayStopsAtDestroyUntilInitAgain() {
        init();
        plug.destroy();
        // After destroy, the record screen's completion reaches no callback, so results stay empty
        // until Init runs again.
        complete(record("{}"));
        assertTrue(results.isEmpty());
        init();
        complete(record("{}"));
        assertEquals(RESULT, results.last());
    }

    @Test
    public void weChatEntriesAreExportedAndClose() throws Exception {
        for (Class<? extends Activity> entry : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            // Each WeChat entry must be exported and must finish itself right after setup.
            assertTrue(page.getPackageManager().getActivityInfo(new ComponentName(page, entry), 0).exported);
            assertTrue(Robolectric.buildActivity(entry).setup().get().isFinishing());
        }
    }

    private TCVideoRecordActivity record(String options) {
        // Calls recorderVideo, then opens the record screen the page started.
        plug.recorderVideo(JSON.parseObject(options), results);
        return open(TCVideoRecordActivity.class, page);
    }

    private static ViewGroup buttonBar(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Child 0 of content is the record screen's root layout, and its child 1 is the button
        // bar.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    /** SDK 拒绝（没有确认的 Licence），页面广播拒绝并关闭 */
    private static void assertRefused(Activity screen) {
        // Idling delivers the toast and the broadcast. The toast text includes the licence URL set
        // by init, and the last broadcast carries code "-5".
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(LICENCE_URL));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("-5", sent.get(sent.size() - 1).getStringExtra("code"));
        assertTrue(screen.isFinishing());
    }

    /** 有 Licence 时 SDK 的完成回调 */
    private static void complete(TXVideoWork.Listener screen) {
        // Called directly on the screen with 15800 ms, /v.mp4 and /c.jpg, the values RESULT
        // expects back.
        screen.onComplete(0, null, "/v.mp4", "/c.jpg", 15800);
        idle();
    }

    /** 录制页面收到的比例、质量、分辨率、时长、摄像头 */
    private String settings(String options) {
        // A -1 marks an int extra the plug did not set.
        Intent in = record(options).getIntent();
        return in.getIntExtra("record_config_aspect_ratio", -1) + " " + in.getIntExtra("record_config_recommend_quality", -1) + " "
                + in.getIntExtra("record_config_resolution", -1) + " " + in.getIntExtra("record_config_min_duration", -1) + " "
                + in.getIntExtra("record_config_max_duration", -1) + " " + in.getStringExtra("isCamera");
    }

    @Test
    public void recordScreenGetsMappedSettings() {
        // With no options the defaults are ratio 0, quality 1, no resolution, 5000 and 20000 ms,
        // and camera "first". Ratio 1/1 maps to 2, 4/3 to 1, anything else to 0. Quality low maps
        // to 0; HIGH, in any case, and unknown values map to 2. Resolution 360p maps to 0, 720p to
        // 2, unknown to 1. min and max are seconds turned into ms, e.g. 3 gives 3000.
        assertEquals("0 1 -1 5000 20000 first", settings("{}"));
        assertEquals("2 0 0 3000 9000 back", settings("{ratio:'1/1',quality:'low',customize:{resolution:'360p'},min:3,max:9,camera:'back'}"));
        assertEquals("1 2 2 5000 20000 first", settings("{ratio:'4/3',quality:'HIGH',customize:{resolution:'720p'}}"));
        assertEquals("0 2 1 5000 20000 first", settings("{ratio:'2',quality:'x',customize:{resolution:'x'}}"));     // 未知值
    }

    @Test
    public void recordIsRefusedAndCompletionRelaysOrEdits() {
        init();
        // A scale button makes two children; with no buttons option only the record button is
        // shown.
        assertEquals(2, buttonBar(record("{buttons:{scale:1}}")).getChildCount());
        TCVideoRecordActivity screen = record("{}");
        assertEquals(1, buttonBar(screen).getChildCount());
        buttonBar(screen).getChildAt(0).performClick();
        assertRefused(screen);
        // The refusal is broadcast, yet the JS callback receives nothing for it.
        assertTrue(results.isEmpty());
        // With isedit:true a completed recording opens the preprocess screen with the recorded
        // path instead of reporting.
        screen = record("{isedit:true}");
        complete(screen);
        assertEquals("/v.mp4", open(TCVideoPreprocessActivity.class, screen).getIntent().getStringExtra("key_video_editer_path"));
    }

    @Test
    public void editVideoOpensPreprocessOrDialogOrChooser() throws Exception {
        init();
        File video = File.createTempFile("clip", ".mp4");
        // The option key is spelled paht. A file: Uri to an existing file opens the preprocess
        // screen with its plain path.
        plug.editVideo(new JSONObject().fluentPut("paht", "file://" + video), results);
        TCVideoPreprocessActivity screen = open(TCVideoPreprocessActivity.class, page);
        assertEquals(video.getPath(), screen.getIntent().getStringExtra("key_video_editer_path"));
        assertRefused(screen);

        // A path to a missing file shows a dialog and starts no screen.
        plug.editVideo(JSON.parseObject("{paht:'/no/such.mp4'}"), results);
        assertEquals("视频文件不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Without paht the video chooser opens, and the file: Uri picked in it becomes the
        // preprocess path.
        plug.editVideo(new JSONObject(), results);
        TCVideoEditChooseActivity chooser = open(TCVideoEditChooseActivity.class, page);
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(video.getPath(), open(TCVideoPreprocessActivity.class, chooser).getIntent().getStringExtra("key_video_editer_path"));
    }

    @Test
    public void joinChooserPicksSeveralVideosOrImages() {
        init();
        // stitchingVideo opens the join chooser for several videos; the two file: Uris in ClipData
        // go to the SDK, which refuses them.
        plug.stitchingVideo(new JSONObject(), results);
        TCVideoJoinChooseActivity chooser = open(TCVideoJoinChooseActivity.class, page);
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri(null, Uri.parse("file:///a.mp4")));
        picked.getClipData().addItem(new ClipData.Item(Uri.parse("file:///b.mp4")));
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, picked);
        assertRefused(chooser);

        // imageVideo opens the same chooser for images; completing it directly relays RESULT to
        // JS.
        plug.imageVideo(new JSONObject(), results);
        chooser = open(TCVideoJoinChooseActivity.class, page);
        assertEquals("image/*", shadowOf(chooser).getNextStartedActivityForResult().intent.getType());
        complete(chooser);
        assertEquals(RESULT, results.last());
    }
}
