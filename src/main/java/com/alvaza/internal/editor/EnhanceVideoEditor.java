/*
 * Wraps a native video-editing engine behind a Java API. A Java-side list of M objects is mirrored
 * into the native context through native_addDataSource and native_updateDataSource, while output
 * size and aspect ratio are computed in Java and pushed with native_applyFeature before build,
 * playback or export runs natively. The native side calls back into postEventFromNative, which
 * answers some requests directly on the calling thread and posts the rest to an EventHandler that
 * routes them to the registered listeners. The application context, the initialized flag and the
 * filter and feature-handler registries are static and shared by every instance, so initialize
 * must run before any instance is constructed or media is loaded.
 */
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import app.media2.AudioWaveData;
import app.media2.FilterConfig;

import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.modal.AspectRatioProvider;
import com.alvaza.internal.editor.modal.AudioConfig2;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.EditorCallback;
import com.alvaza.internal.editor.modal.ExportConfig;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.ExtraDrawFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garroro.ByteWriter;
import garroro.ColorFeatureHandler;
import garroro.FileFeatureHandler;
import garroro.MediaCapabilities;

public final class EnhanceVideoEditor implements MediaEditorApi, EditorView {
    /**
     * Application context captured by initialize; static helpers use it for the content resolver,
     * assets and system services, and it stays null until initialize runs.
     */
    private static Context appContext;

    /**
     * A nonzero value is what release and EventHandler.handleMessage take to mean a live native
     * context; while it is zero, release skips native_release and queued events are dropped.
     */
    private long m_lNativeContext;
    /**
     * Partial wake lock acquired by exportInternal and released when the export-done event (200
     * with arg1 102) is dispatched.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Java mirror of the top-level sources, indexed by native id, used for id lookups from native
     * callbacks and for aspect computation.
     */
    private final MediaObjectList mediaList;
    /**
     * Delivers posted native events on the looper chosen in setupEditor; null only when no looper
     * is available, in which case posted events are dropped.
     */
    private EventHandler handler;
    private OnStartListener startListener;
    private OnCompleteListener completeListener;
    private OnErrorListener errorListener;
    private OnCustomEventListener customEventListener;
    private ExtraDrawListener extraDrawListener;
    /**
     * True between a successful opening native_getSnapshot call in takeSnapshot and a successful
     * cancelSnapshot; reset() uses it to close snapshot mode.
     */
    private boolean snapshotTaken = false;
    /**
     * Serializes drawCustomMedia so that renderRoot start/end pairs from concurrent native
     * callbacks cannot interleave.
     */
    private final Object lock = new Object();
    private OnMediaReadyListener mediaReadyListener;
    private ExportListener2 exportListener;
    private RenderNode renderRoot;
    /**
     * Filters added through registerFilter, keyed by ids handed out from 512 upward.
     */
    private static final SparseArray filters = new SparseArray();
    /**
     * File-backed filters from addFileFilter, keyed by the lowest free id from 256; with at most
     * 256 entries those ids stay within 256 to 511.
     */
    private static final SparseArray fileFilters = new SparseArray();
    /**
     * Feature handlers keyed by getFeatureId; postEventFromNative looks them up with what minus
     * 1000.
     */
    private static final SparseArray featureHandlers = new SparseArray();

    static {
        // Built-in handlers are put here directly, and registerFeature refuses ids already
        // present, so these entries cannot be replaced through registerFeature.
        FeatureHandler handler = new FileFeatureHandler();
        featureHandlers.put(handler.getFeatureId(), handler);
        handler = new ColorFeatureHandler();
        featureHandlers.put(handler.getFeatureId(), handler);
        handler = MediaCapabilities.getInstance();
        featureHandlers.put(handler.getFeatureId(), handler);
    }

    /**
     * Longest output side used by updateAspect; 720 until setMaxDimension, which never lets it
     * fall below 112.
     */
    private int
            maxDimension
            = 720;
    /**
     * Scratch probe result reused by getMediaSize for every native size query; release sets it to
     * null.
     */
    private ExportConfig probeInfo = new ExportConfig();
    private static boolean initialized;
    private FrameDataListener frameDataListener;
    /**
     * Reusable copy of the extra-draw parameter buffer, reallocated only when the incoming buffer
     * limit differs from its length.
     */
    private byte[] frameBuffer;
    /**
     * Audio option bits; bit 0 is the mute flag, and applyFeatures shifts the whole value left by
     * 10 into the flags it sends.
     */
    private int audioFlags;
    /**
     * Ratio from the last updateAspect; applyFeatures sends it to native as an int scaled by
     * 10000.
     */
    private double aspectRatio;
    /**
     * Output frame size, 640x360 until updateAspect replaces it from computeAspectRatio.
     */
    private int outputWidth = 640, outputHeight = 360;
    /**
     * Extra export option set by exportFastReverse and exportWithMode; exportInternal shifts it
     * left by 8 next to the mode ordinal, and it persists for later exports.
     */
    private int exportFlag;
    /**
     * Canvas size reported by native event 501 and used by drawCustomMedia when it starts the
     * render root.
     */
    private int canvasWidth;
    private int canvasHeight;
    private OnEventListener eventListener;
    private boolean preferFastBuild;
    private OnPositionListener positionListener;
    /**
     * Reused frame description handed to ExtraDrawListener; its fields are overwritten on each
     * drawExtraFrame call.
     */
    private ExtraDrawFrame extraDrawFrame;
    private static String libraryPath;

    /**
     * Free space in megabytes for the volume holding path, passed to native_export. An absolute
     * path that does not exist or is a file is replaced by its parent; a relative path (such as a
     * content URI string) or a missing parent falls back to the data directory. Four blocks are
     * held back: 4096-byte blocks with 1004 available give 1000 * 4096 bytes, about 3.9 MB, and
     * fewer than four free blocks give a negative value.
     */
    private double getFreeSpaceMb(String path) {
        File file = null;
        // An existing absolute directory is used as is.
        if (path.startsWith(File.separator)) {
            if (!(file = new File(path)).exists() || file.isFile()) {
                file = file.getParentFile();
            }
        }
        if (file == null || !file.exists()) {
            file = Environment.getDataDirectory();
        }
        StatFs fs = new StatFs(file.getAbsolutePath());
        long size, blocks;
        // When EditorUtils.isAvailable() is true the long-returning StatFs getters are used,
        // otherwise the int ones.
        if (EditorUtils.isAvailable()) {
            size = fs.getBlockSizeLong();
            blocks = fs.getAvailableBlocksLong() - 4;
        } else {
            size = fs.getBlockSize();
            blocks = fs.getAvailableBlocks() - 4;
        }
        return (double) (size * blocks) / 1024 / 1024;
    }

    /**
     * Returns a new FilterConfig as ShaderParams; it is not registered until passed to
     * registerFilter or addFilter.
     */
    public static ShaderParams createFilter() {
        return new FilterConfig();
    }

    /**
     * Picks the looper of the calling thread, or the main looper when the caller has none, so
     * listener callbacks arrive on that thread; must run after renderRoot is created because it is
     * handed to native_setup.
     */
    private void setupEditor() {
        // get current thread looper, if empty, continue use main looper
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else {
            handler = null;
        }
        // The weak reference is what postEventFromNative dereferences; once the editor is
        // collected, native callbacks get null back instead of reaching it.
        native_setup(new WeakReference<>(this), renderRoot);
    }


    /**
     * Builds a new list on each call: file filters first, then registered filters, each group in
     * ascending key order as SparseArray.valueAt iterates.
     */
    public static List getFilters() {
        final List list = new ArrayList();
        for (int i = 0; i < fileFilters.size(); i++) {
            list.add(fileFilters.valueAt(i));
        }
        for (int i = 0; i < filters.size(); i++) {
            list.add(filters.valueAt(i));
        }
        return list;
    }

    /**
     * Sends the same native_getSnapshot(2, 0, null) request that cancelSnapshot uses, without
     * touching snapshotTaken; true when the native result is non-negative.
     */
    public boolean requestSnapshot() {
        return native_getSnapshot(2, 0, null) >= 0;
    }

    /**
     * True when native reports a non-negative result; the export's final outcome still arrives
     * later through the export-done event.
     */
    public boolean cancelExport() {
        return native_cancelExport() >= 0;
    }


    /**
     * Reads rotation, size, audio presence and duration with MediaMetadataRetriever. It is static
     * synchronized, so all probes in the process run one at a time. Any RuntimeException,
     * including NumberFormatException from a missing key parsed as null, makes it return -1, and
     * the retriever is released on every path.
     */
    private static synchronized int loadMediaMetadata(String path, ExportConfig retValues) throws IOException {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int duration = -1;
        try {
            // Strings that EditorUtils turns into a Uri go through the context-based data source;
            // anything else is treated as a plain file path.
            Uri uri = EditorUtils.toUri(path);
            if (uri != null) {
                mmr.setDataSource(getAppContext(), uri);
            } else {
                mmr.setDataSource(path);
            }
            if (retValues != null) {
                // The rotation degrees are stored via setAudioBitrate and read back on the next
                // line to decide on a swap: a 1920x1080 stream with rotation 90 is stored as
                // 1080x1920, so the size is in display orientation.
                retValues.setAudioBitrate(Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                final boolean rotation =
                        retValues.getAudioBitrate() % 180 != 0;
                int width = Integer.parseInt(mmr.extractMetadata(rotation ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(mmr.extractMetadata(rotation ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                // The has-audio flag is stored through setFastStart; loadMedia reads it back with
                // isFastStart to decide whether to create an AudioObject.
                retValues.setFastStart("yes".equals(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
                retValues.setVideoSize(width, height);
            }
            // Duration is parsed last, so when it is missing the method returns -1 even though
            // retValues may already hold the size.
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException ignored) {
        } finally {
            mmr.release();
        }
        return duration;
    }

    /**
     * True when FileUtils finds the path; otherwise, for strings that convert to a Uri, tries to
     * open the Uri read-only and closes the descriptor at once. An IOException (including
     * FileNotFoundException) or a non-Uri string gives false.
     */
    public static boolean isMediaAccessible(final String path) {
        if (FileUtils.isExist(appContext, path)) {
            return true;
        }
        Uri uri = EditorUtils.toUri(path);
        if (uri != null) {
            try {
                ParcelFileDescriptor pfd = appContext.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    pfd.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Asks native whether every frame is a key frame; only a native result of exactly 1 counts as
     * true, and false is also returned with a warning before initialize.
     */
    public static boolean isAllKeyFrame(String path) {
        if (!isInitialized()) {
            EditorLog.warn("AlvaZa(Editor)", "AlvaZa not initialized!");
            return false;
        }
        return native_checkVideoIsAllKeyFrame(path) == 1;
    }

    /**
     * Same as loadMedia with the application context and audio, loop and force all false.
     */
    public static M createMediaObject(String path) {
        return loadMedia(appContext, path);
    }

    public static void setLibraryPath(String path) {
        libraryPath = path;
    }

    /**
     * Answers native query 400 with the reused probeInfo: the probed duration is stored via
     * setQuality and the pixel budget is set before getValues is returned. A negative duration
     * returns null. Synchronized because every query shares probeInfo.
     */
    private synchronized int[] getMediaSize(String path) throws IOException {
        int duration = loadMediaMetadata(path, probeInfo);
        if (duration >= 0) {
            probeInfo.setQuality(duration);
            probeInfo.setPixelBudget(1200000);
            return probeInfo.getValues();
        }
        return null;
    }


    /**
     * Shared entry for the fast and mode-specific exports: a null config becomes a default one,
     * its isAudioEnabled decides audio output, and isStandard is always true here.
     */
    private int exportMedia(String outPath, ExportConfig exportConfig, final AudioConfig2 audioConfig
            , ExportListener2 listener, final float dstAspect
            , final ExportMode mode, String quietData) {
        if (exportConfig == null) {
            exportConfig = new ExportConfig();
        }
        return exportInternal(outPath, exportConfig, audioConfig, listener, dstAspect
                , exportConfig.isAudioEnabled(), true, mode, quietData);
    }

    /**
     * Looks in registered filters first, then file filters; the removed config gets id -1 so
     * registerFilter will give it a new id if it is added again. Returns false when neither map
     * has the id.
     */
    public static boolean removeFilter(int filterId) {
        ShaderParams config = (ShaderParams) filters.get(filterId);
        if (config != null) {
            ((FilterConfig) config).assignId(-1);
            filters.remove(filterId);
            return true;
        }
        if ((config = (ShaderParams) fileFilters.get(filterId)) != null) {
            fileFilters.remove(filterId);
            ((FilterConfig) config).assignId(-1);
            return true;
        }
        return false;
    }

    /**
     * Looks up a top-level id, falling back to the children of the entry with id 0 when that entry
     * is an MGroup.
     */
    public M findMedia(int usid) {
        return findMediaOrChild(usid, 0);
    }

    /**
     * Clamps to [0, getDuration()] before seeking: with a 10000 ms duration, 12000 becomes 10000
     * and -5 becomes 0; a negative duration makes every seek go to 0.
     */
    public void seekTo(int msec, int mode) {
        native_seekTo(Math.max(Math.min(msec, getDuration()), 0), mode);
    }

    /**
     * Sends native feature action 3 with the mode; no result is returned.
     */
    public void setFeatureMode(int featureMode) {
        native_applyFeature(3, featureMode, 0, null);
    }

    /**
     * Shared export path. It derives the output size from the config and media, sends the video
     * values, audio values and mode flags to native, takes a wake lock, and starts the native
     * export, whose result is returned at once while progress and completion arrive as event 200.
     */
    private int exportInternal(String outPath, ExportConfig exportConfig
            , final AudioConfig2 audioConfig, final ExportListener2 listener
            , final float dstAspect, final boolean audioOutput
            , final boolean isStandard, final ExportMode mode, String quietData) {
        if (exportConfig == null) {
            exportConfig = new ExportConfig();
        }
        // Raises native logging to level 5 for the export; enableDebug does nothing before
        // initialize.
        enableDebug(5);
        final String value = EditorUtils.appendDisplayName(getAppContext(), outPath);
        // The longer configured side becomes the output limit, clamped to at least 112 by
        // setMaxDimension.
        setMaxDimension(Math.max(exportConfig.getVideoWidth(), exportConfig.getVideoHeight()));
        // This value reaches updateAspect as the square-crop argument and is true only when the
        // configured width and height differ and isStandard is set.
        final boolean isSquare = exportConfig.getVideoWidth() != exportConfig.getVideoHeight() && isStandard;
        // A dstAspect of -1 means use the configured width/height, e.g. 1280x720 gives 1.777; any
        // other value, including 0, is passed on, and values at or below 0 make computeAspectRatio
        // derive the ratio from the media.
        updateAspect(dstAspect == -1 ? (float) exportConfig.getVideoWidth() / (float) exportConfig.getVideoHeight() : dstAspect
                , audioOutput, isSquare);
        // The config is overwritten with the size updateAspect computed, so native receives the
        // aligned output size rather than the requested one.
        exportConfig.setVideoSize(this.outputWidth, this.outputHeight);
        final int[] audioValues = audioConfig != null ? audioConfig.getValues() : null;
        if (mode == ExportMode.EXPORT_MODE_REVERSE) {
            exportConfig.setPixelBudget(1200000);
        }
        // Flags pack the mode ordinal in the low bits and exportFlag from bit 8: reverse (ordinal
        // 2) with exportFlag 3 gives 2 | 768 = 770, and applyFeatures then adds audioFlags << 10,
        // so muting makes it 1794.
        applyFeatures(exportConfig.getValues(), audioValues, this.aspectRatio, mode.ordinal() | exportFlag << 8);
        exportListener = listener;
        final PowerManager pm = ((PowerManager) getAppContext().getSystemService(Context.POWER_SERVICE));
        if (pm != null) {
            // Not reference counted, so the single release on export-done ends it, and the 600000
            // ms timeout ends it after ten minutes if no done event arrives.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alvaza:WakeLock");
            try {
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(600000L);
            } catch (Exception ignored) {
                // Dropping the reference after a failed acquire means the export-done event will
                // not try to release it.
                wakeLock = null;
            }
        }
        // Free space is measured for the display-name path that native writes to.
        return native_export(value, quietData, getFreeSpaceMb(value));
    }


    /**
     * Answers native event 500: only CustomDrawM entries are drawn. The draw runs under lock on
     * the native caller's thread into the render root at the last canvas size from event 501, and
     * end is called even if drawFrame throws, with the exception printed.
     */
    private void drawCustomMedia(int usid, int timestamp) {
        M m = findMedia(usid);
        if (m instanceof CustomDrawM) {
            synchronized (lock) {
                final CustomDrawM cm = (CustomDrawM) m;
                final Canvas canvas = renderRoot.start(canvasWidth, canvasHeight);
                try {
                    cm.drawFrame(canvas, timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    renderRoot.end(canvas);
                }
            }
        }
    }

    /**
     * Stores the size reported by native event 501 for later custom draws.
     */
    private void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    /**
     * Values below 112 are raised to 112, e.g. 100 becomes 112.
     */
    public void setMaxDimension(int maxDimension) {
        this.maxDimension = Math.max(maxDimension, 112);
    }

    public static int addFileFilter(Context context, String path) {
        InputStream inputStream = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return -1;
            }
            if (path.startsWith("asset:/") && context != null) {
                inputStream = context.getAssets().open(path.replaceFirst("asset:///", "").replaceFirst("asset://", ""));
            } else {
                inputStream = new FileInputStream(path);
            }
            // available() is used only as a non-empty test; the stream content is not read.
            if (inputStream.available() <= 0 || fileFilters.size() >= 256) {
                return -1;
            }
            // Takes the lowest free id from 256 upward, so ids freed by removeFilter are reused.
            int actualId = 256;
            while (fileFilters.get(actualId) != null) {
                actualId++;
            }
            FilterConfig filterModal = new FilterConfig();
            filterModal.assignId(actualId);
            filterModal.setModeAndSource(1, path);
            fileFilters.put(actualId, filterModal);
            return actualId;
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * The flag is only read by buildWithOptions, and only when building for the player, where it
     * sets flag bit 2; returns this for chaining.
     */
    public EnhanceVideoEditor setPreferFastBuild(boolean preferFastBuild) {
        this.preferFastBuild = preferFastBuild;
        return this;
    }


    /**
     * Top-level entries are searched first; only when none has the id is the entry baseUsid
     * searched deeply (findChild with true) if it is an MGroup. Serves native event 600 and
     * drawExtraFrame.
     */
    private M findMediaOrChild(int usid, int baseUsid) {
        M m = mediaList.getMediaById(usid);
        if (m == null) {
            final M base = mediaList.getMediaById(baseUsid);
            if (base instanceof MGroup) {
                m = ((MGroup) base).findChild(usid, true);
            }
        }
        return m;
    }

    /**
     * Only FilterConfig is accepted; others give -1. An unassigned config (id -1) gets 512 plus
     * the current map size and is stored; a config that already has an id returns it without
     * touching the map. Registration here is Java-only, while addFilter also sends it to native.
     */
    public static int registerFilter(ShaderParams params) {
        if (params instanceof FilterConfig) {
            FilterConfig c = (FilterConfig) params;
            if (c.getId() == -1) {
                c.assignId(512 + filters.size());
                filters.put(c.getId(), c);
                return c.getId();
            }
            return c.getId();
        }
        return -1;
    }

    /**
     * Native event 98: hands the frame to FrameDataListener on the thread that called
     * postEventFromNative, casting the parcel to ByteBuffer; always returns null to native.
     */
    private Object dispatchFrameData(int width, int height, Object parcel) {
        if (frameDataListener != null) {
            frameDataListener.onFrameData(width, height, (ByteBuffer) parcel);
        }
        return null;
    }


    /**
     * True when native accepts the repeat setting with a non-negative result.
     */
    public boolean setAutoRepeat(final boolean repeat) {
        return native_setAutoRepeat(repeat) >= 0;
    }

    /**
     * Recomputes aspectRatio and the output size from the current list using the filtering
     * computeAspectRatio overload, then gives every EditorCallback entry the new size and clears
     * pending changes on every entry, so entries added later need their own apply call.
     */
    private void updateAspect(float dstAspect, boolean isAlignSimple, boolean isSquareCrop) {
        final FrameSize mEditSize = new FrameSize(0, 0);
        aspectRatio = computeAspectRatio(mediaList, dstAspect, getMaxDimension(), mEditSize
                , isAlignSimple, isSquareCrop);
        outputWidth = mEditSize.width;
        outputHeight = mEditSize.height;
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i) instanceof EditorCallback) {
                ((EditorCallback) mediaList.get(i)).apply(outputWidth, outputHeight, this);
            }
            ((M) mediaList.get(i)).clearChanges();
        }
    }

    /**
     * Native event 99. It fills the reused ExtraDrawFrame from the texture id, flags and a
     * parameter buffer, resolves the source object and calls ExtraDrawListener synchronously,
     * returning its long to native, or null when there is no listener, the listener throws, or a
     * referenced object cannot be found.
     */
    private Long drawExtraFrame(int textureId, int flags, Object parcel) {
        if (extraDrawListener != null) {
            if (extraDrawFrame == null) {
                extraDrawFrame = new ExtraDrawFrame();
            }
            // Transforms are reset to identity on each call so values a previous listener left
            // behind do not carry over.
            Matrix.setIdentityM(extraDrawFrame.transforms, 0);
            extraDrawFrame.textureId = textureId;
            extraDrawFrame.flags = flags;
            M object = null;
            long timestamp = 0;
            if (parcel instanceof ByteBuffer) {
                final ByteBuffer buffer;
                buffer = (ByteBuffer) parcel;
                final ByteWriter writer = ByteWriter.obtain();
                try {
                    final int cap = buffer.limit();
                    // Copies exactly limit() bytes, so the array is reused as long as the native
                    // buffer size stays the same.
                    if (frameBuffer == null || frameBuffer.length != cap) {
                        frameBuffer = new byte[cap];
                    }
                    buffer.get(frameBuffer);
                    writer.load(frameBuffer, 0, cap);
                    // read params
                    double sourceTimestamp = writer.readDouble();
                    extraDrawFrame.width = writer.readInt();
                    extraDrawFrame.height = writer.readInt();
                    extraDrawFrame.degress = writer.readInt();
                    int id = writer.readInt();

                    int parentId = writer.readInt();
                    // A positive id or parent id means the frame belongs to a source; if it cannot
                    // be found the listener is skipped and null is returned, and the finally block
                    // still recycles the writer.
                    if (id > 0 || parentId > 0) {
                        object = findMediaOrChild(id, parentId);
                        if (object == null) {
                            return null;
                        }
                    }
                    // With a source the timestamp is read as a percentage of its duration: 25 with
                    // an 8000 ms duration gives 2000; without one the raw value is truncated to
                    // long.
                    timestamp = (long) (object != null ? sourceTimestamp / 100 * object.getDuration() : sourceTimestamp);
                } catch (RuntimeException e) {
                    if (EditorUtils.isDebug()) {
                        e.printStackTrace();
                    }
                } finally {
                    writer.recycle();
                }
            }
            try {
                return extraDrawListener.onExtraDraw(this, object, timestamp, extraDrawFrame, null);
            } catch (RuntimeException e) {
                EditorLog.debug("AlvaZa(Editor)", "Draw frame failed,message:" + e.getMessage());
            }

        }
        return null;
    }

    /**
     * Runs on the EventHandler's looper and routes posted native events by what: 0 is ignored, 100
     * is an error, 200 is export or custom events, 1 start, 2 complete, 4 position, 5 generic
     * event, 6 media ready; any other code is logged.
     */
    private void dispatchMessage(Message msg) {
        final android.os.Handler h = msg.getTarget();
        switch (msg.what) {
            case 0: {
                return;
            }
            case 100: {
                EditorLog.error("AlvaZa(Editor)", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                if (errorListener != null) {
                    errorListener.onError(this, msg.arg1, msg.arg2);
                }
                return;
            }
            case 200: {
                // Codes 101 to 103 are export start, done and progress; code 102 releases the wake
                // lock before any listener check, so it is released even with no export listener.
                if (msg.arg1 >= 101 && msg.arg1 <= 103) {
                    if (msg.arg1 == 102) {
                        if (wakeLock != null) {
                            try {
                                wakeLock.release();
                            } catch (Exception ignored) {

                            } finally {
                                wakeLock = null;
                            }
                        }
                    }
                    if (exportListener != null) {
                        // With a listener, start and progress both schedule another progress tick
                        // 100 ms later, so progress is polled every 100 ms until done; clearing
                        // exportListener ends the polling at the next tick.
                        switch (msg.arg1) {
                            case 101:
                                break;
                            default:
                                return;
                            case 103: {
                                // Progress is reported out of 1000 and capped there, so a native
                                // 1042 is shown as 1000.
                                exportListener.onExportProgress(this, Math.min(native_getSavingProgress(), 1000), 1000);
                                break;
                            }
                            case 102: {
                                exportListener.onExportDone(this, msg.arg2);
                                // Removes the pending progress tick so no progress report follows
                                // the done callback.
                                h.removeMessages(200);
                                return;
                            }
                        }
                        if (msg.arg1 == 101) {
                            exportListener.onExportStart(this);
                        }
                        h.sendMessageDelayed(h.obtainMessage(200, 103, 0), 100);
                    }
                } else {
                    // Any other arg1 under what 200 goes to the custom event listener with its
                    // extra and parcel.
                    if (customEventListener != null) {
                        customEventListener.onCustomEvent(this, msg.arg1, msg.arg2, msg.obj);
                    }
                }
                return;
            }
            case 1: {
                if (startListener != null) {
                    startListener.onStart(this);
                }
                return;
            }
            case 2: {
                if (completeListener != null) {
                    completeListener.onComplete(this);
                }
                return;
            }
            case 4: {
                if (positionListener != null) {
                    positionListener.onPosition(this, msg.arg1);
                }
                return;
            }

            case 5: {
                if (eventListener != null) {
                    eventListener.onEvent(this, msg.arg1, msg.arg2);
                }
                return;
            }
            case 6: {
                if (mediaReadyListener != null) {
                    final Object obj = msg.obj;
                    if (obj != null) {
                        // onPrepare runs on the object before the listener sees it; a null parcel
                        // skips both.
                        final M object = (M) obj;
                        object.onPrepare();
                        mediaReadyListener.onMediaReady(object);
                    }
                }
                return;
            }
            default: {
                EditorLog.error("AlvaZa(Editor)", "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Aspect is always recomputed with simple alignment off; isAlignSimple instead decides whether
     * the device audio configuration is sent. Then starts an asynchronous native build with the
     * computed size, the preview height and -1.
     */
    void buildAsync(boolean isForPreview, float dstAspect, int previewHeight, boolean isAlignSimple, boolean isSquareCrop) {
        updateAspect(dstAspect, false, isSquareCrop);
        final int[] values = isAlignSimple ? createAudioConfig().getValues() : null;
        applyFeatures(null, values, this.aspectRatio, ExportMode.EXPORT_MODE_NORMAL.ordinal());
        native_buildAsync(outputWidth, outputHeight, previewHeight, -1, isForPreview);
    }

    /**
     * Action 1 sends the mode and option flags with audioFlags shifted left by 10 and the ratio
     * scaled to an int, e.g. 16/9 becomes 17777; action 2 sends the audio values, which may be
     * null.
     */
    private void applyFeatures(int[] exportValues, int[] audioValues, double aspectRatio, int flags) {
        native_applyFeature(1, flags | audioFlags << 10, (int) (aspectRatio * 10000), exportValues);
        native_applyFeature(2, 0, 0, audioValues);
    }

    /**
     * True when native accepts the refresh with a non-negative result.
     */
    public boolean refresh() {
        return native_refresh() >= 0;
    }


    /**
     * Removes removeMedia from the Java list, gives addMedia the current output size if it is an
     * EditorCallback, then applies the change natively. The finally block adds addMedia to the
     * Java list when it is a VisualM without a group even if native failed or threw; moveMedia is
     * passed only to native.
     */
    public boolean updateDataSource(final M removeMedia, final M addMedia, final M moveMedia,
                             final boolean isAddMediaChild, final boolean needAfterNewMedia) {
        mediaList.removeMedia(removeMedia);
        if (addMedia instanceof EditorCallback) {
            ((EditorCallback) addMedia).apply(outputWidth, outputHeight, this);
        }
        try {
            final int result = native_updateDataSource(removeMedia, addMedia, moveMedia, isAddMediaChild, needAfterNewMedia);
            if (result < 0) {
                EditorLog.error("AlvaZa(Editor)", "Update source failed,result: " + result);
            }
            return result >= 0;

        } finally {
            if (addMedia instanceof VisualM && ((VisualM) addMedia).getGroup() == null) {
                mediaList.addMedia(addMedia);
                addMedia.clearChanges();
            }
        }
    }

    /**
     * Folds one item into the running ratio state. The first item sets the ratio. Later items keep
     * it only when neither ratio is 1 and both are on the same side of 1, recording whether the
     * latest item matched exactly; otherwise the ratio is forced to 1 and false stops the scan.
     * E.g. 16/9 then 4/3 leaves ratio 16/9, unmatched, count 2; 16/9 then 9/16 gives 1.
     */
    private static boolean updateAspectState(AspectRatioProvider ro, AspectRatioState obj, float dstAspect) {
        obj.frameCount += 1;
        // A provider ratio of 0 leaves the state unset, so the next item is treated as the first.
        if (obj.ratio == 0) {
            obj.ratio = ro.getDisAspectRatio(dstAspect);
        } else if (!(obj.ratio == 1f || ro.getDisAspectRatio(dstAspect) == 1f
                || (obj.ratio > 1f && ro.getDisAspectRatio(dstAspect) < 1f)
                || (obj.ratio < 1f && ro.getDisAspectRatio(dstAspect) > 1f))) {
            obj.ratioMatched = obj.ratio == ro.getDisAspectRatio(dstAspect);
        } else {
            obj.ratio = 1f;
            obj.ratioMatched = false;
            return false;
        }
        return true;
    }

    @Override
    public boolean addDataSource(final M data) {
        if (data == null) {
            EditorLog.warn("AlvaZa(Editor)", "Data source invlid");
        } else if (data instanceof VisualM && ((VisualM) data).getGroup() != null) {
            EditorLog.warn("AlvaZa(Editor)", "Add Group child source id:" + data.getNativeId());
        } else if (mediaList.getMediaById(data.getNativeId()) != null) {
            EditorLog.warn("AlvaZa(Editor)", "Duplicate addDataSource id:" + data.getNativeId());
        } else {
            if (mediaList.addMedia(data)) {
                data.clearChanges();
                return native_addDataSource(data) >= 0;
            }
        }
        return false;
    }

    /**
     * Native action 5 with the bitmap and the path's native pointer; success only when native
     * returns a Long that is non-negative.
     */
    public boolean applyBitmapPath(Bitmap input, Path path, int tag) {
        Object obj = native_applyFeature(5, tag, 0, new Object[]{input, path.nativePtr});
        return obj instanceof Long && (long) obj >= 0;
    }

    /**
     * Sends opcode 2 with the level from bit 8: level 5 gives 2 | 1280 = 1282. Does nothing before
     * initialize.
     */
    public static void enableDebug(int level) {
        if (initialized) {
            native_opC(2 | (level << 8));
        }
    }

    /**
     * Loads with audio, loop and force all false.
     */
    public static M loadMedia(Context context, String path) {
        return loadMedia(context, path, false, false, false);
    }

    /**
     * Loads with loop and force false.
     */
    public static M loadMedia(Context context, String path, boolean audioEnabled) {
        return loadMedia(context, path, audioEnabled, false, false);
    }

    /**
     * Loads with force false.
     */
    public static M loadMedia(final Context context, String path, boolean audioEnabled, boolean loop) {
        return loadMedia(context, path, audioEnabled, loop, false);
    }

    /**
     * Builds a source object for a path classified by MIME substring: video, audio or image; any
     * other type gives null. A null context falls back to the application context, and an empty
     * path or missing initialize gives null.
     */
    public static M loadMedia(final Context context, String path, boolean audioEnabled, boolean loop, boolean force) {
        final Context c = context != null ? context : getAppContext();
        if (TextUtils.isEmpty(path)) {
            return null;
        } else if (!isInitialized()) {
            EditorLog.warn("AlvaZa(Editor)", "AlvaZa not initialized!");
            return null;
        } else {
            path = EditorUtils.appendDisplayName(c, path);
            String mediaType = EditorUtils.getMimeType(path);
            M media = null;
            if (mediaType.contains("video")) {
                ExportConfig values = new ExportConfig();
                // force is passed as probeMedia's isImage argument, so true skips
                // MediaMetadataRetriever and goes straight to the native probe.
                int duration = probeMedia(path, values, null, force);
                // The isFastStart slot holds the has-audio flag when the retriever probe
                // succeeded, so a video with audio loaded with audioEnabled becomes an AudioObject
                // of the same duration.
                if (audioEnabled && values.isFastStart()) {
                    media = new AudioObject(path, duration);
                } else {
                    media = new VideoObject(path, duration, values.getVideoWidth(), values.getVideoHeight(), values.isFastStart());
                }
            } else if (mediaType.contains("audio")) {
                int duration = probeMedia(path, null, null);
                media = new AudioObject(path, duration);
            } else if (mediaType.contains("image")) {
                ImageObject image = null;
                boolean isStatic = false;
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Only bounds are decoded, so no pixel memory is allocated; an undecodable stream
                // leaves outWidth and outHeight at 0 or below.
                options.inJustDecodeBounds = true;
                InputStream inputStream = null;
                try {
                    inputStream = FileFeatureHandler.openStream(c, path);
                    BitmapFactory.decodeStream(inputStream, null, options);
                } catch (IOException ignored) {
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                if (options.outWidth > 0 && options.outHeight > 0) {
                    image = new ImageObject(path, 0, options.outWidth, options.outHeight);
                    image.setRotation(EditorUtils.getExifRotation(c, path));
                    isStatic = true;
                    // The png test also matches apng, so any PNG, like gif, webp or motion types,
                    // is a candidate for animation and gets probed unless loop is set.
                    if (mediaType.contains("gif") || mediaType.contains("apng")
                            || mediaType.contains("png") || mediaType.contains("webp")
                            || mediaType.contains("motion")) {
                        isStatic = false;
                    }
                    media = image;
                }
                // A decodable static image skips probing; with loop true nothing is probed, so an
                // undecodable image then returns null.
                if (!loop && (image == null || !isStatic)) {
                    ExportConfig values = null;
                    if (image == null) {
                        values = new ExportConfig();
                    }
                    // Probed natively as an image; values is only created when bounds were
                    // unknown, so the size comes from the probe only in that case.
                    final int duration = probeMedia(path, values, null, true);
                    if (duration > 0) {
                        if (image == null) {
                            image = new ImageObject(path, duration, values.getVideoWidth(), values.getVideoHeight());
                            media = image;
                        }
                        // An animated PNG is relabeled image/motion-png in the MIME type set
                        // below.
                        if (mediaType.contains("png")) {
                            mediaType = "image/motion-png";
                        }
                        image.setMaxDuration(duration);
                        image.setAnimation(VisualM.AnimationType2.STATIC);
                    }
                }
            }
            if (media != null) {
                media.setMimeType(mediaType);
            }
            return media;
        }
    }

    @Override
    public void setMuteFlag(final boolean mute) {
        if (mute) {
            audioFlags |= 0x01;
        } else {
            audioFlags &= ~0x01;
        }
    }

    /**
     * 设置 导出参数 接口并设置监听回调接口
     *
     * @param outPath      文件路径
     * @param values       video values
     * @param audioConfig  audio values
     * @param listener     任务进度回调接口
     * @param dstAspectRatio exportAspectRatio
     */

    public int export(String outPath, ExportConfig values
            , AudioConfig2 audioConfig, ExportListener2 listener, float dstAspectRatio) {
        // Normal export whose audio output follows the config's isAudioEnabled (true for a null
        // config's default) and with isStandard true.
        return exportMedia(outPath, values, audioConfig, listener, dstAspectRatio, ExportMode.EXPORT_MODE_NORMAL, null);
    }

    /**
     * 设置 导出参数 接口并设置监听回调接口
     *
     * @param outPath      文件路径
     * @param values       video values
     * @param audioConfig  audio values
     * @param listener     任务进度回调接口
     * @param dstAspectRatio exportAspectRatio
     */

    public int export(String outPath, ExportConfig values
            , AudioConfig2 audioConfig, ExportListener2 listener, float dstAspectRatio, boolean audioEnabled, String quietData) {
        // isStandard is false here, so the square-crop argument to updateAspect is always false.
        return exportInternal(outPath, values, audioConfig, listener, dstAspectRatio, audioEnabled, false, ExportMode.EXPORT_MODE_NORMAL, quietData);
    }

    /**
     * 设置 导出参数 接口并设置监听回调接口
     *
     * @param outPath      文件路径
     * @param values       video values
     * @param audioConfig  audio values
     * @param listener     任务进度回调接口
     */

    public int export(String outPath, ExportConfig values
            , AudioConfig2 audioConfig, boolean isStandard, ExportListener2 listener) {
        // Delegates with no quietData.
        return export(outPath, null, values, audioConfig, isStandard, listener);
    }

    /**
     * A dstAspect of -1 makes the ratio come from the configured width and height.
     */
    public int export(String outPath, String quietData, ExportConfig values
            , AudioConfig2 audioConfig, boolean isStandard, ExportListener2 listener) {
        if (values == null) {
            values = new ExportConfig();
        }
        return exportInternal(outPath, values, audioConfig, listener, -1, values.isAudioEnabled(), isStandard, ExportMode.EXPORT_MODE_NORMAL, quietData);
    }


    /**
     * Native action 4 with the caller's action code and parcel; the native return value is passed
     * back unchanged.
     */
    public Object applyObjectFeature(int action, Object parcel) {
        return native_applyFeature(4, action, 0, parcel);
    }

    /**
     * Uses a default config, no audio config and dstAspect 0, which lets computeAspectRatio derive
     * the ratio from the media.
     */
    public int exportFastJoin(String outPath, ExportListener2 listener) {
        return exportMedia(outPath, null, null, listener, 0, ExportMode.EXPORT_MODE_FASTJOIN, null);
    }

    /**
     * exportFlag is stored on the editor and stays in effect for later exports until another call
     * changes it.
     */
    public int exportFastReverse(String outPath, int exportFlag, ExportListener2 listener) {
        this.exportFlag = exportFlag;
        return exportMedia(outPath, null, null, listener, 0, ExportMode.EXPORT_MODE_FAST_REVERSE, null);
    }


    /**
     * Native wave data wrapped in AudioWaveData; null before initialize or when native returns no
     * data.
     */
    public static AudioWavePointInfo getAudioWavePoint(String path, int step, int weight, int samplerate) {
        if (!isInitialized()) {
            EditorLog.warn("AlvaZa(Editor)", "AlvaZa not initialized!");
            return null;
        }
        byte[] data = native_getAudioWavePoint(path, step, weight, samplerate);
        return data != null ? new AudioWaveData(data) : null;
    }

    /**
     * Probe with the retriever allowed (isImage false).
     */
    public static int probeMedia(String path, final ExportConfig retValues
            , final AudioConfig2 audioConfig) {
        return probeMedia(path, retValues, audioConfig, false);
    }

    /**
     * Probe without stream info output.
     */
    public static int probeMedia(String path, final ExportConfig retValues
            , final AudioConfig2 audioConfig, boolean isImage) {
        return probeMedia(path, retValues, audioConfig, null, isImage);
    }

    /**
     * Returns duration in ms. The retriever is tried first unless the path ends with .ts or
     * isImage is set. A result at or below 0 falls back to the native probe, which fills fresh
     * configs when the caller passed none and copies the audio codec mode into the video config;
     * before initialize, the retriever is retried instead. Any exception returns 0, distinct from
     * the -1 of a failed retriever probe.
     */
    public static int probeMedia(String path, final ExportConfig retValues
            , final AudioConfig2 audioConfig, String[] streamsInfos, boolean isImage) {
        try {
            int duration = -1;
            path = EditorUtils.appendDisplayName(getAppContext(), path);
            if (!path.endsWith(".ts") && !isImage) {
                duration = loadMediaMetadata(path, retValues);
            }
            if (duration <= 0) {
                if (isInitialized()) {
                    ExportConfig vc = retValues != null ? retValues : new ExportConfig();
                    AudioConfig2 ac = audioConfig != null ? audioConfig : new AudioConfig2();
                    ac.reset();
                    // Audio values are reset first so nothing from an earlier probe remains in the
                    // caller's AudioConfig2.
                    duration = native_getMediaInfo(path, vc.getValues(), ac.getValues(), streamsInfos);
                    vc.setCodec(ac.getCodecMode());
                } else {
                    duration = loadMediaMetadata(path, retValues);
                    EditorLog.warn("AlvaZa(Editor)", "AlvaZa not initialized!");
                }
            }
            if (retValues != null) {
                retValues.setPixelBudget(1200000);
            }
            return duration;
        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * Keeps only MGroup entries and ImageObject entries that are neither SEO nor CustomDrawM, then
     * computes the ratio from those; all other entries do not affect the output size.
     */
    public static float computeAspectRatio(List mediaItems, float dstAspectRatio, int maxDimension, FrameSize outFrameSize
            , boolean isAlignSimple, boolean isSquare) {
        final List tempList = new ArrayList();
        try {
            for (Object item : mediaItems) {
                if (item instanceof MGroup || (item instanceof ImageObject
                        && !(item instanceof SEO) && !(item instanceof CustomDrawM))) {
                    tempList.add(item);
                }
            }
            return computeAspectRatio(tempList, outFrameSize, dstAspectRatio, maxDimension, isAlignSimple, isSquare);
        } finally {
            tempList.clear();
        }
    }

    /**
     * Uses a 720 limit with 16-pixel width alignment and square crop enabled.
     */
    public static float computeAspectRatio(List mediaItems, float dstAspectRatio, FrameSize outFrameSize) {
        return computeAspectRatio(mediaItems, dstAspectRatio, 720, outFrameSize, true, true);
    }

    /**
     * Picks the output ratio and fills outFrameSize. A positive dstAspectRatio is used directly;
     * otherwise the ratio comes from the items via updateAspectState, and 16/9 is used when there
     * are no items. Landscape keeps the width at maxDimension; portrait keeps the height there.
     * Alignment is 16 on the width when isAlignSimple, else 2.
     */
    public static float computeAspectRatio(final List mediaItems, FrameSize outFrameSize, float dstAspectRatio, int maxDimension, boolean isAlignSimple, boolean isSquareCrop) {
        float outWidth = 0, outHeight = 0;
        final AspectRatioState state = new AspectRatioState();
        if (dstAspectRatio <= 0 && (mediaItems != null && mediaItems.size() > 0)) {
            for (Object mediaItem : mediaItems) {
                if (!updateAspectState((AspectRatioProvider) mediaItem, state, dstAspectRatio)) {
                    break;
                }
            }
            // Two or more same-orientation items whose last one did not match exactly snap to 16/9
            // or 9/16; a single item keeps its own ratio.
            if (!state.ratioMatched && state.frameCount > 1 && state.ratio != 1f) {
                state.ratio = state.ratio > 1f ? 16 / 9f : 9 / 16f;
            }
        } else {
            state.ratio = dstAspectRatio > 0 ? dstAspectRatio : 16 / 9f;
        }
        if (state.ratio >= 1f) {
            if (state.ratio == 1f) {
                if (isSquareCrop) {
                    // Square crop uses the geometric mean of maxDimension and the short side of a
                    // 16:9 frame, about 540 for 720, instead of the full maxDimension.
                    outWidth = outHeight = EditorUtils.alignUp((int) Math.floor(
                            Math.pow(maxDimension * EditorUtils.alignUp((int) (maxDimension / (16 / 9f)), 2), 0.5)), isAlignSimple ? 16 : 2);
                } else {
                    outWidth = outHeight = EditorUtils.alignUp(maxDimension, isAlignSimple ? 16 : 2);
                }
            } else {
                outWidth = EditorUtils.alignUp(maxDimension, isAlignSimple ? 16 : 2);
            }
            // Width and height are equal only in the square case; otherwise, e.g. ratio 2 with
            // width 720, the height is alignUp(360, 2).
            outHeight = outWidth == outHeight ? outHeight : EditorUtils.alignUp((int) (outWidth / state.ratio), 2);
        } else {
            // A non-positive ratio becomes 16/9 but stays in this branch, so the height gets
            // maxDimension, the width about 1.78 times that, and 16/9 is returned.
            if (state.ratio <= 0) {
                state.ratio = 16 / 9f;
            }
            outHeight = EditorUtils.alignUp(maxDimension, 2);
            outWidth = EditorUtils.alignUp((int) (outHeight * state.ratio), isAlignSimple ? 16 : 2);
        }
        if (outFrameSize != null) {
            outFrameSize.width = (int) outWidth;
            outFrameSize.height = (int) outHeight;
        }
        return state.ratio;
    }

    /**
     * Opens snapshot mode once (flag 4 when b is set, else 0), then fills outFrame with black and
     * asks native to render the frame at timestamp into it. Returns false when snapshot mode could
     * not be opened.
     */
    public boolean takeSnapshot(int timestamp, Bitmap outFrame, boolean b) {
        int flags = 0;
        if (b) {
            flags = 4;
        }
        if (!snapshotTaken && native_getSnapshot(flags, 0, null) >= 0) {
            snapshotTaken = true;
        }
        if (snapshotTaken) {
            android.graphics.Canvas canvas = new android.graphics.Canvas(outFrame);
            canvas.drawColor(Color.BLACK);
            // Detaches the bitmap from the temporary Canvas before native writes into it.
            canvas.setBitmap(null);
            return native_getSnapshot(1, timestamp, outFrame) >= 0;
        }
        return false;
    }

    /**
     * Static snapshot straight to a file at the display-name path; false before initialize or on a
     * negative native result.
     */
    public static boolean takeSnapshotFile(String path, Bitmap bitmap, int timestamp, boolean transparent) {
        if (!isInitialized()) {
            EditorLog.warn("AlvaZa(Editor)", "AlvaZa not initialized!");
            return false;
        }
        return native_getSnapshot(EditorUtils.appendDisplayName(getAppContext(), path), bitmap, timestamp, transparent) >= 0;
    }


    /**
     * Sets up the process-wide native engine and must precede any constructor or loadMedia call.
     * initialized is cleared first and set only after native init succeeds, so an exception leaves
     * the library marked uninitialized.
     */
    public static void initialize(final Context context, final String developerKey
            , final String licenseInfo, String externalAssets, final String serialNumber) {
        if (context == null) {
            throw new IllegalArgumentException("Context invalid.");
        }
        // Native receives the extras in this fixed order: developer key, external assets, package
        // name joined to licenseInfo with a dash, APK size, serial number.
        final String[] info = new String[5];
        info[0] = developerKey;
        info[1] = externalAssets;
        appContext = context.getApplicationContext();
        final String packageName = new StringBuilder(appContext.getPackageName()).append("-").append(licenseInfo).toString();
        info[2] = packageName;
        info[3] = EditorUtils.getApkSize(appContext);
        info[4] = serialNumber;
        initialized = false;
        SurfaceRenderer.ensureLoaded();
        native_init(EditorUtils.isDebug(), EditorUtils.getProviderString(), info, appContext.getAssets());
        // The image reader's native side is set up only when CoreUtils.hasKitKat() is true.
        if (CoreUtils.hasKitKat()) {
            ExImageReader.native_init();
        }
        initialized = true;
    }

    /**
     * Sends the given audio values with normal mode and the current aspect, then builds at the
     * current output size; without a prior updateAspect that size is the 640x360 default. values
     * must not be null.
     */
    public boolean build(AudioConfig2 values) {
        applyFeatures(null, values.getValues(), this.aspectRatio, ExportMode.EXPORT_MODE_NORMAL.ordinal());
        return native_build(outputWidth, outputHeight, EnhancePlaybackView.getViewId(), 0) >= 0;
    }

    /**
     * isAlignSimple and fastStart feed updateAspect's alignment and square-crop arguments, while
     * isSquareCrop sets the config's hardware-encode value. Flag bit 1 marks a player build and
     * bit 2 preferFastBuild; a non-player build sends no feature values and native keeps what it
     * had.
     */
    public boolean buildWithOptions(boolean forPlayer
            , final float dstApsectRatio, boolean isSquareCrop
            , boolean isAlignSimple, boolean fastStart, int videoBackground) {
        int flags = forPlayer ? 1 : 0;
        updateAspect(dstApsectRatio, isAlignSimple, fastStart);
        if (flags != 0) {
            ExportConfig config = new ExportConfig();
            config.setHardwareEncode(isSquareCrop);
            config.setBackgroundColor(videoBackground);
            applyFeatures(config.getValues(), null, this.aspectRatio, ExportMode.EXPORT_MODE_NORMAL.ordinal());
            if (preferFastBuild) {
                flags |= 2;
            }
        }
        return native_build(outputWidth, outputHeight, EnhancePlaybackView.getViewId(), flags) >= 0;
    }


    /**
     * Registers in Java, then sends the filter bytes to native; returns the filter id on success,
     * the negative native result on failure (the Java registration is kept), or -1 for a
     * non-FilterConfig.
     */
    public int addFilter(ShaderParams params) {
        if (registerFilter(params) != -1) {
            int result = native_customFilter(0, ((FilterConfig) params).toBytes());
            if (result >= 0) {
                return params.getId();
            }
            return result;
        }
        return -1;
    }

    /**
     * The first handler for an id wins; a later one with the same id is refused with false.
     */
    public static boolean registerFeature(FeatureHandler handler) {
        if (featureHandlers.get(handler.getFeatureId()) != null) {
            return false;
        }
        featureHandlers.put(handler.getFeatureId(), handler);
        return true;
    }

    public int exportWithMode(String outPath, ExportConfig values, AudioConfig2
            audioConfig, int mode, final ExportListener2 listener
            , final float dstAspectRatio, int rate) {
        return exportWithMode(outPath, null, values, audioConfig, mode, listener, dstAspectRatio, rate);
    }

    /**
     * The caller's mode becomes exportFlag and the rate goes to native action 7 before export; the
     * export mode is always reverse, so exportInternal also sets the pixel budget.
     */
    public int exportWithMode(String outPath, String quietData, ExportConfig values, AudioConfig2
            audioConfig, int mode, final ExportListener2 listener
            , final float dstAspectRatio, int rate) {
        this.exportFlag = mode;
        native_applyFeature(7, rate, 0, null);
        return exportMedia(outPath, values, audioConfig, listener, dstAspectRatio, ExportMode.EXPORT_MODE_REVERSE, quietData);
    }

    /**
     * Native action 6 turns frame delivery on with 1 and off with 0, following whether a listener
     * is set.
     */
    public void setFrameDataListener(FrameDataListener listener) {
        frameDataListener = listener;
        native_applyFeature(6, listener != null ? 1 : 0, 0, null);
    }

    /**
     * A non-null surface is detached before being handed to native; null is passed to native as
     * is.
     */
    public void setRenderer(SurfaceRenderer surface) {
        if (surface != null) surface.detach();
        native_setRenderer(surface);
    }

    public void setMediaReadyListener(OnMediaReadyListener mediaReadyListener) {
        this.mediaReadyListener = mediaReadyListener;
    }

    public void setCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    public void setErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setCustomEventListener(OnCustomEventListener customEventListener) {
        this.customEventListener = customEventListener;
    }

    public void setStartListener(OnStartListener startListener) {
        this.startListener = startListener;
    }

    public void setPositionListener(OnPositionListener listener) {
        this.positionListener = listener;
    }

    public void setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Sorts by sort weight only when the list is a MediaObjectList with two or more entries; any
     * other list is left untouched.
     */
    public static void sortMediaList(List mediaItems) {
        if (mediaItems.size() > 1 && mediaItems instanceof MediaObjectList) {
            Collections.sort(mediaItems, (MediaObjectList) mediaItems);
        }
    }

    /**
     * True when native accepts the audio update with a non-negative result.
     */
    public boolean updateAudioSource(AudioObject audioMediaObject, int updateId) {
        return native_updateAudioSource(audioMediaObject, updateId) >= 0;
    }

    /**
     * Throws before initialize. The render root must exist before setupEditor hands it to
     * native_setup, and filters registered so far are sent to the new native context last.
     */
    public EnhanceVideoEditor() {
        if (!initialized) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        mediaList = new MediaObjectList();
        renderRoot = RenderNode.createRootNode();
        setupEditor();
        registerCustomFilters();
    }


    private native void native_buildAsync(int mWidth, int mHeight, int previewHeight, int i, boolean isForPreView);

    private native int native_build(int outputWidth, int outputHeight, int exportFlag, int ARGBPreview);

    private native int native_customFilter(int mode, byte[] data);

    private static native int native_getMediaInfo(String path, int[] values, int[] audioValues, String[] streamsInfos);

    private static native byte[] native_getAudioWavePoint(String pathname, int pointCount, int pointOffset, int samplerate);

    private native int native_addDataSource(M m);

    private native int native_updateAudioSource(M min, int updateId);

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native int native_getSavingProgress();

    private native int native_export(String path, String quietData, double freeSpace);

    /**
     * Actions used here: 0 or 4 when takeSnapshot opens snapshot mode, 1 to render a frame into
     * the bitmap, and 2 from requestSnapshot and cancelSnapshot.
     */
    private native int native_getSnapshot(int i, int j, Bitmap bitmap);

    private static native int native_getSnapshot(String path, Bitmap bmp, int timestamp, boolean ouput);

    /**
     * Action codes used in this class: 1 mode and option flags, 2 audio values, 3 feature mode, 4
     * object feature, 5 bitmap path, 6 frame-data toggle, 7 export rate.
     */
    private native Object native_applyFeature(int action, int i, int i1, Object arg);

    private native int native_cancelExport();

    private native void native_start();

    private native void native_pause();

    private native void native_stop();

    private native void native_setup(Object manager, Object arg);

    private native int native_updateDataSource(M pos, M input, M nextRender, boolean addNext, boolean handleRuntime);

    private native void native_reset();

    private native int native_refresh();

    private native void native_release();

    private native void native_seekTo(int msec, int seekType);

    private native int native_setAutoRepeat(boolean autoRepeat);

    private native void native_finalize();

    private native void native_setRenderer(SurfaceRenderer surface);

    private native boolean native_isPlaying();

    private static native void native_init(boolean debug, String appVersion, String[] extras, Object assetNative);

    private static native void native_opC(int i, int... args);


    /**
     * Single entry for native callbacks. Codes 1000 and up go to a registered feature handler on
     * the calling thread. 400, 500, 501, 600, 98 and 99 are answered synchronously with the
     * editor, and other codes from 500 to 598 are ignored. Everything else is posted to the
     * EventHandler and returns null at once. Once the editor is collected, every non-feature call
     * returns null.
     */
    private static Object postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) throws IOException {

        //feature support
        if (what >= 1000) {
            // A code of 1000 or more with no handler falls through and is eventually posted, where
            // dispatchMessage logs it as unknown.
            FeatureHandler handler = (FeatureHandler) featureHandlers.get(what - 1000);
            if (handler != null) {
                return handler.handleFeature(arg1, arg2, obj);
            }
        }
        final EnhanceVideoEditor ve = (EnhanceVideoEditor) ((WeakReference) weakThiz).get();
        if (ve == null) {
            return null;
        }
        if (400 == what) {
            return ve.getMediaSize((String) obj);
        } else if (what >= 500 && what < 599) {
            if (what == 501) {
                ve.setCanvasSize(arg1, arg2);
            } else if (what == 500) {
                ve.drawCustomMedia(arg1, arg2);
            }
        } else if (what == 600) {
            return ve.findMediaOrChild(arg1, arg2);
        } else if (what == 98) {
            return ve.dispatchFrameData(arg1, arg2, obj);
        } else if (what == 99) {
            return ve.drawExtraFrame(arg1, arg2, obj);
        } else if (ve.handler != null) {
            android.os.Message msg = ve.handler.obtainMessage(what, arg1, arg2, obj);
            ve.handler.sendMessage(msg);
            return null;
        }
        return null;
    }

    /**
     * Reads the device output sample rate and frames per buffer, falling back to 44100 and 192
     * when a property is missing or not a number; without an AudioManager the config keeps its
     * defaults.
     */
    private AudioConfig2 createAudioConfig() {
        AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        AudioConfig2 audioConfig = new AudioConfig2();
        if (am != null) {
            int sampleRate = 44100;
            try {
                sampleRate = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            } catch (Exception ignored) {
            }
            int bufferSize = 192;
            try {
                bufferSize = Integer.parseInt(am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            } catch (Exception ignored) {
            }
            audioConfig.setBufferSize(bufferSize);
            audioConfig.setSampleRate(sampleRate);
        }
        return audioConfig;
    }


    /**
     * Empties both static filter maps; always returns true.
     */
    public static boolean clearAll() {
        fileFilters.clear();
        filters.clear();
        return true;
    }


    /**
     * release guards each step, so running it here after an explicit release is harmless for the
     * render root and handler, and native_release is skipped while the native context is zero.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public int getCurrentPosition() {
        return native_getCurrentPosition();
    }

    public int getDuration() {
        return native_getDuration();
    }

    public int getMaxDimension() {
        return maxDimension;
    }

    public boolean isPlaying() {
        return native_isPlaying();
    }

    public void pause() {
        native_pause();
    }

    /**
     * Builds with the device's output audio configuration.
     */
    public boolean prepare() {
        return build(createAudioConfig());
    }

    /**
     * Resets first while the native context is still usable, destroys the render root, drops every
     * listener and clears pending handler messages so nothing queued is delivered afterwards.
     */
    public void release() {
        reset();
        if (renderRoot != null) {
            renderRoot.destroy();
            renderRoot = null;
        }
        startListener = null;
        completeListener = null;
        errorListener = null;
        customEventListener = null;
        extraDrawListener = null;
        mediaReadyListener = null;
        startListener = null;
        exportListener = null;
        eventListener = null;
        frameDataListener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        probeInfo = null;
        //needs the last.
        if (m_lNativeContext != 0) {
            native_release();
        }
    }

    /**
     * Closes any open snapshot, clears the Java list (syncing each entry as MediaObjectList.clear
     * does), then resets native.
     */
    public void reset() {
        if (snapshotTaken) {
            cancelSnapshot();
        }
        if (mediaList != null) {
            mediaList.clear();
        }
        native_reset();
    }

    /**
     * The flag is cleared only when native accepts the close, so a failed close can be retried.
     */
    public boolean cancelSnapshot() {
        if (snapshotTaken) {
            if (native_getSnapshot(2, 0, null) >= 0) {
                snapshotTaken = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public void setExtraDrawListener(ExtraDrawListener listener) {
        this.extraDrawListener = listener;
    }

    public void start() {
        native_start();
    }

    public void stop() {
        native_stop();
    }

    public static native String native_ce(String srcPath, String dstPath, int actionType);

    public static native int apng2gif(String path, String dstPath, int maxSize, int frames, int fps, int initVal, String options);

    private static native int native_checkVideoIsAllKeyFrame(String videoPath);

    public static Context getAppContext() {
        return appContext;
    }

    // Registers all known custom filters with the native side.
    private void registerCustomFilters() {
        // A single exception ends both loops, so filters after it are not sent; native return
        // codes are ignored.
        try {
            for (int i = 0; i < fileFilters.size(); i++) {
                native_customFilter(0, ((FilterConfig) fileFilters.valueAt(i)).toBytes());
            }
            for (int i = 0; i < filters.size(); i++) {
                native_customFilter(0, ((FilterConfig) filters.valueAt(i)).toBytes());
            }
        } catch (Exception e) {
            EditorLog.warn("AlvaZa(Editor)", "Register custom filter failed." + e.getMessage());
        }
    }

    public static String getLibraryPath() {
        return libraryPath;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * export listener
     */
    public interface ExportListener2 {
        /**
         * export task start
         *
         * @param hudle current editor
         */
        void onExportStart(EnhanceVideoEditor hudle);

        /**
         * @param retCode         Is less than 0 if failed
         */
        void onExportDone(EnhanceVideoEditor vEEncodeOptions, final int retCode);

        /**
         * export progress
         *
         * @param current   current
         * @param totalTime totalTime
         */
        void onExportProgress(EnhanceVideoEditor vEEncodeOptions, int current, int totalTime);

    }

    /**
     * Called on the handler's looper for posted event 1.
     */
    public interface OnStartListener {

        /**
         * @param hudle current editor
         */
        void onStart(EnhanceVideoEditor hudle);
    }

    /**
     * Called on the handler's looper for posted event 2.
     */
    public interface OnCompleteListener {

        /**
         * @param hudle current editor
         */
        void onComplete(EnhanceVideoEditor hudle);
    }

    /**
     * error listener
     */
    public interface OnErrorListener {

        /**
         * @param hudle     current editor
         * @param errorType error type
         * @param action    Fail Action
         */
        boolean onError(EnhanceVideoEditor hudle, int errorType, int action);
    }

    /**
     * custom event listener
     */
    public interface OnCustomEventListener {

        /**
         * Callback method.
         *
         * @param hudle current editor
         */
        boolean onCustomEvent(EnhanceVideoEditor hudle, int what, int extra, Object parcel);
    }

    /**
     * Called synchronously on the native callback thread for event 99; the returned long goes back
     * to native.
     */
    public interface ExtraDrawListener {

        /**
         * @param hudle      current editor
         * @param object     media object
         * @param timestamp  timestamp
         * @param frame      extra frame info
         * @param postParams post values
         */
        long onExtraDraw(EnhanceVideoEditor hudle, M object,
                         long timestamp, ExtraDrawFrame frame,
                         Object postParams);
    }

    /**
     * Called on the handler's looper for event 4 with arg1 as the position.
     */
    public interface OnPositionListener {

        /**
         * @param hudle    current editor
         * @param position position
         */
        void onPosition(EnhanceVideoEditor hudle, int position);
    }

    /**
     * Called on the handler's looper for event 5 with both event arguments.
     */
    public interface OnEventListener {

        /**
         * @param hudle      current editor
         * @param eventCode  eventCode
         */
        void onEvent(EnhanceVideoEditor hudle, int eventCode, int para1);
    }

    /**
     * Called on the handler's looper for event 6 after onPrepare has run on the object.
     */
    public interface OnMediaReadyListener {

        /**
         * @param m media object
         */
        void onMediaReady(M m);
    }

    /**
     * Called synchronously on the native callback thread for event 98 while frame delivery is
     * enabled.
     */
    public interface FrameDataListener {

        /**
         * @param width      frame width
         * @param height     frame height
         * @param byteBuffer frame data
         */
        void onFrameData(int width, int height, ByteBuffer byteBuffer);
    }

    /**
     * Holds a strong reference to the editor and drops messages once its native context is zero.
     */
    private static class EventHandler extends android.os.Handler {
        private final EnhanceVideoEditor editor;

        public EventHandler(EnhanceVideoEditor editor, Looper looper) {
            super(looper);
            this.editor = editor;
        }

        @Override
        public void handleMessage(Message msg) {
            if (editor == null || editor.m_lNativeContext == 0) {
                EditorLog.warn("AlvaZa(Editor)", "EnhanceVideoEditor went away with unhandled events");
                return;
            }
            editor.dispatchMessage(msg);
        }
    }


    /**
     * Ordered list of top-level entries with an id index kept beside it; add routes to addMedia,
     * positional insert and addAll at an index throw, and as a Comparator it orders by sort
     * weight.
     */
    static class MediaObjectList extends ArrayList implements Comparator {
        private final SparseArray mediaById = new SparseArray();

        public MediaObjectList() {
        }

        synchronized M getMediaById(int usid) {
            return (M) mediaById.get(usid);
        }

        @Override
        public void add(int index, Object object) {
            insertMedia(index, (M) object);
        }

        @Override
        public synchronized boolean addAll(int index, Collection collection) {
            throw new UnsupportedOperationException("Not support!");
        }

        /**
         * Removes the given object and also the indexed object with the same id, which may be a
         * different instance. Returns false when the id is not indexed, although the given object
         * has already been removed from the list by then.
         */
        public synchronized boolean removeMedia(final M m) {
            if (m != null) {
                super.remove(m);
                final M t = (M) mediaById.get(m.getNativeId());
                if (t == null) {
                    return false;
                }
                mediaById.remove(m.getNativeId());
                super.remove(t);
                return true;
            } else {
                return false;
            }
        }

        public synchronized void insertMedia(int index, M insertItem) {
            throw new UnsupportedOperationException("Not support!");
        }

        @Override
        public boolean add(Object object) {
            return addMedia((M) object);
        }

        /**
         * Ids not yet indexed are indexed and, if unweighted, weighted after the current end: with
         * three entries, two new ones get 3 and 4. The list itself receives the whole collection.
         */
        @Override
        public synchronized boolean addAll(Collection collection) {
            final ArrayList c = new ArrayList();
            M m;
            for (Object o : collection) {
                m = (M) o;
                if (mediaById.get(m.getNativeId()) == null) {
                    c.add(m);
                    mediaById.append(m.getNativeId(), m);
                }
            }
            for (int i = 0; i < c.size(); i++) {
                m = (M) c.get(i);
                if (m.isSortWeightUnset()) {
                    m.setSortWeight(size() + i);
                }
            }
            return super.addAll(collection);
        }

        /**
         * Clears every entry's sort weight through resetSortWeight.
         */
        public synchronized void updateAll() {
            M object;
            for (Object o : this) {
                object = (M) o;
                object.resetSortWeight();
            }
        }

        /**
         * at the the End
         */
        public synchronized boolean addMedia(M m) {
            return addMediaAfter(m, null, false);
        }

        /**
         * Inserts target before tail, or just after it when inside is set, or at the end when tail
         * is null or not in the list. Null, group children and ids already indexed are rejected.
         * With [A, B, C] and tail B, the result is [A, X, B, C], or [A, B, X, C] when inside.
         */
        public synchronized boolean addMediaAfter(M target, M tail, boolean inside) {
            if (target == null) {
                return false;
            }
            if (target instanceof VisualM && ((VisualM) target)
                    .getGroup() != null) {
                EditorLog.warn("AlvaZa(Editor)", "Add invalid child media");
                return false;
            }
            if (mediaById.get(target.getNativeId()) != null) {
                return false;
            }
            int sort = size();
            try {
                if (tail != null) {
                    for (int index = 0; index < size(); index++) {
                        if (((M) get(index)).getNativeId() == tail.getNativeId()) {
                            sort = index;
                            if (inside) {
                                sort = Math.min(sort + 1, size());
                            }
                            break;
                        }
                    }
                }
                super.add(sort, target);
            } catch (Exception ignored) {
                return false;
            }
            // Entries from the insertion point onward that have no weight take their index;
            // existing weights are kept, so sorting preserves their earlier relative order.
            mediaById.append(target.getNativeId(), target);
            if (sort < size()) {
                for (int i = sort; i < size(); i++) {
                    M object = (M) get(i);
                    if (object.isSortWeightUnset()) {
                        object.setSortWeight(i);
                    }
                }
            } else if (target.isSortWeightUnset()) {
                target.setSortWeight(size());
            }
            return true;
        }


        /**
         * Releases group children and each entry, then clears, which also syncs each entry before
         * emptying the list.
         */
        public synchronized void releaseAll() {
            M item;
            for (Object o : this) {
                item = (M) o;
                if (item instanceof MGroup) {
                    ((MGroup) item).releaseChildren();
                }
                item.release();
            }
            clear();
        }

        /**
         * Empties the id index first, then updates group children and syncs every entry before
         * emptying the list.
         */
        @Override
        public synchronized void clear() {
            mediaById.clear();
            M item;
            for (Object o : this) {
                item = (M) o;
                if (item instanceof MGroup) {
                    ((MGroup) item).updateChildren(true);
                }
                item.syncAll();
            }
            super.clear();
        }

        /**
         * A null on either side compares as equal; otherwise compares sort weights only.
         */
        public int compareMedia(M m1, M m2) {
            if (m1 == null || m2 == null) return 0;
            if (m1.getSortWeight() < m2.getSortWeight()) {
                return -1;
            } else if (m1.getSortWeight() > m2.getSortWeight()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object oldItem, Object newItem) {
            return compareMedia((M) oldItem, (M) newItem);
        }
    }

    /**
     * Extension point for native events with what of 1000 plus the handler id; handleFeature
     * receives both event arguments and the parcel, and its return value goes back to native.
     */
    public interface FeatureHandler {

        int getFeatureId();

        /**
         * @param currentValue Current value
         * @param features     Features
         * @param parcel       Parcel
         * @return Here we can return everything we want
         */
        Object handleFeature(int currentValue, int features, Object parcel);
    }

    /**
     * Running state for updateAspectState: items seen, the current ratio (0 until set) and whether
     * the last item matched it exactly.
     */
    private static class AspectRatioState {
        public int frameCount = 0;
        public float ratio = 0;
        public boolean ratioMatched = false;
    }

    /**
     * Mutable width and height used as an out parameter by computeAspectRatio; equality is by both
     * fields, and the hash of 1280x720 is 1280 * 32713 + 720 = 41873360.
     */
    public static class FrameSize {
        public int width;
        public int height;

        public FrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public FrameSize() {
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof FrameSize)) {
                return false;
            }
            FrameSize frameSize = (FrameSize) o;
            return this.width == frameSize.width && this.height == frameSize.height;
        }

        @Override
        public int hashCode() {
            return width * 32713 + height;
        }
    }

    /**
     * Ordinals go to native in the low bits of the mode flags (normal 0, fast join 1, reverse 2,
     * fast reverse 3, convert 4), so reordering the constants changes what native receives.
     */
    private enum ExportMode {
        EXPORT_MODE_NORMAL,
        EXPORT_MODE_FASTJOIN,
        EXPORT_MODE_REVERSE,
        EXPORT_MODE_FAST_REVERSE,
        EXPORT_MODE_CONVERT,

    }

}
