/*
 * Starts the program through its manifest launcher entry and checks that the launched activity is
 * the one handed on as context in three places: AppActivity.a(), the Cocos activity's static
 * context and the SDK wrapper. The launch helper is reused by the other test classes, which need
 * the same started state.
 */
package com.gardavio.qizhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** Launches the manifest's MAIN/LAUNCHER activity, as Android starts the program. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolving MAIN/LAUNCHER in this package makes the test follow the manifest instead of
        // naming AppActivity directly.
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        // setup() runs create, start and resume, so onCreate has already set the static hand-offs
        // by the time get() returns.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                main).setup().get();
    }

    @Test
    public void startsAppActivityAndHandsItOn() throws Exception {
        Activity activity = launch();
        assertEquals("com.gardavio.qizhe", activity.getPackageName());
        assertSame(activity, AppActivity.a());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, SDKWrapper.getInstance().getContext());
    }
}
