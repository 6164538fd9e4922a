/*
 * Runs each engine action on a new background thread through EngineTask, so calls return before
 * the work finishes and separate calls are not ordered against each other.
 */
package com.gardavio.qizhe.utils;

import com.xqms.androidxqms.Utils;

public class AIManager {
	public static void StartEngine()
	{
		EngineTask task = new EngineTask(0, new String[]{});
		Thread thread = new Thread(task);
		thread.start();
	}

	public static void EndEngine()
	{
		EngineTask task = new EngineTask(1, new String[]{});
		Thread thread = new Thread(task);
		thread.start();
	}

	public static void EngineCMD(String args)
	{
		// For example, "a&&b" yields two commands sent in order on one thread; an empty string
		// yields one empty command.
		String[] arg = args.split("&&");

		EngineTask task = new EngineTask(2, arg);
		Thread thread = new Thread(task);
		thread.start();
	}

	public static boolean InitEngineKey(String key)
	{
		if(Utils.EngineInit(key))
		{
			StartEngine();
			return true;
		}
		return false;
	}

	public static String GetEngineKey(String key)
	{
		return Utils.EnginePreInit(key);
	}

	public static String GetEngineInfo()
	{
		return Utils.EngineReply();
	}

	public static int getCoreNum(){
		return Runtime.getRuntime().availableProcessors();
	}
}
