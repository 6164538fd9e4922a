package com.gardavio.qizhe;

import android.os.Bundle;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity; a() hands it to the code that needs a Context.
 */
public class AppActivity extends Cocos2dxActivity {

    private static AppActivity app;

    public static AppActivity a() {
        return app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before SDK init, so anything init reaches can already use a(); it is null before the
        // first onCreate.
        app = this;
        SDKWrapper.getInstance().init(this);
    }
}
