/*
 * Takes each callback intent, whether it starts this activity or reaches an instance already
 * running, and passes it to the WeChat SDK's handleIntent, which calls onReq or onResp on this
 * handler. A login response passes its error code and authorization code to WXSdk.onLoginCodeCB.
 * Every response, login or not, then closes the activity.
 */
package com.gardavio.qizhe.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardavio.qizhe.WXSdk;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat answers this activity; a login's result goes on to the script layer.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXSdk.getInstance().getWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without this, an intent delivered to an instance that is already running would never
        // reach the SDK.
        super.onNewIntent(intent);
        WXSdk.getInstance().getWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WXSdk.onLoginCodeCB(resp.errCode, ((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
