/*
 * Declares static methods that are implemented in the native library localpushservice, which is
 * loaded once when the class is initialized. Only recordSafely has Java code: it calls record2 and
 * turns any Throwable into false.
 */
package com.library.localpush;

public class LocalPushServiceWakerImp {
    public static boolean recordSafely(String s) {
        try {
            // Also covers UnsatisfiedLinkError, which any native call here throws when the library
            // failed to load.
            return record2(s);
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    public static native boolean record2(String s);


    public native static String get_test_fbdb();

    public native static String get_test_keyarr();

    static {
        try {
            // A load failure is only printed, so the class still initializes and the failure
            // appears later as a link error on the first native call.
            System.loadLibrary("localpushservice");
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public native static boolean record1(Object ctx, String s, String s1, String packageId);

    public native static boolean init(Object ctx, String s, String s1, String packageId);

    public native static String get_test_akey(Object ctx);

    public native static boolean factor_a();

    public native static boolean factor_b();

    public native static boolean factor_c();

    public native static boolean factor_d();

    public native static boolean factor_e(int i);

    public native static boolean factor_f(Object ctx);

    public native static boolean factor_g(int i);

    public native static boolean factor_h(int i);

    public native static String get_test_cv(Object ctx);

    public native static String get_test_pamkey(Object ctx);

    public native static String get_test_sv(Object ctx);

    public native static String get_test_packey(Object ctx);

    public native static String get_test_lv(Object ctx);

    public native static String get_test_f1v(Object ctx);

    public native static String get_test_f2v(Object ctx);

    public native static String get_test_headkey(Object ctx);

    public native static String get_test_head1key(Object ctx);

    public native static String get_test_key1(Object ctx);

    public native static String get_test_params(Object ctx, String s);

    public native static String get_test_params2(Object ctx, String s);

    public native static boolean validate_rel(Object ctx, int q, int w, int e);

    public native static boolean validate1(Object ctx, String s, int level);

    public native static boolean validate2(Object ctx, String s, int q, boolean w);

    public native static boolean validate3(Object ctx, String s, int level, boolean f);

    public native static boolean validate100(Object ctx, int level);

    public native static boolean record11(String s, boolean f);

    public native static boolean record12(String s, boolean f);
}
