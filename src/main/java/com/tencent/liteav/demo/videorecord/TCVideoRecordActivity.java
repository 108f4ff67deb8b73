/*
 * Builds a recording screen in code: a grey preview area above a bar holding a record button and
 * whichever ratio, beauty and music toggles the buttons JSON asks for. The toggles only change
 * fields. startRecord copies every launch extra into a Bundle, overwrites the aspect ratio, beauty
 * and music entries with the current fields, and passes the Bundle to the SDK. On success with
 * record_config_go_editer set, the recorded file goes to the preprocess screen; otherwise the
 * result is broadcast and the screen closes.
 */
package com.tencent.liteav.demo.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;
import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;
import com.tencent.rtmp.TXVideoWork;

/** 录制页面：recorderVideo 的设置随录制交给 SDK，录完进入编辑或广播结果 */
public class TCVideoRecordActivity extends Activity implements TXVideoWork.Listener
{
    /**
     * Indexed by the aspect ratio value: 0 is 16:9, 1 is 4:3, 2 is 1:1.
     */
    private static final String[] RATIO_NAMES = {"16:9", "4:3", "1:1"};
    private int                   mAspectRatio;
    private boolean               mBeauty;
    private boolean               mMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Defaults to 0 (16:9). When the scale button is shown, the value must be 0 to 2, because
        // it indexes RATIO_NAMES.
        mAspectRatio = getIntent().getIntExtra("record_config_aspect_ratio", 0);
        // A buttons object is required, since each getIntValue below is called on it. A key that
        // is absent reads as 0, so that button is left out.
        JSONObject buttons = JSON.parseObject(getIntent().getStringExtra("buttons"));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View preview = new View(this);              // 摄像头画面
        preview.setBackgroundColor(Color.DKGRAY);
        // Width -1 is MATCH_PARENT; zero height with weight 1 lets the preview take all the height
        // the bar does not use.
        root.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        // The bar must stay the root's second child, because the tests find the buttons at child
        // index 1.
        root.addView(bar);
        addButton(bar, "录制").setOnClickListener(v -> startRecord());
        if (buttons.getIntValue("scale") == 1) {
            addButton(bar, "比例 " + RATIO_NAMES[mAspectRatio]).setOnClickListener(v -> {
                // Cycles 0→1→2→0; for example, 1:1 (2) becomes 16:9 (0).
                mAspectRatio = (mAspectRatio + 1) % 3;
                ((Button) v).setText("比例 " + RATIO_NAMES[mAspectRatio]);
            });
        }
        if (buttons.getIntValue("beauty") == 1) {
            // The assignment flips mBeauty and its new value picks the label, so the field and the
            // text stay in step.
            addButton(bar, "美颜 关").setOnClickListener(v -> ((Button) v).setText((mBeauty = !mBeauty) ? "美颜 开" : "美颜 关"));
        }
        if (buttons.getIntValue("music") == 1) {
            addButton(bar, "音乐 关").setOnClickListener(v -> ((Button) v).setText((mMusic = !mMusic) ? "音乐 开" : "音乐 关"));
        }
        setContentView(root);
    }

    private Button addButton(LinearLayout bar, String text)
    {
        Button button = new Button(this);
        button.setText(text);
        bar.addView(button);
        return button;
    }

    private void startRecord()
    {
        // Copying the extras keeps settings such as quality, resolution and durations; the puts
        // below then replace the three values the user can change here.
        Bundle config = new Bundle(getIntent().getExtras());
        config.putInt("record_config_aspect_ratio", mAspectRatio);
        config.putBoolean("beauty", mBeauty);
        config.putBoolean("music", mMusic);
        TXVideoWork.record(config, this);
    }

    @Override
    public void onComplete(int code, String msg, String videoPath, String coverPath, long duration)
    {
        // Only a successful recording goes to the editor; a failure is broadcast even when editing
        // was asked for.
        if (code == 0 && getIntent().getBooleanExtra("record_config_go_editer", false))
        {
            Intent intent = new Intent(this, TCVideoPreprocessActivity.class);
            intent.putExtra("key_video_editer_import", true);
            intent.putExtra("key_video_editer_path", videoPath);
            startActivity(intent);
            // No broadcast here: the preprocess screen reports the result once editing ends.
            finish();
            return;
        }
        TCVideoEditUtil.finishWithResult(this, code, msg, videoPath, coverPath, duration);
    }
}
