/*
 * Holds process-wide state for the media core in static fields: the initialized flag, decoder
 * settings, registered font paths, a typeface cache and the list of registered MV themes.
 * initialize checks the CPU support read once at class load, then sets up logging, paths, recorder
 * and editor and clears the caches. It marks the core ready, saves its configuration and registers
 * a content-URI file-descriptor provider and a glyph renderer as editor features. registerMV
 * unpacks or reuses an MV package under the temp directory and adds its theme to mvList, which
 * getCurrentMV searches by id. recycle empties these caches without clearing the initialized flag.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.internal.CoreConfig;
import com.alvaza.recorder.api.RecorderCore;

import app.theme.EffectTimeline;
import theme.MVInfoImpl;
import app.theme.MvManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import startup.FilterLoader;
import startup.EffectLoader;

import app.media3.MediaUtils;
import app.media3.TextGlyphRenderer;
import app.media3.CoreConfigStore;

import org.json.JSONException;

/**
 * Global settings, help tool classes
 */
public final class CoreHelper {

    public static final int DEFAULT_MV_ID = 0;
    private static String logTag = "AlvaZa";
    /**
     * Set by initialize after the recorder and editor are set up; views check it to decide whether
     * to restore the saved configuration.
     */
    private static boolean initialized = false;
    private static File pluginKit;
    private static boolean forceSWDecoder = false;
    private static int swDecoderArea = 2092800;
    private static float globalFilterFeatherX = 0.1f;
    private static boolean overlap = false;
    /**
     * Maps a font description to a file path; only registerTTF adds entries.
     */
    private static HashMap ttfPaths = new HashMap();
    private static HashMap ttfFaceCache = new HashMap();
    private static LoadLibraryMode loadLibraryMode = LoadLibraryMode.Default;
    /**
     * Holds MVInfoImpl entries added by registerMV; initialize and recycle empty it.
     */
    private static ArrayList mvList = new ArrayList();
    /**
     * Raw value as set; getAEImageSizeLimit clamps it when read.
     */
    private static int aeImageSizeLimit = 1280;
    private static boolean cpuSupported;


    static {
        // Runs once when the class loads, before any initialize call, so isSupportCPUArch is valid
        // even when the core was never initialized.
        CpuInfoReader.readCpuAllInfo();
        cpuSupported = CpuInfoReader.isSupportedCPU();
    }

    private static void clearMVList() {
        if (mvList != null) {
            mvList.clear();
        }
        EnhanceVideoEditor.enableDebug(255);
    }

    /**
     * 获取ae图片导入时解码的大小限制
     * Get AE image import size limit
     */
    public static int getAEImageSizeLimit() {
        // Clamped to 720..4096: the default 1280 is returned as is, 500 becomes 720 and 8000
        // becomes 4096.
        return Math.max(720, Math.min(4096, aeImageSizeLimit));
    }

    /**
     * 返回当前已选择的Mv
     *
     * @param mvID mv id
     * @return mv theme
     */
    public static EffectTimeline getCurrentMV(int mvID) {
        // Linear scan of mvList; returns null for DEFAULT_MV_ID or when no entry has the id, and
        // the get flag is needed because video still holds the last entry after a loop that found
        // nothing.
        EffectTimeline xyTheme = null;
        if (mvID != DEFAULT_MV_ID && mvList != null) {
            MVInfoImpl video = null;
            boolean get = false;
            for (int i = 0, l = mvList.size(); i < l; i++) {
                video = (MVInfoImpl) mvList.get(i);
                if (video.getId() == mvID) {
                    get = true;
                    break;
                }
            }
            if (get) {
                xyTheme = video.getTheme();
            }
        }
        return xyTheme;
    }

    public static float getGlobalFilterFeatherX() {
        return globalFilterFeatherX;
    }

    /**
     * 获得内置文件路径；
     *
     * @return the path of the lib
     */
    public static String getMediaPlaceHolderPath() {
        return EnhanceVideoEditor.getLibraryPath();
    }

    public static String getMimeType(String path) {
        return EditorUtils.getMimeType(path);
    }

    public static int getSWDecoderArea() {
        return swDecoderArea;
    }

    /**
     * Looks up the path stored by registerTTF under this description, or returns null.
     */
    public static String getTTF(String assetPathOrFilePath) {
        if (ttfPaths.containsKey(assetPathOrFilePath))
            return (String) ttfPaths.get(assetPathOrFilePath);
        return null;
    }

    public static Typeface getTTFace(String assetPathOrFilePath) {
        if (!ttfFaceCache.containsKey(assetPathOrFilePath)) {
            if (!TextUtils.isEmpty(assetPathOrFilePath)
                    && FileUtils.isExist(EnhanceVideoEditor.getAppContext(), assetPathOrFilePath)) {
                if (assetPathOrFilePath.startsWith("asset://")) {
                    String assetPath = assetPathOrFilePath.replaceFirst("asset:///", "")
                            .replaceFirst("asset://", "");
                    ttfFaceCache.put(assetPathOrFilePath,
                            Typeface.createFromAsset(EnhanceVideoEditor.getAppContext().getAssets(), assetPath));
                } else {
                    try {
                        ttfFaceCache.put(assetPathOrFilePath,
                                Typeface.createFromFile(assetPathOrFilePath));
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
                return (Typeface) ttfFaceCache.get(assetPathOrFilePath);
            } else {
                return null;
            }
        }
        return (Typeface) ttfFaceCache.get(assetPathOrFilePath);
    }

    public static String getVersion() {
        return "2.7.27295VESDK_DeluxeLite";
    }

    public static long getBuildTime() {
        return 1730356995L;
    }

    public static int getVersionCode() {
        return 171;
    }

    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    /**
     * 是否已经初始化过 AlvaZa
     * is initializel over
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isLoadLibraryExternal() {
        return loadLibraryMode == LoadLibraryMode.External;
    }

    /**
     * 获取是否支持涂鸦，水印，转场上的相互重叠
     * <p>is OverLap watermark, diytext, doodle,transition.
     */
    public static boolean isOverlap() {
        return overlap;
    }

    public static boolean isSupportCPUArch() {
        return cpuSupported;
    }

    /**
     * 清除缓存
     *
     * @param casecade 是否级联清除 is casecade
     */
    public static void recycle(boolean casecade) {
        // Clears the MV list and both font maps; the watermark cache is cleared only when the core
        // is initialized and casecade is true, and the glyph renderer's cache whenever initialize
        // has created it.
        clearMVList();
        ttfPaths.clear();
        ttfFaceCache.clear();
        if (isInitialized() && casecade) {
            MediaUtils.clearWatermarkCache();
        }
        if (mvCacheManager != null) {
            mvCacheManager.clearCache();
        }
    }

    public static int registerCustomFilter(Context context, String configPath) {
        return EnhanceVideoEditor.addFileFilter(context, configPath);
    }

    /**
     * Returns the handle the editor assigns, or -1 for a null filter; pass that handle to
     * unregisterCustomFilter.
     */
    public static int registerCustomFilter(Context context, VisualCustomFilter filterParam) {
        if (filterParam != null) {
            return EnhanceVideoEditor.registerFilter(filterParam.getFilterInternl());
        }
        return -1;
    }

    /**
     * Returns null for an empty argument or when neither the cache nor the unzip yields a
     * directory. Otherwise it returns the new info, which is added to mvList unless an entry with
     * the same id is already there.
     */
    public static MVInfo registerMV(String filePathOrUrl) throws JSONException, IOException {
        if (TextUtils.isEmpty(filePathOrUrl)) {
            return null;
        }
        MVInfoImpl video = null;
        // The cache folder name is the hash of the path or URL string, so the same argument always
        // maps to the same folder under the temp directory.
        String taskId = Integer.toString(filePathOrUrl.hashCode());
        File dir = new File(MediaUtils.getTempDirPath() + "/" + taskId);
        boolean isLocalExist = false;
        String relativePath = null;
        // check local
        if (dir.isDirectory()) {
            // The cache is reused only when both the folder and its first entry pass
            // MediaUtils.isNewerThanStored against the timestamp saved for this task; that first
            // entry is taken as the MV directory.
            isLocalExist = MediaUtils.isNewerThanStored(taskId, dir.lastModified());
            if (isLocalExist) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    relativePath = files[0].getAbsolutePath();
                    isLocalExist = MediaUtils.isNewerThanStored(taskId, files[0].lastModified());
                }
            }
        }

        if (isLocalExist) {
            // use local cache
            if (!TextUtils.isEmpty(relativePath)) {
                video = new MVInfoImpl();
                video.setDirectory(relativePath);
                // create mv obj
                EffectTimeline xyTheme = new EffectTimeline();
                xyTheme.setDirectory(video.getDirectory());
                MvManager.getInstance().registerElements(xyTheme, video, video.getDirectory());
            }
        } else {
            // unzip
            FileUtils.deleteAll(dir);
            String mvPath = FileUtils.unzip(filePathOrUrl, dir.getAbsolutePath());
            dir = new File(mvPath);
            if (dir.isDirectory()) {
                video = new MVInfoImpl();
                video.setDirectory(dir.getAbsolutePath());
                // create mv obj
                EffectTimeline xyTheme = new EffectTimeline();
                xyTheme.setDirectory(video.getDirectory());
                MvManager.getInstance().registerElements(xyTheme, video, video.getDirectory());
                MediaUtils.saveTimestamp(taskId);
            }
        }

        // save MV
        if (video != null) {
            // A fresh theme is built whose id is the hash of the directory path. It replaces the
            // theme video held, after that theme's start and end are copied with a division by
            // 1000, e.g. 2500 becomes 2.5.
            EffectTimeline xyTheme = new EffectTimeline();
            xyTheme.setDirectory(video.getDirectory());
            xyTheme.setId(xyTheme.getDirectory().hashCode());
            xyTheme.setName(video.getName());
            MvManager.getInstance().registerTheme(xyTheme, xyTheme.getDirectory());
            EffectTimeline current = video.getTheme();
            if (current != null) {
                video.setStartTime(current.getStartTime() / 1000f);
                video.setEndTime(current.getEndTime() / 1000f);
            }
            video.setTheme(xyTheme);
            // getCurrentMV returns null for DEFAULT_MV_ID, so this check skips only duplicates
            // with a non-zero id.
            if (mvList != null && getCurrentMV(video.getId()) == null) {
                mvList.add(video);
            }
        }
        return video;
    }

    /**
     * Ignores empty arguments and missing or zero-length files without an error, and a repeated
     * description overwrites the earlier path.
     */
    public static void registerTTF(String desc, String filePath) throws IOException {
        if (!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.length() > 0)
                ttfPaths.put(desc, filePath);
        }
    }

    /**
     * ae素材导入时，解码大小的限制;
     *
     * @param limit The decoding size limit when AE materials were imported.
     */
    public static void setAEImageSizeLimit(int limit) {
        aeImageSizeLimit = limit;
    }

    public static void setGlobalFilterFeatherX(float globalFilterFeatherX) {
        CoreHelper.globalFilterFeatherX = globalFilterFeatherX;
    }

    /**
     * Null is ignored and the current mode kept; the External mode is passed to
     * MediaUtils.initAppData during initialize.
     */
    public static void setLoadLibraryMode(LoadLibraryMode loadLibraryMode) {
        if (loadLibraryMode != null) {
            CoreHelper.loadLibraryMode = loadLibraryMode;
        }
    }

    /**
     * @param path 设置内置文件路径.
     */
    public static void setMediaPlaceHolderPath(String path) {
        setMediaPlaceHolderPath(EnhanceVideoEditor.getAppContext(), path);
    }

    /**
     * 设置是否支持涂鸦，水印，转场上的相互重叠
     *
     * @param overlap is OverLap watermark, diytext, doodle,transition.
     */
    public static void setOverlap(boolean overlap) {
        CoreHelper.overlap = overlap;
    }

    /**
     * 设置插件包文件
     * <p>set the plugin kit file.
     */
    public static void setPluginKit(File file) {
        pluginKit = file;
    }

    /**
     * 设置软解的区域大小，默认为：2092800
     * <p>set SW decoder area.Default value is 2092800
     */
    public static void setSWDecoderArea(int swDecoderArea) {
        CoreHelper.swDecoderArea = swDecoderArea;
    }

    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.clearAll();
    }

    public static boolean unregisterCustomFilter(int handler) {
        return EnhanceVideoEditor.removeFilter(handler);
    }

    /**
     * Initialize with key
     *
     * @param context
     * @param licence
     * @param appKey
     * @param appSecret
     * @param enableTest
     * @throws InitializeException
     */
    public static void initialize(Context context, String licence, String appKey, String appSecret,
                                  boolean enableTest) throws InitializeException {
        initialize(context, licence, appKey, appSecret, null, enableTest);
    }

    /**
     * Initialize CoreHelper
     *
     * @param context    context
     * @param licence    VE licence
     * @param appKey     VESDK licence
     * @param appSecret  VESDK licence
     * @param otherKey   VECS other licence
     * @param enableTest enable test
     * @throws InitializeException
     */
    public static void initialize(Context context, String licence, String appKey, String appSecret,
                                  String otherKey, boolean enableTest) throws InitializeException {
        initialize(context, licence, appKey, appSecret, otherKey, enableTest, false);
    }

    /**
     * Initialize CoreHelper
     *
     * @param context     context
     * @param licence     VE licence
     * @param appKey      VESDK licence
     * @param appSecret   VESDK licence
     * @param otherKey    VECS other licence
     * @param enableTest  enable test
     * @param forceSWCode
     * @throws InitializeException
     */
    public static void initialize(Context context, String licence, String appKey, String appSecret,
                                  String otherKey, boolean enableTest,
                                  boolean forceSWCode) throws InitializeException {
        // Overload chain ends here. CoreUtils is set up before the CPU check, so it runs even on
        // unsupported hardware. On an unsupported CPU the method returns without throwing and
        // leaves initialized false, so callers should check isInitialized or isSupportCPUArch.
        try {
            // 初始化 io 获取器
            Context ctx = context.getApplicationContext();
            CoreUtils.init(ctx);
            if (!cpuSupported) {
                LogUtil.w("Cpu architecture not be supported.");
                return;
            }
            // A second call does not set anything up again; it only applies otherKey, and only
            // when the main auth already reports itself initialized.
            if (isInitialized()) {
                if (!TextUtils.isEmpty(otherKey) && AlvaZaAuth.isMainIsInited()) {
                    AlvaZaAuth.initOther(otherKey);
                }
                LogUtil.w("CoreHelper be initialized.................");
                return;
            }
            // The app key is the only argument checked for emptiness; licence and secret are
            // passed through unchecked.
            if (TextUtils.isEmpty(appKey)) {
                throw new InitializeException("CoreHelper initialize failed, AppKey invalid");
            }
            RecorderCore.setDebugable(enableTest);
            LogUtil.enableDebug(enableTest);
            LogUtil.setTag(logTag);
            Log.i(logTag, "initialize version:" + getVersion());
            // MediaUtils is set up first because EditorUtils takes its path provider and
            // RecorderCore its cache directory from it.
            MediaUtils.initAppData(ctx, licence, pluginKit, isLoadLibraryExternal());
            EditorUtils.init(ctx, enableTest, MediaUtils.getPathProvider());

            RecorderCore.initialize(ctx, appKey, appSecret, otherKey, MediaUtils.getCacheDirPath(), true);
            // 同步 EnhanceVideoEditor 认证的信息
            EnhanceVideoEditor.initialize(ctx, ctx.getPackageName(), getVersion(), ctx.getPackageName(), "");
            // Caches are emptied only on the first successful pass, so anything registered before
            // initialize is dropped.
            mvList.clear();
            ttfPaths.clear();
            ttfFaceCache.clear();
            forceSWDecoder = forceSWCode;
            // From here the flag is already true: if a later step throws, the caller gets an
            // InitializeException, but a repeat call takes the already-initialized branch.
            initialized = true;
            // 保存历史
            CoreConfigStore.saveConfig(ctx, new CoreConfig(licence, appKey, appSecret, otherKey, forceSWCode));
            VideoConfig.checkEncoderProfile();
            EnhanceVideoEditor.registerFeature(new ContentFileDescriptorProvider(ctx));
            // Keeps the glyph renderer so recycle can clear its cache.
            EnhanceVideoEditor.registerFeature(mvCacheManager = new TextGlyphRenderer());
            EffectLoader.init(ctx);
            FilterLoader.init(ctx);

        } catch (UnsatisfiedLinkError e) {
            throw new InitializeException("Library .so load failed.", e);
        } catch (Exception e) {
            throw new InitializeException(e);
        }
    }

    /**
     * Sets the editor's library path and stores it through CoreConfigStore using the editor's app
     * context, not the context passed in.
     */
    public static void setMediaPlaceHolderPath(Context context, String path) {
        EnhanceVideoEditor.setLibraryPath(path);
        CoreConfigStore.setMediaPlaceHolderPath(EnhanceVideoEditor.getAppContext(), path);
    }

    public enum LoadLibraryMode {
        /**
         * the libraries loading by sdk
         */
        Default,
        /**
         * the libraries has been loaded before  initialize()
         */
        External
    }

    /**
     * Lets the editor open content URIs by path string, returning a raw file descriptor.
     */
    private static class ContentFileDescriptorProvider implements EnhanceVideoEditor.FeatureHandler {

        private Context context;

        public ContentFileDescriptorProvider(Context context) {
            this.context = context;
        }

        @Override
        public int getFeatureId() {
            return 1;
        }

        @Override
        public Object handleFeature(int featureId, int flags, Object input) {
            // Only String inputs that EditorUtils.toUri turns into a Uri are opened. Bit 0x2
            // selects "rw" and is checked before 0x1 ("w"), so flags 3 opens "rw" and flags 0
            // opens "r". detachFd hands the descriptor to the caller as a Long, and the caller
            // must close it. A FileNotFoundException or a null descriptor yields null.
            if (input instanceof String) {
                Uri saf = EditorUtils.toUri((String) input);
                if (saf != null) {
                    try {
                        String mode = "r";
                        if ((flags & 0x2) == 0x2) {
                            mode = "rw";
                        } else if ((flags & 0x1) == 0x1) {
                            mode = "w";
                        }
                        ParcelFileDescriptor fd = context.getContentResolver().
                                openFileDescriptor(saf, mode);
                        if (fd != null) {
                            return (long) fd.detachFd();
                        }
                    } catch (FileNotFoundException e) {
                    }
                }
            }
            return null;
        }
    }

    /**
     * Assigned in initialize; stays null until then, which recycle checks for.
     */
    private static TextGlyphRenderer mvCacheManager;

}
