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

/**
 * 录制页面：读取 LiteavPlug.recorderVideo 的设置，录制交给 SDK；录完进入编辑或把结果广播给 LiteavPlug。
 */
public class TCVideoRecordActivity extends Activity implements TXVideoWork.Listener
{
    private static final String[] RATIO_NAMES = {"16:9", "4:3", "1:1"};

    int     mMinDuration;
    int     mMaxDuration;
    int     mAspectRatio;           // 0:16:9  1:4:3  2:1:1
    String  mCamera;
    int     mRecommendQuality;
    int     mResolution;
    int     mBiteRate;
    int     mFps;
    int     mGop;
    boolean mTouchFocus;
    boolean mGoEditer;
    boolean mBeauty;
    boolean mMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMinDuration      = intent.getIntExtra("record_config_min_duration", 5000);
        mMaxDuration      = intent.getIntExtra("record_config_max_duration", 20000);
        mAspectRatio      = intent.getIntExtra("record_config_aspect_ratio", 0);
        mCamera           = intent.getStringExtra("isCamera");
        mRecommendQuality = intent.getIntExtra("record_config_recommend_quality", -1);
        mResolution       = intent.getIntExtra("record_config_resolution", 1);
        mBiteRate         = intent.getIntExtra("record_config_bite_rate", 2400);
        mFps              = intent.getIntExtra("record_config_fps", 20);
        mGop              = intent.getIntExtra("record_config_gop", 3);
        mTouchFocus       = intent.getBooleanExtra("record_config_touch_focus", false);
        mGoEditer         = intent.getBooleanExtra("record_config_go_editer", false);
        JSONObject buttons = JSON.parseObject(intent.getStringExtra("buttons"));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View preview = new View(this);              // 摄像头画面的位置
        preview.setBackgroundColor(Color.DKGRAY);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        root.addView(bar);
        addButton(bar, "录制").setOnClickListener(v -> startRecord());
        if (buttons != null && buttons.getIntValue("scale") == 1)
        {
            addButton(bar, "比例 " + RATIO_NAMES[mAspectRatio]).setOnClickListener(v -> {
                mAspectRatio = (mAspectRatio + 1) % 3;
                ((Button) v).setText("比例 " + RATIO_NAMES[mAspectRatio]);
            });
        }
        if (buttons != null && buttons.getIntValue("beauty") == 1)
        {
            addButton(bar, "美颜 关").setOnClickListener(v -> {
                mBeauty = !mBeauty;
                ((Button) v).setText(mBeauty ? "美颜 开" : "美颜 关");
            });
        }
        if (buttons != null && buttons.getIntValue("music") == 1)
        {
            addButton(bar, "音乐 关").setOnClickListener(v -> {
                mMusic = !mMusic;
                ((Button) v).setText(mMusic ? "音乐 开" : "音乐 关");
            });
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
        Bundle config = new Bundle();
        config.putInt("min_duration", mMinDuration);
        config.putInt("max_duration", mMaxDuration);
        config.putInt("aspect_ratio", mAspectRatio);
        config.putString("camera", mCamera);
        config.putInt("recommend_quality", mRecommendQuality);
        config.putInt("resolution", mResolution);
        config.putInt("bite_rate", mBiteRate);
        config.putInt("fps", mFps);
        config.putInt("gop", mGop);
        config.putBoolean("touch_focus", mTouchFocus);
        config.putBoolean("beauty", mBeauty);
        config.putBoolean("music", mMusic);
        TXVideoWork.record(config, this);
    }

    @Override
    public void onComplete(int code, String msg, String videoPath, String coverPath, long duration)
    {
        if (code == 0 && mGoEditer)
        {
            Intent intent = new Intent(this, TCVideoPreprocessActivity.class);
            intent.putExtra("key_video_editer_import", true);
            intent.putExtra("key_video_editer_path", videoPath);
            startActivity(intent);
            finish();
            return;
        }
        TCVideoEditUtil.finishWithResult(this, code, msg, videoPath, coverPath, duration);
    }
}
