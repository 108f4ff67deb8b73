/*
 * Exposes short-video features to Weex JavaScript: setting the licence, opening the record, edit
 * and join screens, and uploading a finished video. Init must run first because it sets the app id
 * and licence, registers VideoReceiver for the "android.intent.action.Video_Record" broadcast, and
 * creates the main-looper Handler that upload events are posted through. Each launching method
 * stores its callback in the shared _jsCallback field, and the receiver later answers that field,
 * so only the most recent call's callback gets the recording result. Uploads run on their own
 * thread and report progress, success and failure repeatedly through invokeAndKeepAlive. destroy
 * unregisters the receiver if Init registered it.
 */
package com.tencent.liteav.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;
import com.tencent.liteav.demo.ugccommon.TCVideoJoinChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoEditChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.liteav.demo.videoupload.impl.TVCClient;
import com.tencent.liteav.demo.videoupload.impl.TVCUploadInfo;
import com.tencent.liteav.demo.videoupload.impl.TVCUploadListener;
import com.tencent.rtmp.TXLiveBase;

import java.io.File;

public class LiteavPlug extends WXSDKEngine.DestroyableModule
{
    /**
     * Starts at -1; recorderVideo only overwrites it for LOW, MEDIUM or HIGH, so any other quality
     * string sends -1 on the first call or the previous call's value afterwards.
     */
    private int                      mRecommendQuality   = -1;
    private int                      mBitRate            = 2400;          // 编码码率
    private int                      mFps                = 20;            // 编码帧率
    private int                      mGop                = 3;             // 编码关键帧间隔
    /**
     * Only assigned when recorderVideo receives a customize object: 0 for "360p", 2 for "720p", 1
     * for anything else.
     */
    private int                      mRecordResolution;
    /**
     * Set by recorderVideo from the ratio string: 2 for "1/1", 1 for "4/3", 0 for everything else,
     * including the "16/9" default.
     */
    private int                      mAspectRatio;
    /**
     * Shared by every launching method, VideoReceiver and the upload listener; each new call
     * overwrites it, so results go to whichever callback was stored last.
     */
    private JSCallback               _jsCallback;
    /**
     * Keeps repeated Init calls from registering a second receiver and tells destroy whether there
     * is one to unregister.
     */
    private boolean                  isreceiver          = false;
    /**
     * Non-null after uploadVideo and reset to null by cancleUpload; cancleUpload uses null to
     * report that there is nothing to cancel.
     */
    private TVCClient                mTVCClient          = null;
    private int                      cbEdit;
    private int                      cbTouchFocus;
    private VideoReceiver            receiver;
    /**
     * Created only in Init; if Init never ran, every upload listener event is dropped by its null
     * check.
     */
    private Handler                  mHandler;

    /*************** 初始化sdk ***********************/
    @JSMethod(uiThread = true)
    public void Init(JSONObject options, JSCallback jsCallback)
    {

        String setLicenceURL   = options.getString("setLicenceURL");
        String appid           = options.getString("appid");
        String key             = options.getString("key");

        JSONObject ret = new JSONObject();
        // The licence URL is checked before the manifest values are read, so a missing URL always
        // reports code 1 even when key and appid are also absent.
        if (TextUtils.isEmpty(setLicenceURL))
        {
            ret.put("code", "1");
            ret.put("msg", " setLicenceURL 参数必填");
            jsCallback.invoke(ret);
            return;
        }
        // Element 0 is the manifest key and element 1 the manifest appid; either can be null.
        String[] app  = this.getliteMeta();
        String key0   = app[0];
        String appid0 = app[1];

        // Fails only when both sources are empty; for example an empty "key" option with
        // "liteAV:key" in the manifest passes.
        if (TextUtils.isEmpty(key0) && TextUtils.isEmpty(key))
        {
            ret.put("code", "2");
            ret.put("msg", "腾讯短视频 Key 参数必填[插件配置文件]");
            jsCallback.invoke(ret);
            return;
        }
        if (TextUtils.isEmpty(appid0) && TextUtils.isEmpty(appid))
        {
            ret.put("code", "3");
            ret.put("msg", "腾讯短视频 Appid 参数必填[插件配置文件]");
            jsCallback.invoke(ret);
            return;
        }

        // A non-empty JS option wins over the manifest value, and the manifest value is used only
        // as the fallback.
        String key1=TextUtils.isEmpty(key)?key0:key;
        String appid1=TextUtils.isEmpty(appid)?appid0:appid;

        TXLiveBase.setAppID(appid1);
        TXLiveBase.getInstance().setLicence(mWXSDKInstance.getContext(), setLicenceURL, key1);

        // Later Init calls skip registration but still set the app id and licence again and
        // replace mHandler.
        if (!isreceiver)
        {
            isreceiver = true;
            receiver = new VideoReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.Video_Record");
            // Android 13 and later accept an export flag here; RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps away from the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mWXSDKInstance.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mWXSDKInstance.getContext().registerReceiver(receiver, filter);
            }
        }
        // Tied to the main looper so upload events, which arrive on the upload thread, are
        // delivered to JavaScript on the main thread.
        mHandler = new Handler(mWXSDKInstance.getContext().getMainLooper());
        ret.put("code", "0");
        ret.put("msg", "初始加载成功");
        jsCallback.invoke(ret);
    }

    /*************** 录制短视频 ***********************/
    @JSMethod(uiThread = true)
    public void recorderVideo(JSONObject options, JSCallback jsCallback)
    {
        // Stored so VideoReceiver can answer once the record screen broadcasts its result; this
        // method itself never invokes the callback.
        _jsCallback = jsCallback;
        String   ratio       = options.getString("ratio");//比例 "16/9" ,"1/1" ,"4/3"..
        String   quality     = options.getString("quality");//质量 "LOW" ,"MEDIUM" ,"HIGH"
        Boolean  isEdit      = options.getBoolean("isedit");//录完视频后是否需要进入编辑器编辑
        Integer  min         = options.getInteger("min");// 录制视频最小时长（秒）
        Integer  max         = options.getInteger("max");// 录制视频最大时长（秒）
        String   camera      = options.getString("camera");// 摄像头位置，默认 "first"
        JSONObject customize = options.getJSONObject("customize");// 自定义参数
        JSONObject buttons   = options.getJSONObject("buttons");// 自定义按钮

        if(TextUtils.isEmpty(camera)){//用户没有设置摄像头
            camera="first";
        }
        // Without a buttons option all three entries are sent as 0 in the JSON string added to the
        // intent below.
        if(buttons==null){
            buttons=new JSONObject();
            buttons.put("scale",0);
            buttons.put("beauty",0);
            buttons.put("music",0);

        }

        String _quality = "MEDIUM";
        String _ratio = "16/9";
        Boolean _touchFocus = false;
        // Stays null when "isedit" is absent, and that null is what goes into the go-editer extra.
        Boolean _isedit=null;
        int _min = 5;
        int _max = 20;

        if (TextUtils.isEmpty(ratio)) { ratio = _ratio; }
        // Upper-casing lets "high" match "HIGH"; an empty quality keeps the MEDIUM default.
        if (!TextUtils.isEmpty(quality)) { _quality = quality.toUpperCase(); }
        if (isEdit!=null) { _isedit = isEdit; }
        if (min!= null) { _min = min; }
        if (max != null) { _max = max; }

        // For example "4/3" gives 1, while "3/4" or "16/9" both fall through to 0.
        if(ratio.equals("1/1"))//正方形
        {
            mAspectRatio=2;
        }
        else if(ratio.equals("4/3"))//4:3
        {
            mAspectRatio=1;
        }
        else
            mAspectRatio=0;

        if(_quality.equals("LOW")) {
            mRecommendQuality=0;
        }
        else if(_quality.equals("MEDIUM")) {
            mRecommendQuality=1;
        }
        else if(_quality.equals("HIGH")) {
            mRecommendQuality=2;
        }

        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoRecordActivity.class);
        // Seconds are converted to milliseconds, so the defaults 5 and 20 become 5000 and 20000.
        intent.putExtra("record_config_min_duration", _min*1000);
        intent.putExtra("record_config_max_duration", _max*1000);
        intent.putExtra("record_config_aspect_ratio", mAspectRatio);
        intent.putExtra("isCamera", camera);
        intent.putExtra("record_config_recommend_quality", mRecommendQuality);

        Log.i("recorderVideo","_customize=00");

        if(customize!=null)
        {
            // A missing or unlisted value such as "1080p" takes the final branch and sends 1.
            String resolution= customize.getString("resolution");
            if("360p".equals(resolution)) {
                mRecordResolution=0;
            }
            else if("720p".equals(resolution)) {
                mRecordResolution=2;   //mRecordResolution只能设置0:360， 1:480， 2:720
            }
            else  { //480p
                mRecordResolution=1;
            }
            // The field defaults (2400, 20, 3) are never sent; missing keys put null extras.
            Integer bitRate=customize.getInteger("bite");
            Integer fps=customize.getInteger("fps");

            Integer gop=customize.getInteger("gop");

            intent.putExtra("record_config_resolution", mRecordResolution);    //推流分辨率
            intent.putExtra("record_config_bite_rate", bitRate);              //码率
            intent.putExtra("record_config_fps", fps);                     //帧率
            intent.putExtra("record_config_gop", gop);
        }


        // Always sent, either as the caller's object or the all-zero default built above.
        intent.putExtra("buttons",buttons.toJSONString());



        // _touchFocus is never changed, so this extra is always false.
        intent.putExtra("record_config_touch_focus", _touchFocus);

        intent.putExtra("record_config_go_editer", _isedit);

        // The recording result does not come back from this call; it arrives later as a broadcast
        // handled by VideoReceiver.
        mWXSDKInstance.getContext().startActivity(intent);
    }
    /*************** 编辑视频 ***********************/
    @JSMethod(uiThread = true)
    public void editVideo(JSONObject options, JSCallback jsCallback){
        _jsCallback=jsCallback;
        // The path is read from the "paht" key as spelled here, so a caller sending "path" falls
        // into the chooser branch.
        String videourl= options.getString("paht");
       

        // With a path the preprocess screen imports that file directly; without one the user picks
        // a video in the chooser screen.
        if(!TextUtils.isEmpty(videourl)){
            videourl=videourl.replace("file://","");
            Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoPreprocessActivity.class);
            File file = new File(videourl);
            // A missing file shows a dialog and returns without invoking the JS callback.
            if (!file.exists()) {
                TCVideoEditUtil.showErrorDialog(mWXSDKInstance.getContext(), "视频文件不存在");
                return;
            }
            intent.putExtra("key_video_editer_import", true);
            intent.putExtra("key_video_editer_path", videourl);
            mWXSDKInstance.getContext().startActivity(intent);
        }
        else{
            Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoEditChooseActivity.class);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    /*************** 拼接视频 ***********************/
    @JSMethod(uiThread = true)
    public void stitchingVideo(JSONObject options, JSCallback jsCallback)
    {
        _jsCallback=jsCallback;
        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoJoinChooseActivity.class);
        // Opens the same chooser as imageVideo; only CHOOSE_TYPE differs, 1 here and 3 there.
        intent.putExtra("CHOOSE_TYPE", 1);
        mWXSDKInstance.getContext().startActivity(intent);
    }
    /*************** 视频（图片）拼接成视频 ***********************/
    @JSMethod(uiThread = true)
    public void imageVideo(JSONObject options, JSCallback jsCallback)
    {
        _jsCallback=jsCallback;
        Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoJoinChooseActivity.class);
        intent.putExtra("CHOOSE_TYPE", 3);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /*************** 上传视频 ***********************/
    @JSMethod(uiThread = true)
    public void uploadVideo(JSONObject options, JSCallback jsCallback)
    {
        // Validation errors below answer the jsCallback argument with invoke, while later upload
        // events answer the shared field with invokeAndKeepAlive.
        _jsCallback=jsCallback;
        String videoPath = options.getString("videoPath");
        String imagePath = options.getString("coverPath");
        String fileName  = options.getString("fileName");
        String signature = options.getString("signature");

        JSONObject ret=new JSONObject();
        // Checked in order and stopping at the first empty value, giving codes 1 to 4.
        if(TextUtils.isEmpty(videoPath)){
            ret.put("code", "1");
            ret.put("msg", "视频地址 videoPath 不能为空");
            jsCallback.invoke(ret);
            return;
        }
        if(TextUtils.isEmpty(imagePath)){
            ret.put("code", "2");
            ret.put("msg", "视频封面图 imagePath 不能为空");
            jsCallback.invoke(ret);
            return;
        }
        if(TextUtils.isEmpty(fileName)){
            ret.put("code", "3");
            ret.put("msg", "视频名称 fileName 不能为空");
            jsCallback.invoke(ret);
            return;
        }
        if(TextUtils.isEmpty(signature)){
            ret.put("code", "4");
            ret.put("msg", "视频签名 signature 不能为空");
            jsCallback.invoke(ret);
            return;
        }

        // File types are the text after the last dot, so "clip.mp4" gives "mp4" and "cover.jpg"
        // gives "jpg".
        final TVCUploadInfo info = new TVCUploadInfo(getFileType(videoPath),videoPath, getFileType(imagePath), imagePath, fileName);
        // Each call builds a new client and replaces mTVCClient, so cancleUpload acts only on the
        // most recent upload.
        mTVCClient = new TVCClient(mWXSDKInstance.getContext(), "user-vide-file", signature, true,true, 10);
        // cancleUpload and later uploads change the field, so the thread keeps its own reference.
        final TVCClient client = mTVCClient;
        // The upload runs on a new thread because this method is called on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                client.uploadVideo(info, new TVCUploadListener() {
                    @Override
                    public void onSucess(final String fileId, final String playUrl, final String coverUrl) {
                        // The listener is called off the main thread; posting to mHandler moves
                        // the JS callback onto the main looper.
                        if(mHandler!=null)
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run() {
                                    Log.i("signature",fileId+"=/=/=="+playUrl+"=="+coverUrl);
                                    JSONObject ret= new JSONObject();
                                    // Upload events use their own codes: 5 progress, 6 failure, 7
                                    // success, and 0 for errCode 1017, apart from the validation
                                    // codes 1 to 4.
                                    ret.put("code", "7");
                                    ret.put("msg", "视频上传成功");
                                    ret.put("fileId",fileId);
                                    ret.put("playUrl",playUrl);
                                    ret.put("coverUrl",coverUrl);
                                    // Keep-alive lets the same callback receive every progress
                                    // event and then the final result.
                                    _jsCallback.invokeAndKeepAlive(ret);
                                }
                            });
                        }
                    }
                    @Override
                    public void onFailed(final int errCode, final String errMsg) {
                        if(mHandler!=null)
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run() {
                                    Log.i("signature",errCode+"=/==/="+errMsg);
                                    JSONObject ret= new JSONObject();
                                    // errCode 1017 is answered with code "0" and the same message
                                    // cancleUpload sends; every other error passes errCode and
                                    // errMsg through.
                                    if(errCode==1017){
                                        ret.put("code", "0");
                                        ret.put("msg", "已取消上传");
                                    }
                                    else{

                                        ret.put("code", "6");
                                        ret.put("msg", "视频上传出错");
                                        ret.put("errCode",errCode);
                                        ret.put("errMsg",errMsg);
                                    }
                                    _jsCallback.invokeAndKeepAlive(ret);
                                }
                            });
                        }
                    }
                    @Override
                    public void onProgress(final long currentSize, final long totalSize) {
                        if(mHandler!=null)
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run() {
                                    Log.i("signature",currentSize+"=//="+totalSize);
                                    JSONObject ret= new JSONObject();
                                    ret.put("code", "5");
                                    ret.put("msg", "视频上传中");
                                    // Both sizes are sent raw, so the caller computes the fraction
                                    // itself, for example 512 of 2048 gives 25 percent.
                                    ret.put("currentSize",currentSize);
                                    ret.put("totalSize",totalSize);
                                    _jsCallback.invokeAndKeepAlive(ret);
                                }
                            });
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /***************取消上传 ***********************/
    @JSMethod(uiThread = true)
    public void cancleUpload(JSONObject options, JSCallback jsCallback)
    {
        JSONObject ret=new JSONObject();
        if(mTVCClient!=null)
        {
            mTVCClient.cancleUpload();
            // Clearing the field makes a second cancel in a row answer code 1.
            mTVCClient=null;
            ret.put("code", "0");
            ret.put("msg", "已取消上传");
            jsCallback.invokeAndKeepAlive(ret);
        }
        else
        {
            ret.put("code", "1");
            ret.put("msg", "没有上传的数据");
            jsCallback.invokeAndKeepAlive(ret);
        }
    }

    /**
     * Receives the record screen's broadcast and answers _jsCallback only when the "code" extra is
     * the string "0", sending an integer code 0 with both paths and the duration in seconds; other
     * codes are only logged.
     */
    public class VideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String videoPath = intent.getStringExtra("videoPath");
            String imagePath = intent.getStringExtra("imagePath");
            // Duration arrives in milliseconds and defaults to 0 when the extra is missing.
            long duration=intent.getLongExtra("duration",0);
            String code=intent.getStringExtra("code");

            JSONObject ret=new JSONObject();

            if("0".equals(code))
            {
                ret.put("code", 0);
                ret.put("videoPath", videoPath);
                ret.put("imagePath", imagePath);
                // Integer division truncates, so 12800 ms is reported as 12.
                int time=(int) (duration/1000);
                ret.put("duration", time);
                // Plain invoke, not keep-alive, so each stored callback receives a single
                // recording result.
                _jsCallback.invoke(ret);
            }

            Log.i("MyReceiver", "接受到了"+duration);
        }
    }
    /**
     * Returns the text after the last dot, for example "clip.v2.mp4" gives "mp4", and "" for a
     * null, empty or dotless path.
     */
    private String getFileType(String path)
    {
        String      filetype = "";
        if ((path == null) || (path.length() == 0)) {
            return filetype;
        }
        int i = path.lastIndexOf(".");
        if (i != -1) {
            filetype = path.substring(i + 1);
        }
        return filetype;
    }
    /**
     * Returns a two-element array of key then appid, with both entries null when the package info
     * or its meta-data is missing.
     */
    private String[] getliteMeta()
    {
        String[]        key_appid  = new String[2];//获取插件配置文件中set的key和appid
        try
        {
           ApplicationInfo appInfo = mWXSDKInstance.getContext().getPackageManager().
                    getApplicationInfo(mWXSDKInstance.getContext().getPackageName(), PackageManager.GET_META_DATA);

            if(null!=appInfo&&null!=appInfo.metaData)
            {
                key_appid[0]=appInfo.metaData.getString("liteAV:key");
                // Read with get and toString because a numeric manifest value is stored as a
                // number, and getString would return null for it.
                Object appidValue=appInfo.metaData.get("liteAV:appid");
                key_appid[1]=appidValue!=null?appidValue.toString():null;
                return key_appid;

            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The error is only printed, and the caller receives the array with both entries null.
            e.printStackTrace();
        }
        return key_appid;
    }
    @Override
    public void destroy() {
        // 只注销已注册的接收器
        if (isreceiver) {
            // Resetting the flag means a later Init registers a receiver again.
            isreceiver=false;
            mWXSDKInstance.getContext().unregisterReceiver(receiver);
        }
    }
 }
