/*
 * Lets the user pick several files in the system content picker and hands their paths to the SDK's
 * join. Control runs from onCreate to the picker, then onActivityResult, then TXVideoWork.join,
 * and finally onComplete, which broadcasts the result and closes the screen. mPictures is set once
 * in onCreate and chooses both the picker's MIME type and the join mode; any CHOOSE_TYPE other
 * than 3, including the default 1, means videos.
 */
package com.tencent.liteav.demo.ugccommon;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.rtmp.TXVideoWork;

import java.util.ArrayList;

/**
 * 选择多个视频拼接（CHOOSE_TYPE 1），或多张图片合成视频（CHOOSE_TYPE 3），结果广播给 LiteavPlug。
 */
public class TCVideoJoinChooseActivity extends Activity implements TXVideoWork.Listener
{
    private boolean mPictures;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mPictures = getIntent().getIntExtra("CHOOSE_TYPE", 1) == 3;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mPictures ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or empty pick closes the screen without broadcasting anything.
        if (resultCode != RESULT_OK || data == null)
        {
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        // Several selections arrive in ClipData, but a single pick may come only through getData,
        // so both sources are read.
        ClipData clip = data.getClipData();
        if (clip != null)
        {
            for (int i = 0; i < clip.getItemCount(); i++) {
                paths.add(TCVideoEditUtil.getPath(clip.getItemAt(i).getUri()));
            }
        }
        else if (data.getData() != null)
        {
            paths.add(TCVideoEditUtil.getPath(data.getData()));
        }
        // paths is empty if neither source held a Uri; join is still called with it.
        TXVideoWork.join(paths, mPictures, this);
    }

    @Override
    public void onComplete(int code, String msg, String videoPath, String coverPath, long duration)
    {
        TCVideoEditUtil.finishWithResult(this, code, msg, videoPath, coverPath, duration);
    }
}
