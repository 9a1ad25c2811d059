package com.library.localpush;

import android.content.Context;

/**
 * Static fields are shared process-wide, and a later configure call overwrites all of them.
 */
public class LocalPushConfig {
    /**
     * Keep the application context here, since an activity context stored in a static field
     * outlives the activity.
     */
    public static Context appContext;

    public static Class<?> receiverClass;

    public static String message;
    public static int startHour;
    public static int endHour;
    public static String version = "4.5";
    /**
     * Unlike the fields set by configure, version and repeatCount keep these defaults unless
     * assigned elsewhere.
     */
    public static int repeatCount = 3;


    /**
     * 自定义本地推送
     * @param context Application Context
     * @param receiverClassI 定时广播接收类
     * @param messageI Notification 内容
     * @param startHourI 开始小时数
     * @param endHourI 结束时小时数
     */
    public static void configure(Context context, Class<?> receiverClassI, String messageI, int startHourI, int endHourI) {
        appContext = context;
        receiverClass = receiverClassI;
        message = messageI;
        startHour = startHourI;
        endHour = endHourI;
    }
}
