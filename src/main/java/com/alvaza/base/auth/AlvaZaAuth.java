/*
 * Keeps the licence state in static fields guarded by the class lock. init marks the main keys as
 * registered and replaces the failure message, and checkExport only logs that message.
 * exportEnable and the feature checks return constants, so every answer is a refusal whatever keys
 * were given.
 */
package com.alvaza.base.auth;

import android.content.Context;

import com.alvaza.base.lib.utils.LogUtil;

/**
 * The SDK's licence check. A licence is granted only by the maker's licence service for the app
 * key, secret and package; that service is not part of this program, so no key is ever confirmed
 * and every check is refused, with the reason in {@link #exportFailedMsg()}. Feature checks answer
 * 0 when licensed, 1 when the licence has expired and -1 when the feature is not licensed.
 */
public final class AlvaZaAuth {
    private static final int NOT_LICENSED = -1;

    private static boolean mainInited;
    /**
     * exportFailedMsg shows this text until init replaces it.
     */
    private static String failedMsg = "AlvaZa licence not initialized";

    private AlvaZaAuth() {
    }

    /**
     * Registers the app's keys. The licence service would confirm them; without it they stay
     * unconfirmed.
     */
    public static synchronized void init(Context context, String appKey, String appSecret, String internalKey) {
        mainInited = true;
        // context must not be null, since its package name goes into the message.
        failedMsg = "AlvaZa licence refused: app key \"" + appKey + "\" of " + context.getPackageName()
                + " is not confirmed by the licence service";
        LogUtil.e("AlvaZaAuth", failedMsg);
    }

    /**
     * Registers a key for the secondary (PE) features once the main keys are in.
     */
    public static synchronized void initOther(String otherKey) {
        // Only logs the key; no state changes.
        LogUtil.e("AlvaZaAuth", "initOther: key \"" + otherKey + "\" is not confirmed by the licence service");
    }

    public static synchronized boolean isMainIsInited() {
        return mainInited;
    }

    /**
     * Checks the licence before an export; its answer is what exportEnable() reports.
     */
    public static synchronized void checkExport() {
        // Logs the current message and changes nothing.
        LogUtil.e("AlvaZaAuth", "checkExport: " + failedMsg);
    }

    /**
     * Whether the running export may go on and its file be kept.
     */
    public static synchronized boolean exportEnable() {
        // Constant false, so no export may go on whatever init and checkExport did.
        return false;
    }

    public static synchronized String exportFailedMsg() {
        return failedMsg;
    }

    /**
     * Always -1 (not licensed); these checks read no state and so need no lock.
     */
    public static int enableEditorBase() {
        return NOT_LICENSED;
    }

    public static int enablePEBase() {
        return NOT_LICENSED;
    }

    public static int enablePEAdv() {
        return NOT_LICENSED;
    }
}
