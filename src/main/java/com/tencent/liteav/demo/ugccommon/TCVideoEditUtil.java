package com.tencent.liteav.demo.ugccommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

public class TCVideoEditUtil
{
    public static void showErrorDialog(Context context, String msg)
    {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /**
     * 发送结果广播 "android.intent.action.Video_Record"（LiteavPlug 转给 JS）并关闭页面；
     * code 是字符串，duration 是毫秒。
     */
    public static void finishWithResult(Activity activity, int code, String msg, String videoPath, String imagePath, long duration)
    {
        if (code != 0) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent("android.intent.action.Video_Record");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("code", String.valueOf(code));
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("duration", duration);
        activity.sendBroadcast(intent);
        activity.finish();
    }

    /** 选中文件的路径：file: Uri 直接取路径，媒体库的 content: Uri 查它的文件 */
    public static String getPath(Context context, Uri uri)
    {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null))
        {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.toString();
    }
}
