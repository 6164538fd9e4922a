/*
 * Exercises the WeChat bridge under Robolectric. setUp installs a package that looks like WeChat
 * to the SDK and launches the app. Each test then calls a WXSdk entry point and either decodes the
 * request the SDK started toward WeChat with sent(), or feeds a response back through answer().
 * The shadow replaces the login hook, so a login result is recorded instead of reaching the script
 * layer.
 */
package com.gardavio.qizhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.gardavio.qizhe.utils.PlatformUtil;
import com.gardavio.qizhe.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.gardavio.qizhe", shadows = WXSdkTest.ShadowWXSdk.class)
public class WXSdkTest {

    /** Stands in for the script layer, which receives the native login hook. */
    @Implements(WXSdk.class)
    public static class ShadowWXSdk {
        /**
         * Holds each login as result:code in arrival order. It is static, so setUp clears it
         * between tests.
         */
        static final List<String> logins = new ArrayList<>();

        @Implementation
        protected static void onLoginCodeCB(int result, String code) {
            logins.add(result + ":" + code);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Drops any instance left by an earlier test, so each test starts without one.
        WXSdk.mInstance = null;
        ShadowWXSdk.logins.clear();
        app = RuntimeEnvironment.getApplication();
        // WeChat, as the SDK checks it: its signature and the SDK version it supports.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Reading the signature from the SDK's private constant means the fake WeChat carries
        // exactly the value the SDK compares against, without writing it out here.
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // Starting the app sets the static contexts that AppActivityTest checks, before any WXSdk
        // call is made.
        AppActivityTest.launch();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // stop(0) closes the server at once. Only the web-page test creates one.
            server.stop(0);
        }
    }

    /** The next request the SDK sent to WeChat, or null. */
    private Bundle sent() {
        Intent intent;
        // Drains started activities in order and skips any not aimed at the WeChat package. It
        // returns the first match's extras, which the request classes' Bundle constructors turn
        // back into requests.
        while ((intent = shadowOf((android.app.Application) app).getNextStartedActivity()) != null) {
            if ("com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                return intent.getExtras();
            }
        }
        return null;
    }

    private String image() throws Exception {
        File file = folder.newFile("thumb.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // The source image is a PNG, so the JPEG assertions below show that the thumbnail is
            // re-encoded on its way to WeChat.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static boolean isJpeg(byte[] data) {
        // Checks only the two leading marker bytes, FF D8, that start every JPEG. A null or short
        // array yields false.
        return data != null && data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    /** Hands a response to WXEntryActivity as WeChat sends it. */
    private void answer(BaseResp resp) {
        // Serialises the response as WeChat does and sends it through the SDK's own message
        // channel. It then takes the intent that results and runs WXEntryActivity on it, so onResp
        // is reached by the same path as in the app.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // Only getPackageName is overridden, so the message appears to come from WeChat while
        // every other call goes to the test application.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent intent = shadowOf((android.app.Application) app).getNextStartedActivity();
        // setup() runs onCreate, which passes the intent to the SDK and so to onResp.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void loginRequestAsksWeChatForUserInfo() {
        WXSdk.getLoginCode();
        // WXSdk.getLoginCode is expected to send an authorization request with this scope and
        // state.
        SendAuth.Req req = new SendAuth.Req(sent());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("state", req.state);
    }

    @Test
    public void loginResultGoesToTheHookAndShareResultDoesNot() {
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = 0;
        login.code = "auth-code";
        answer(login);
        // A successful login reaches the hook as 0:auth-code. A share response sent afterwards
        // must add nothing, because WXEntryActivity forwards only SendAuth responses.
        assertEquals(List.of("0:auth-code"), ShadowWXSdk.logins);

        answer(new SendMessageToWX.Resp());
        assertEquals(1, ShadowWXSdk.logins.size());
    }

    @Test
    public void webPageSharesCarryAJpegThumbnail() throws Exception {
        File png = new File(image());
        // Port 0 lets the system choose a free port, and the URL below is built from the port it
        // took.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            byte[] body = java.nio.file.Files.readAllBytes(png.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png";

        WXSdk.shareToWxFreinds("https://example.com/game", "Title", imageUrl, "Desc");
        SendMessageToWX.Req friends = new SendMessageToWX.Req(sent());
        // The friends share is expected in scene 0, the chat session, and the timeline share in
        // scene 1. The transaction is expected to be "webpage" followed by digits.
        assertEquals(0, friends.scene);
        assertTrue(friends.transaction.matches("webpage\\d+"));
        assertEquals("https://example.com/game", ((WXWebpageObject) friends.message.mediaObject).webpageUrl);
        assertEquals("Title", friends.message.title);
        assertEquals("Desc", friends.message.description);
        assertTrue(isJpeg(friends.message.thumbData));

        // The same PNG is served over HTTP for the friends share above and given here as a local
        // path, so both image sources are expected to end up as JPEG thumbnails.
        WXSdk.shareToWxTimeLine("https://example.com/game", "Title", png.getPath(), "Desc");
        SendMessageToWX.Req timeline = new SendMessageToWX.Req(sent());
        assertEquals(1, timeline.scene);
        assertTrue(isJpeg(timeline.message.thumbData));
    }

    @Test
    public void miniProgramCardUsesTheCompanyAccountAndEnvironment() throws Exception {
        String image = image();
        // Environment 2 is expected to give miniprogramType 2. Each company type, 0, 1 and 7, is
        // expected to map to its own account, sent with an @app suffix.
        PlatformUtil.setCurEnv(2);
        int[] types = {0, 1, 7};
        String[] accounts = {"YOUR_MINI_PROGRAM_ID_0", "YOUR_MINI_PROGRAM_ID_1", "YOUR_MINI_PROGRAM_ID_2"};
        for (int i = 0; i < types.length; i++) {
            PlatformUtil.setCompanyType(types[i]);
            // Given room=5 instead of a web address, the share is expected to become a mini
            // program card with path .html?room=5 and a title that joins title and description
            // with a colon.
            WXSdk.shareToWxFreinds("room=5", "Title", image, "Desc");
            SendMessageToWX.Req req = new SendMessageToWX.Req(sent());
            WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
            assertEquals(accounts[i] + "@app", card.userName);
            assertEquals(2, card.miniprogramType);
            assertEquals(".html?room=5", card.path);
            assertEquals("Title:Desc", req.message.title);
            assertTrue(req.transaction.startsWith("miniProgram"));
        }
    }

    @Test
    public void missingLocalImageSendsNothing() {
        // A local image path that does not exist must stop the share before any intent is started.
        WXSdk.shareToWxFreinds("https://example.com/game", "Title", "/no/such/image.png", "Desc");
        assertNull(sent());
    }
}
