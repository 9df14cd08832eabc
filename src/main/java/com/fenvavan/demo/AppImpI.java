/*
 * Application subclass that prepares the process at startup. onCreate calls initBase, which turns
 * on crash report collection and registers VipActivity with RoutePath. It then calls
 * initializeSdk, which sets up the app configuration helpers, picks an audio folder and passes it
 * with the app and license keys to SdkEntry. attachBaseContext wraps the base context with the
 * saved app language before onCreate runs.
 */
package com.fenvavan.demo;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fenvavan.api.SdkEntry;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ve.demo.VipActivity;
import com.synerel.AppConfig;
import com.synerel.ChangeLanguageHelper;
import com.synerel.interfaces.RoutePath;
import com.synerel.utils.AppConfiguration;

import java.io.File;

public class AppImpI extends Application {
    private String TAG = "AppImpI";
    /**
     * Absolute path of the audio folder, set by initializeSdk and null until then.
     */
    private static String mStrCustomPath;
    // APP_KEY为APP申请下来的唯一标识
    public static final  String APP_KEY = "YOUR_APP_KEY";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(base, ChangeLanguageHelper.getAppLanguage(base)));
    }

    private void initBase() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        RoutePath.init(VipActivity.class);
    }


    /**
     * 初始化SDK音视频编辑接口类
     */
    public void initializeSdk() {
        AppConfig.init(this, true);
        AppConfiguration.initContext(this);

        File fileCustom=getExternalFilesDirEx(this,"audio");
        mStrCustomPath=fileCustom.getAbsolutePath() ;

        // 初始化SDK环境，Context，APPK
        // 建立SDK所需要的相关目录
        SdkEntry.initialize(this, mStrCustomPath, APP_KEY, null, BuildConfig.LICENSE_KEY);

        SdkEntry.enableDebugLog(BuildConfig.DEBUG);

        // On P and later each process needs its own WebView data directory, so only processes
        // named differently from the package get a suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!TextUtils.equals(this.getPackageName(), processName)) {
                WebView.setDataDirectorySuffix(processName); // 修改存放网页缓存的文件夹名称
            }
        }

    }

    /**
     * Returns the app-specific external directory only when storage is mounted and that path is an
     * existing directory; otherwise it returns name under the shared external storage root, which
     * is not created here.
     */
    private File getExternalFilesDirEx(Context context, String name){
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            File file = context.getExternalFilesDir(name);
            if (file !=null&& file.isDirectory()){
                return file;
            }
        }
        return new File(Environment.getExternalStorageDirectory(), name);

    }
    /**
     * Finds the current process name by matching this pid in the running process list; null if
     * context is null or no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initBase runs first so crash collection is already on while the SDK starts.
        initBase();
        initializeSdk();
    }

}
