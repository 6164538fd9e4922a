/*
 * Holds process-wide static settings; WXSdk.shareToWX reads curEnv and companyType when building
 * mini-program shares. Until they are set, the ints are 0 and wakeupStr is null.
 */
package com.gardavio.qizhe.utils;

public class PlatformUtil {

    //0.正式 1.预发布 2.开发者模式
    public static int curEnv;

    public static void setCurEnv(int cur){
        curEnv = cur;
    }

    //选择分享所用的小程序账号
    public static int companyType;

    public static void setCompanyType(int type){
        companyType = type;
    }

    //唤醒参数
    public static String wakeupStr;

    public static String getWakeupStr(){
        return wakeupStr;
    }

    public static void setWakeupStr(String params){
        PlatformUtil.wakeupStr = params;
    }
}
