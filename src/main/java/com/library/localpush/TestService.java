/*
 * IntentService whose intent handler does nothing, plus static helpers. Most helpers read or write
 * the shared-preferences file "testing" in multi-process mode: a random post check, a bad-data
 * flag, a stored id and a usage counter. getPackageSizeMb and getStoredId use
 * LocalPushConfig.appContext, so that context must be set before they are called.
 */
package com.library.localpush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class TestService extends IntentService {
	public TestService() {
		super(TestService.class.getName());
	}

	public static int timeoutMs = 30 * 1000;
	/**
	 * Plain value holder: four strings and a creation timestamp, all public and mutable.
	 */
	public static class TestRecord{
		public String s1,s2,s3,s4;
		public long createdAt;
		public TestRecord(String s11,String s22,String s33,String s44,long createdA){
			s1=s11;s2=s22;s3=s33;s4=s44;
			createdAt=createdA;
		}
	}
	public static String configRequestKey =  "testconfrequest";
	public static String cacheResultKey = "testcacheres";

	/**
	 * Wrapped so that single add and remove calls are thread-safe; iterating it still needs a lock
	 * on the list.
	 */
	private static List<String> messageQueue = Collections.synchronizedList(new ArrayList<String>());
	public final static String EMPTY  = "";

 	public static String fromNotificationKey = "testfromnoti";

	/**
	 * Volatile so that writes from one thread are visible to reads on others.
	 */
	public static volatile boolean enabled = true;
	public static volatile boolean active = false;
	
	public static boolean shouldPostRandomly(Context context) {
		Context mContext = context;
		SharedPreferences pc =mContext.getSharedPreferences("testing", Context.MODE_MULTI_PROCESS);
		// postI is a percentage and defaults to 100. Example: with postI 30, nextInt(100) gives 0
		// to 99 and 0 to 29 return true, about 30% of calls; 100 or more always returns true, and
		// 0 or less never does.
		int pi = pc.getInt("postI", 100);
		Random rr = new Random();
		int ri = rr.nextInt(100);
		if (ri < pi) {
			return true;
		}

		return false;

	}
	
	public static void logMessage(String TAG, String strTag, String StrMessage) {
		String str =  (strTag + ":" + StrMessage);
	}
	public static boolean hasBadData(Context ctx)
	{
		// Mode 4 is the value of MODE_MULTI_PROCESS, the same mode the other helpers name.
		return ctx.getSharedPreferences("testing", 4).getBoolean("baddata", false);
	}
	public static void setBadData(Context ctx,boolean bf)
	{
		SharedPreferences prefs = ctx.getSharedPreferences("testing", 4);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("baddata",bf);
		ed.apply();
	}
	public static void onEvent(String event,String eventPlus)
	{

	}
    public static float getPackageSizeMb(String packname)
    {
        try
        {
            PackageManager pm = LocalPushConfig.appContext.getPackageManager();
	        ApplicationInfo ai = pm.getApplicationInfo(packname,0);
	        File apkFile = new File(ai.sourceDir);
	        if(apkFile.exists())
	        {
		         // Bytes to KB drops the remainder before the float division. Example: 5,767,168
		         // bytes gives 5632 KB and then 5.5 MB.
		         long sz = apkFile.length();
		         sz /= 1024L;
		         float szMed = sz;
		         szMed /= 1024.0f;
		         return szMed;
	        }
	        // Returns 0 both when the APK file is missing and, in the catch below, when the
	        // package is not installed or anything else throws.
	        return 0;
        }catch(Throwable e)
        {
            return 0;
        }
    }
	public static String getStoredId()
	{
		try {
			String tmpid = LocalPushConfig.appContext.getSharedPreferences("testing", 4).getString("id", TestService.EMPTY);
			// Missing and empty ids both give null, as does any exception, so callers only have to
			// check for null.
			if (!tmpid.isEmpty())
				return tmpid;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

		return null;
	}
	public static void incrementUsageCount(Context ctx)
	{
		SharedPreferences spf = ctx.getSharedPreferences("testing", MODE_MULTI_PROCESS);
		// Missing key starts at 0, so the first call stores 1; apply writes in the background.
		long cnt = spf.getLong("ucount", 0);
		cnt++;
		SharedPreferences.Editor spe = spf.edit();
		spe.putLong("ucount",cnt);
		spe.apply();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
