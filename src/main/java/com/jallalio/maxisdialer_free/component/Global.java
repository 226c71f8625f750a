/*
 * Process-wide static settings shared by the other classes. They include the action codes used by
 * the dialog and the number formatter, the feature flags loaded by MyConfiguraion, and the
 * prefixes used to build callback and IDD dial strings.
 */
package com.jallalio.maxisdialer_free.component;

public final class Global {

    /**
     * Distinct codes compared in switch statements and reported by the dialog.
     */
    public static final int NORMAL_CALL = 1;
    public static final int CALL_BACK = 2;
    public static final int IDD_CALL = 4;

    public static int IS_NORMAL_CALL = 1;
    public static int IS_CALL_BACK = 1;
    public static int IS_IDD_CALL = 1;
    public static int IS_VIBRATE = 1;
    public static int IS_CORRECT_CALLBACK_NUMBER = 1;
    public static int IS_CORRECT_IDDCALL_NUMBER = 1;
    /**
     * Replaces a leading 0 when numbers are corrected, for example "0123456789" becomes
     * "60123456789".
     */
    public static int HOME_COUNTRY_CODE = 60;
    public static String callBackFormat = "120";
    public static String iddCallPrefix = "132";
    public static String numberEditBefore = "";

    public static long lastShowContactInterstitial = -1;
    public static long lastShowCallLogInterstital = -1;
    public static int showInterstitialAds = 60 * 1000 * 1;
    public static int crossShowInterstitalAds = 30 * 1000 * 1;


}
