/*
 * Writes error-level log lines under one fixed tag, and only while the BSDebugFlag singleton's
 * isTest is set.
 */
package com.synotix.ui.utils;

import android.util.Log;

import com.synotix.ui.BSDebugFlag;

public class AarL {

    private static final String TAG = "hecp";

    public static void e(String msg){
        if(!BSDebugFlag.getInstance().isTest){
            return;
        }
        // Stack frame 1 is the caller of e, so the caller's file name without ".java" prefixes the
        // message.
        Log.e(TAG, new Throwable().getStackTrace()[1].getFileName().replace(".java","")+" -> "+ msg);
    }

}
