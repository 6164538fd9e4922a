/*
 * Wraps the WX open SDK in a singleton whose IWXAPI is created and registered on the first
 * getInstance call, and the login and share methods reach it through that call. getLoginCode sends
 * an authorization request. The two share wrappers fix the chat or timeline scene and delegate to
 * shareToWX. shareToWX loads a thumbnail from a remote or local path and JPEG-compresses it, then
 * builds a web page message or a mini-program message depending on shareUrl, reading
 * PlatformUtil.curEnv and companyType for the mini-program case. onLoginCodeCB is implemented in
 * native code.
 */
package com.gardavio.qizhe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gardavio.qizhe.utils.PlatformUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXSdk {

    private IWXAPI api;

    /**
     * Holds the single instance and is null until getInstance first runs; that call also runs
     * initSDK, so callers going through getInstance get a registered api.
     */
    static WXSdk mInstance;

    public static WXSdk getInstance(){

        if (null == mInstance){
            mInstance = new WXSdk();
            mInstance.initSDK();
        }

        return mInstance;
    }

    /**
     * Appends the current time in milliseconds to the type, e.g. "webpage" at 1000 ms gives
     * "webpage1000"; a null type yields just "1000".
     */
    static  String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public IWXAPI getWXAPI() {
        return api;
    }

    public void initSDK() {
        api = WXAPIFactory.createWXAPI(AppActivity.a(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }


    /**
     * Sends a userinfo-scope authorization request with a fixed state value and returns at once;
     * this method does not receive the reply.
     */
    public static void getLoginCode() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "state";
        getInstance().getWXAPI().sendReq(req);
    }

    /**
     * WXSceneSession sends to a chat, and shareToWxTimeLine passes WXSceneTimeline for the
     * timeline.
     */
    public static void shareToWxFreinds(String shareUrl, String shareTitle, String shareImgUrl, String shareDescription)
    {
        shareToWX(shareUrl, SendMessageToWX.Req.WXSceneSession, shareTitle, shareImgUrl, shareDescription);
    }

    public static void shareToWxTimeLine(String shareUrl, String shareTitle, String shareImgUrl, String shareDescription)
    {
        shareToWX(shareUrl, SendMessageToWX.Req.WXSceneTimeline, shareTitle, shareImgUrl, shareDescription);
    }

    public static void shareToWX(String shareUrl, int scene, String shareTitle, String imgUrl, String shareDescription)
    {
        Log.i("WXSDK", "获取参数:" + shareUrl + "," + scene + "," + shareTitle + ","+imgUrl);
        Bitmap bitmap = null;
        // imgUrl and shareUrl must be non-null because indexOf is called on them. Any string
        // containing http anywhere counts as remote, so a local path such as /sdcard/http.png
        // takes the network branch.
        if(imgUrl.indexOf("http") != -1)
        {
            Log.i("WXSDK", "获取远程图片");
            try  {
                URL url = new URL(imgUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                try {
                    conn.connect();
                    try (InputStream inputStream = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                // A failed download leaves bitmap null, so the share still goes out, just without
                // a thumbnail.
                Log.w("WXSDK", "获取远程图片出错");
            }
        }
        else
        {
            File fileImg = new File(imgUrl);
            // A missing local file ends the method without sending anything, unlike a failed
            // download.
            if(!fileImg.exists())
                return;
            bitmap = BitmapFactory.decodeFile(imgUrl);
        }


        byte[] thumbByte = null;
        if (bitmap != null) {
            Log.i("WXSDK", "图片长度" + bitmap.getByteCount());
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 80 JPEG output becomes thumbData, which is usually far smaller than the
                // decoded bitmap's byte count logged above.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                thumbByte = baos.toByteArray();
                Log.i("WXSDK", "压缩图片长度" + thumbByte.length);
                baos.close();
            }catch(Exception e)
            {
                System.out.println(e.toString());
            }
        }

        WXMediaMessage msg = null;
        SendMessageToWX.Req req = null;
        String transaction = null;

        // The same http substring test picks the message kind: a URL is shared as a web page, and
        // anything else is used as a mini-program query string.
        if(shareUrl.indexOf("http") != -1)
        {
            //网页
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;

            msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDescription;
            if (thumbByte != null) {
                msg.thumbData = thumbByte;
            }
            req = new SendMessageToWX.Req();
            transaction = "webpage";
        }
        else
        {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = "https://home.example";

            // curEnv is passed through unchanged as the mini-program type, so PlatformUtil must be
            // set before sharing.
            miniProgram.miniprogramType = PlatformUtil.curEnv;

            // companyType 0 and 1 each choose their own account; any other value, including
            // negative ones, falls through to the third.
            if(PlatformUtil.companyType == 0)
            {
                miniProgram.userName = "YOUR_MINI_PROGRAM_ID_0";
            }
            else if(PlatformUtil.companyType == 1)
            {
                miniProgram.userName = "YOUR_MINI_PROGRAM_ID_1";
            }
            else
            {
                miniProgram.userName = "YOUR_MINI_PROGRAM_ID_2";
            }
            // For example, shareUrl "room=5" becomes the path "?room=5".
            miniProgram.path = "?" + shareUrl;

            msg = new WXMediaMessage();
            if (thumbByte != null) {
                msg.thumbData = thumbByte;
            }
            msg.mediaObject = miniProgram;
            // No description is set on the mini-program message, so both texts are joined, e.g.
            // "Game" and "Join" give "Game:Join".
            msg.title = shareTitle + ":" + shareDescription;
            req = new SendMessageToWX.Req();
            transaction = "miniProgram";
        }

        // The kind chosen above becomes the transaction prefix, e.g. "miniProgram1000".
        req.transaction = buildTransaction(transaction);
        req.message = msg;
        req.scene = scene;
        WXSdk.getInstance().getWXAPI().sendReq(req);
    }

    //登录请求反馈
    public static native void onLoginCodeCB(int result, String code);
}
