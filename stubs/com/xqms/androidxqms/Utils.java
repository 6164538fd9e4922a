/*
 * Stand-in for the native xiangqi engine, which no registry serves. It plays no chess: while
 * open it takes the commands it is sent, in order, and gives them back as its reply. Its licence
 * check refuses every key, and it issues none.
 */
package com.xqms.androidxqms;

public class Utils {
    private static StringBuilder taken;

    public static synchronized boolean EngineInit(String key) {
        return false;
    }

    public static synchronized String EnginePreInit(String key) {
        return "";
    }

    public static synchronized void EngineOpen() {
        taken = new StringBuilder();
    }

    public static synchronized void EngineClose() {
        taken = null;
    }

    public static synchronized void EngineCmd(String command) {
        if (taken != null) {
            taken.append(command).append('\n');
        }
    }

    /** What was taken since the last reply, a command a line; null while closed. */
    public static synchronized String EngineReply() {
        if (taken == null) {
            return null;
        }
        String reply = taken.toString();
        taken.setLength(0);
        return reply;
    }
}
