/*
 * Saves the core configuration and two placeholder paths in the private "coreConfig"
 * SharedPreferences, and later restores them to run CoreHelper initialization again. saveConfig
 * turns the CoreConfig into a parcel string and stores it under "init". restoreAndInitialize reads
 * that string back, initializes CoreHelper, applies the stored media placeholder path and reloads
 * the player background path. The static playerBgHolderPath is the only in-memory state, and every
 * caller shares it.
 */
package app.media3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.internal.CoreConfig;

public abstract class CoreConfigStore {
    /**
     * Null until setPlayerBgHolderPath or restoreAndInitialize runs. After a restore with nothing
     * stored under its key, it holds the empty string rather than null.
     */
    private static String playerBgHolderPath;

    public static Context getAppContext() {
        return EnhanceVideoEditor.getAppContext();
    }

    /**
     * Returns null when the context is missing or nothing is stored under "init". Otherwise the
     * stored string is turned back into a CoreConfig through its CREATOR.
     */
    private static CoreConfig loadConfig(Context context) {
        if (context == null) {
            return null;
        }
        String tmp = getStringPref(context, "init");
        if (!TextUtils.isEmpty(tmp)) {
            return ParcelableUtils.toParcelObj(tmp, CoreConfig.CREATOR);
        }
        return null;
    }

    /**
     * A missing key comes back as "" because of the default, so a null result only means the
     * context was null.
     */
    private static String getStringPref(Context context, String key) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = getPrefs(context);
        return sp.getString(key, "");
    }

    public static void saveConfig(Context context, CoreConfig config) {
        if (context == null || config == null) {
            return;
        }

        SharedPreferences sp = getPrefs(context.getApplicationContext());
        String old = sp.getString("init", "");
        final String newParam = ParcelableUtils.toParcelStr(config);
        // Writing only on change avoids a redundant apply, and an empty serialized form never
        // overwrites a stored config.
        if (!TextUtils.equals(old, newParam) && !TextUtils.isEmpty(newParam)) {
            putPrefString(sp, "init", newParam);

        }
    }

    private static void putPrefString(SharedPreferences sp, String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        editor.apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("coreConfig", Context.MODE_PRIVATE);
    }

    public static String getPlayerBgHolderPath() {
        return playerBgHolderPath;
    }

    /**
     * The field is updated even when the path is empty or the context is null. The stored value
     * only changes for a non-null context and a non-empty path that differs from what is saved.
     */
    public static void setPlayerBgHolderPath(Context context, String path) {
        playerBgHolderPath = path;
        if (context != null && !TextUtils.isEmpty(path)) {
            SharedPreferences sp = getPrefs(context);
            String old = sp.getString("player_bg_holder_path", "");
            if (!TextUtils.equals(old, path) && !TextUtils.isEmpty(path)) {
                putPrefString(sp, "player_bg_holder_path", path);
            }
        }
    }

    /**
     * Throws InitializeException when the context is null or no config was saved. CoreHelper is
     * initialized before the placeholder path is applied to it.
     */
    public static void restoreAndInitialize(Context context) throws InitializeException {
        if (context == null) {
            throw new InitializeException("initializeAfterCrash: context is null");
        }
        context = context.getApplicationContext();

        CoreConfig aParam = loadConfig(context);
        if (aParam == null) {
            throw new InitializeException("initializeAfterCrash: restore failed");
        }

        LogUtil.i("AppHandler", "init: " + aParam);
        // Logging is always off for a restore, whatever the saved config holds.
        final boolean showLog = false;
        CoreHelper.initialize(context, aParam.getRootPath(), aParam.getAppKey(), aParam.getAppSecret(), aParam.getLicenseKey(), showLog, aParam.isForceSWDecoder());
        String holderPath = getStringPref(context, "mediaplaceholderpath");
        if (!TextUtils.isEmpty(holderPath)) {
            CoreHelper.setMediaPlaceHolderPath(holderPath);
        }
        playerBgHolderPath = getStringPref(context, "player_bg_holder_path");
    }

    /**
     * Only stores the path. In this class it reaches CoreHelper solely through
     * restoreAndInitialize.
     */
    public static void setMediaPlaceHolderPath(Context context, String path) {
        if (context != null && !TextUtils.isEmpty(path)) {
            SharedPreferences sp = getPrefs(context);
            String old = sp.getString("mediaplaceholderpath", "");
            if (!TextUtils.equals(old, path) && !TextUtils.isEmpty(path)) {
                putPrefString(sp, "mediaplaceholderpath", path);
            }
        }
    }
}
