/*
 * Opens the system picker for one video and, when one is chosen, starts the preprocess screen with
 * its path.
 */
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;

/**
 * 选择一个视频，再进入预处理页面编辑它。
 */
public class TCVideoEditChooseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancel or a result without a Uri skips the editor.
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            Intent intent = new Intent(this, TCVideoPreprocessActivity.class);
            intent.putExtra("key_video_editer_import", true);
            intent.putExtra("key_video_editer_path", TCVideoEditUtil.getPath(data.getData()));
            startActivity(intent);
        }
        // finish runs whether or not a video was picked, so the chooser never returns to view.
        finish();
    }
}
