/*
 * Copies stored preferences from a private SharedPreferences file into Global's static fields, and
 * writes single int or long values back. readConfiguration should run before anything reads the
 * Global flags, because until then they hold Global's defaults. updateValue writes only to the
 * file, so a change reaches Global on the next readConfiguration.
 */
package com.jallalio.maxisdialer_free.component;

import android.content.Context;
import android.content.SharedPreferences;

public class MyConfiguraion {


    private Context context;

    public MyConfiguraion(Context context) {
        this.context = context;
    }

    /**
     * Shared by the read and both writers; the keys passed to updateValue must match the keys read
     * below.
     */
    String fileName = "maxis_call_back.df";

    public void readConfiguration() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        // for IDD call
        Global.IS_IDD_CALL = sharedPreferences.getInt("IS_IDD_CALL", 1);
        if (Global.IS_IDD_CALL >= 1) {
            Global.IS_IDD_CALL = 1;
        } else {
            Global.IS_IDD_CALL = 0;
        }

        Global.IS_NORMAL_CALL = sharedPreferences.getInt("IS_NORMAL_CALL", 1);
        if (Global.IS_NORMAL_CALL >= 1) {
            Global.IS_NORMAL_CALL = 1;
        } else {
            Global.IS_NORMAL_CALL = 0;
        }

        Global.IS_CALL_BACK = sharedPreferences.getInt("IS_CALL_BACK", 1);
        if (Global.IS_CALL_BACK >= 1) {
            Global.IS_CALL_BACK = 1;
        } else {
            Global.IS_CALL_BACK = 0;
        }

        Global.IS_CORRECT_CALLBACK_NUMBER = sharedPreferences.getInt("IS_CORRECT_CALLBACK_NUMBER", 1);
        if (Global.IS_CORRECT_CALLBACK_NUMBER >= 1) {
            Global.IS_CORRECT_CALLBACK_NUMBER = 1;
        } else {
            Global.IS_CORRECT_CALLBACK_NUMBER = 0;
        }

        Global.IS_CORRECT_IDDCALL_NUMBER = sharedPreferences.getInt("IS_CORRECT_IDDCALL_NUMBER", 1);
        if (Global.IS_CORRECT_IDDCALL_NUMBER >= 1) {
            Global.IS_CORRECT_IDDCALL_NUMBER = 1;
        } else {
            Global.IS_CORRECT_IDDCALL_NUMBER = 0;
        }
        // Unlike the flags above, this value is copied as stored without clamping.
        Global.IS_VIBRATE = sharedPreferences.getInt("IS_VIBRATE", 1);


        // -1 means the value was never stored.
        Global.lastShowContactInterstitial = sharedPreferences.getLong("LASTSHOWCONTACTINTERSTITIAL", -1);
        Global.lastShowCallLogInterstital = sharedPreferences.getLong("LASTSHOWCALLLOGINTERSTITAL", -1);
    }

    /**
     * apply updates the in-memory preferences at once and writes the file in the background.
     */
    public void updateValue(String PARAMS, int value) {
        SharedPreferences sharedPref = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PARAMS, value);
        editor.apply();
    }

    /**
     * Long overload for timestamps such as the two keys read above. An int argument picks the int
     * version instead.
     */
    public void updateValue(String PARAMS, long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(PARAMS, value);
        editor.apply();
    }
}
