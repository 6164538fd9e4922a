/*
 * Reports device identity, decides whether the screen has a notch or cutout, and uses that to
 * switch orientation. hasNotchScreen asks several vendor-specific probes, most through reflection
 * so that a missing class just yields false, plus the API 28 DisplayCutout check, and stops at the
 * first one that answers true. setOrientation posts a Runnable to the UI thread that sets portrait
 * or landscape and adds or clears the force-not-fullscreen flag. Both rely on the current Cocos2dx
 * context being an Activity.
 */
package com.gardavio.qizhe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.gardavio.qizhe.AppActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;

public class DeviceUtil {
    /**
     * These are feature ids for isFeatureSupport; hasNotchAtVivo queries VIVO_NOTCH.
     */
    public static final int VIVO_FILLET = 0x00000008;
    public static final int VIVO_NOTCH = 0x00000020;

    /**
     * Type 1, 2 or 3 returns the brand, model or release alone; any other value, e.g. 0, returns
     * all three joined as "brand,model,release".
     */
    public static String getDeviceInfo(int type)
    {
        String brand = Build.BRAND; //手机品牌
        String model = Build.MODEL;// 手机型号
        String versionRelease = Build.VERSION.RELEASE;
        if(type == 1)
            return brand;
        else if(type == 2)
            return model;
        else if(type == 3)
            return versionRelease;

        return brand + "," + model + "," + versionRelease;
    }

    /**
     * Reads an integer system property through the hidden SystemProperties class, but only when
     * isXiaomi() is true. Elsewhere, or if reflection fails, it returns 0. hasNotchScreen treats 1
     * as a notch.
     */
    public static int getInt(String name, Activity activity){
        Log.i("device", "isXiaomi Notch");
        int type = 0;
        if (DeviceUtil.isXiaomi()){
            try {
                Class<?> classType = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method getInt = classType.getMethod("getInt", String.class, int.class);
                // The second argument is the default, so an unset property reads as 0.
                type = (Integer)getInt.invoke(classType, name, 0);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
            if(type == 1)
            {
                Log.i("device", "isXiaomi Notch true");
            }
        }
        return type;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean hasNotchAtHuawei(Context context) {
        Log.i("device", "isHuawei Notch");
        boolean ret = false;

        // Any failure, even a Throwable that is not an Exception, leaves ret false, so devices
        // without the vendor class report no notch.
        try{
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean)get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            System.out.println("hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            System.out.println("hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            System.out.println("hasNotchAtHuawei Exception");
        } catch (Throwable e) {
        }

        if(ret)
        {
            Log.i("device", "isHuawei Notch true");
        }

        return ret;
    }

    public static boolean hasNotchAtOPPO(Context context) {
        Log.i("device", "isOppo Notch");
        // This probe is a plain package-manager feature flag, so no reflection or exception
        // handling is needed here.
        boolean ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        if(ret)
        {
            Log.i("device", "isOppo Notch true");
        }

        return ret;
    }

    public static boolean hasNotchAtVivo(Context context) {
        Log.i("device", "isVivo Notch");
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The result stays false when the feature class or method is absent or the call
            // throws.
            ret = (Boolean)get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            System.out.println("hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            System.out.println("hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            System.out.println("hasNotchAtVivo Exception");
        } catch (Throwable e) {
        }
        if(ret)
        {
            Log.i("device", "isVivo Notch true");
        }

        return ret;
    }

    /**
     * Uses the platform cutout API: it returns true only on API 28 or later when the window
     * reports at least one cutout rectangle.
     */
    public static boolean isAndroidP(Activity activity) {
        Log.i("device", "isAndroidP Notch");
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets are null until the decor view is attached, so calling this before the
            // window is shown yields false.
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        Log.i("device", "isAndroidP Notch true");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasNotchScreen()
    {
        Activity cur_activity = (Activity)Cocos2dxActivity.getContext();
        // The || chain short-circuits, so once one probe returns true, the later probes and their
        // log lines are skipped.
        if ((DeviceUtil.getInt("ro.miui.notch", cur_activity) == 1) ||
                DeviceUtil.hasNotchAtHuawei(cur_activity) ||
                DeviceUtil.hasNotchAtOPPO(cur_activity) ||
                DeviceUtil.hasNotchAtVivo(cur_activity) ||
                DeviceUtil.isAndroidP(cur_activity))
        {

            Log.i("device", "NotchScreen");

            return true;
        }

        return false;
    }

    /**
     * Type 2 selects sensor portrait; any other value, e.g. 1, selects sensor landscape.
     */
    public static void setOrientation(int type)
    {
        if(type == 2)
        {
            Cocos2dxActivity activity_ = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            activity_.runOnUiThread(new Runnable() {
                private Activity activity = null;
                // init stores the activity and returns the same Runnable, so it can be built and
                // passed in one expression.
                public Runnable init(Activity act) {
                    activity = act;
                    return this;
                }

                @Override
                public void run() {
                    // The notch check runs here on the UI thread, so the cutout insets reflect the
                    // window at the moment the Runnable executes.
                    if (DeviceUtil.hasNotchScreen()) {
                        //保持程序在异形屏手机的正常显示样式
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                    ((AppActivity) SDKWrapper.getInstance().getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }.init(activity_));
        }
        else
        {
            Cocos2dxActivity activity_ = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            activity_.runOnUiThread(new Runnable() {
                private Activity activity = null;

                public Runnable init(Activity act) {
                    activity = act;
                    return this;
                }

                @Override
                public void run() {
                    // Landscape always clears the flag, undoing what portrait may have added.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    ((AppActivity) SDKWrapper.getInstance().getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }.init(activity_));
        }
    }
}
