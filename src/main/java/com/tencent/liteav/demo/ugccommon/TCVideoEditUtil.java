/*
 * Helpers shared by the video screens: a dialog with one OK button, the common way the record,
 * edit and join screens end (broadcast the result, then close), and turning a picked Uri into the
 * string passed to the SDK.
 */
package com.tencent.liteav.demo.ugccommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class TCVideoEditUtil
{
    public static void showErrorDialog(Context context, String msg)
    {
        // The positive button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /** 广播结果给 LiteavPlug（code 是字符串，duration 是毫秒），关闭页面 */
    public static void finishWithResult(Activity activity, int code, String msg, String videoPath, String imagePath, long duration)
    {
        // Only a failure code, such as -5, is also shown as a long toast; success stays silent.
        if (code != 0) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
        // setPackage keeps the broadcast inside this app. Code is sent as a string, so -5 arrives
        // as "-5", while duration stays a long extra.
        activity.sendBroadcast(new Intent("android.intent.action.Video_Record").setPackage(activity.getPackageName())
                .putExtra("code", "" + code).putExtra("videoPath", videoPath).putExtra("imagePath", imagePath).putExtra("duration", duration));
        activity.finish();
    }

    /** 选中文件的路径：file: Uri 取路径，其他 Uri 原样交给 SDK */
    public static String getPath(Uri uri)
    {
        return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }
}
