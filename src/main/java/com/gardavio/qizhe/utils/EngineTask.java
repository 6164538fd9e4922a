/*
 * Runnable run by AIManager's background threads. Mode 0 opens the engine and sends its setup
 * commands, 1 closes it, 2 forwards each stored command in array order, and any other mode does
 * nothing.
 */
package com.gardavio.qizhe.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.gardavio.qizhe.AppActivity;
import com.xqms.androidxqms.Utils;

class EngineTask implements Runnable {

    private int mode;
    /**
     * Only read in mode 2; modes 0 and 1 receive an empty array.
     */
    private String[] commands;

    /**
     * 0开始，1关闭，2输入命令行

     * @param mode int
     * @param commands String[]
     */
    public EngineTask (int mode, String[] commands) {
        this.mode = mode;
        this.commands = commands;
    }

    public void run() {
        if (this.mode == 0) {
            Utils.EngineOpen();

            int coreNum = Runtime.getRuntime().availableProcessors();
            // One core is left free, e.g. 8 processors give "mt 7"; a single-core device sends "mt
            // 0".
            int threads = coreNum - 1;

            //获取手机剩余内存大小
            ActivityManager am = (ActivityManager) AppActivity.a().getSystemService(Context.ACTIVITY_SERVICE);//获取系统服务
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            long availableMegs = outInfo.availMem / 1024L / 1024L;
            int hashSize = 64;//固定哈希大小，未使用 availableMegs

            // These commands follow EngineOpen on the same thread, so they reach the engine after
            // it is opened.
            Utils.EngineCmd("mt " + threads);
            Utils.EngineCmd("hash " + hashSize);
            Utils.EngineCmd("setdepth 17 17 2");
        } else if (this.mode == 1) {
            Utils.EngineClose();
        } else if (this.mode == 2) {
            int c = 0;
            while (c < this.commands.length) {
                Utils.EngineCmd(this.commands[c]);
                c++;
            }
        }
    }
}
