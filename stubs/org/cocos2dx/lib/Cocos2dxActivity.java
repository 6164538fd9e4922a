/*
 * Stand-in for the Cocos engine's activity, which no registry serves: only the members this
 * project calls. The real one also hosts the engine's GL view; this one keeps itself as the
 * current context and nothing more.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
