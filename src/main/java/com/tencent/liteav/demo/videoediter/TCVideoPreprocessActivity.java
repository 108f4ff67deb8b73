/*
 * Shows which path is being processed, passes that path to the SDK's edit, and ends through the
 * shared result broadcast when the SDK calls back.
 */
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;
import com.tencent.rtmp.TXVideoWork;

/**
 * 视频预处理：把 key_video_editer_path 的视频交给 SDK 编辑，结果广播给 LiteavPlug。
 */
public class TCVideoPreprocessActivity extends Activity implements TXVideoWork.Listener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The path comes from the edit chooser or from the recorder. If the extra is missing it is
        // null, and the label then reads "null".
        String path = getIntent().getStringExtra("key_video_editer_path");
        TextView text = new TextView(this);
        text.setText("正在处理视频: " + path);
        setContentView(text);
        TXVideoWork.edit(path, this);
    }

    @Override
    public void onComplete(int code, String msg, String videoPath, String coverPath, long duration)
    {
        TCVideoEditUtil.finishWithResult(this, code, msg, videoPath, coverPath, duration);
    }
}
