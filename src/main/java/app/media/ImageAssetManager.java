/*
 * Serves bitmaps by media id from two byte-bounded LRU caches: a primary cache for normal requests
 * and a media cache for ids in the skip list or passed to preload. On a cache miss the id is
 * looked up in the supplied map of media items, and the resource fetcher is tried first. If that
 * gives no content, the image file is decoded from the asset folder, which is either a file-system
 * path or an APK asset path. Every hit is returned in a pooled BitmapResource together with the
 * layer info from the layer source. Call setAssetFolder before the disk fallback can work.
 */
package app.media;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.FragmentInfoImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.media3.SynchronizedPool;

import animation.MediaItem;
import resource.ResourceFetcher;

public class ImageAssetManager {
    /**
     * Both locks are static, so cache writes from all instances of this class queue on the same
     * two monitors.
     */
    private static final Object cacheLock = new Object();
    private static final Object mediaLock = new Object();
    /**
     * Byte budgets for bitmapCache and mediaCache; the caches measure entries with getByteCount,
     * so these limits are bytes.
     */
    private final int primaryCacheSize;
    private final int secondaryCacheSize;
    private final Map plainCache = new HashMap();
    private final Context context;
    private String assetFolder;
    private Map mediaById;
    private ResourceFetcher resourceLoader;
    /**
     * While this is null, getResource sends every id through the primary cache.
     */
    private ArrayList skipList = null;
    private boolean useLruCache = true;
    private LruCache bitmapCache;
    private LruCache mediaCache;
    private boolean lowMemory;
    private FragmentInfoImpl layerSource;
    /**
     * Holds file names, not ids; it only grows until release clears it.
     */
    private ArrayList failedIds;

    private ImageAssetManager(Context context) {
        this.context = context;
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Clamps maxMemory/8 to between 10 MiB and 60 MiB, for example 256 MiB max gives 32 MiB,
        // and 1 GiB gives 128 MiB, capped to 60 MiB.
        this.primaryCacheSize = (int) Math.max(Math.min(6.291456E7f, maxMemory / 8), 1.048576E7f);
        // Clamps maxMemory/20 to between 8 MiB and 20 MiB, for example 128 MiB max gives 6.4 MiB,
        // which is raised to 8 MiB.
        this.secondaryCacheSize = (int) Math.max(Math.min(2.097152E7f, maxMemory / 20), 8.388608E6f);
        LogUtil.i("ImageAssetManager", "ImageAssetManager: " + (((float) this.primaryCacheSize) / 1048576.0f) + " bg:" + (((float) this.secondaryCacheSize) / 1048576.0f) + " max:" + (((float) maxMemory) / 1048576.0f) + " itemSize:" + 3.515625f);
    }

    public ImageAssetManager(Context context, ResourceFetcher resourceFetcher, Map map, boolean lowMemory) {
        this(context);
        this.failedIds = new ArrayList();
        this.lowMemory = lowMemory;
        // Nothing in this class sets useLruCache to false, so the caches are created here.
        if (this.useLruCache) {
            initCaches();
        }
        // The map is kept by reference, so later changes made by the caller are seen by lookups.
        this.mediaById = map;
        setResourceLoader(resourceFetcher);
    }

    /**
     * Does not close the stream; readJpg closes it after decoding.
     */
    private BitmapEx decodeBitmap(InputStream stream) {
        BitmapExFactory.Options options = new BitmapExFactory.Options();
        options.inScaled = true;
        options.inDensity = 160;
        return BitmapExFactory.decodeStream(stream, null, options);
    }

    /**
     * Null or recycled bitmaps are not stored. When a key is replaced, LruCache calls
     * entryRemoved, which recycles the old bitmap, so the value returned here is already recycled.
     */
    private BitmapEx putInCache(String key, BitmapEx bitmap) {
        synchronized (cacheLock) {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            if (!this.useLruCache) {
                return (BitmapEx) this.plainCache.put(key, bitmap);
            }
            return (BitmapEx) this.bitmapCache.put(key, bitmap);
        }
    }

    /**
     * Decodes the item's file from assetFolder, stores the bitmap under the item id in the media
     * cache when fetchMedia is set or in the primary cache otherwise, and wraps it. It returns
     * null when no folder is set, when the file failed before, or when decoding gives nothing.
     */
    private ResourceFetcher.FetchResult readJpg(MediaItem item, boolean fetchMedia) {
        InputStream stream;
        InputStream stream2 = null;
        LogUtil.i("ImageAssetManager", "readJPGById: " + fetchMedia + " " + this.assetFolder);
        if (TextUtils.isEmpty(this.assetFolder)) {
            return null;
        }
        String baseName = item.getFileName();
        String fullPath = this.assetFolder + baseName;
        // files that failed once are not read again
        if (this.failedIds.contains(baseName)) {
            LogUtil.w("ImageAssetManager", "readJPGById: failed: " + baseName);
            return null;
        }
        BitmapEx decoded = null;
        try {
            // With folder "/sdcard/app/" and file "a.jpg" this opens /sdcard/app/a.jpg from disk;
            // with "images/" it opens images/a.jpg from the APK assets.
            if (this.assetFolder.startsWith("/")) {
                stream = new FileInputStream(fullPath);
            } else {
                AssetManager assets = this.context.getAssets();
                stream = assets.open(fullPath);
            }
            // stream2 is set only after the open succeeds, so when open throws, the handlers have
            // nothing to close.
            stream2 = stream;
            BitmapEx bitmap = decodeBitmap(stream2);
            if (stream2 != null) {
                try {
                    stream2.close();
                } catch (IOException exception) {
                    LogUtil.w("ImageAssetManager", "readJPGById: close " + exception);
                }
            }
            decoded = bitmap;
        } catch (IOException exception2) {
            // A file that cannot be opened or read is recorded by name so that later calls skip it
            // at once.
            Log.w("ImageAssetManager", "readJPGById>Unable to open", exception2);
            this.failedIds.add(baseName);
            if (stream2 != null) {
                try {
                    stream2.close();
                } catch (IOException exception3) {
                    LogUtil.w("ImageAssetManager", "readJPGById: close " + exception3);
                }
            }
            return null;
        } catch (Exception exception4) {
            // Decode errors are also recorded, but execution falls through with decoded still
            // null, so the null check below logs the path and returns null.
            Log.w("ImageAssetManager", "readJPGById:  exception:" + exception4);
            this.failedIds.add(baseName);
            if (stream2 != null) {
                try {
                    stream2.close();
                } catch (IOException exception5) {
                    LogUtil.w("ImageAssetManager", "readJPGById: close " + exception5);
                }
            }
        } catch (Throwable th) {
            // Any other throwable closes the stream and propagates to the caller.
            if (stream2 != null) {
                try {
                    stream2.close();
                } catch (IOException exception6) {
                    LogUtil.w("ImageAssetManager", "readJPGById: close " + exception6);
                }
            }
            throw th;
        }
        if (decoded == null) {
            LogUtil.w("ImageAssetManager", "readJPGById: bitmap is null, " + fullPath);
            return null;
        }
        if (fetchMedia) {
            putInMediaCache(item.getId(), decoded);
        } else {
            putInCache(item.getId(), decoded);
        }
        // The wrapper comes from a shared pool; the caller should recycle it when done, which
        // releases the wrapper but leaves the bitmap in the cache.
        return BitmapResource.obtain(decoded, getLayerInfo(item.getId()));
    }

    private BitmapEx putInMediaCache(String key, BitmapEx bitmap) {
        synchronized (mediaLock) {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            return (BitmapEx) this.mediaCache.put(key, bitmap);
        }
    }

    // both caches recycle bitmaps on eviction and are sized by byte count
    private void initCaches() {
        // In low-memory mode each budget is cut to 60 percent, for example 32 MiB becomes about
        // 19.2 MiB.
        this.bitmapCache = new LruCache((int) (this.lowMemory ? ((float) this.primaryCacheSize) * 0.6f : this.primaryCacheSize)) {
            // The super call reaches LruCache's own entryRemoved, not the override below. LruCache
            // calls the hook on eviction, removal, and replacement by put, so a bitmap handed out
            // earlier becomes unusable once its entry leaves the cache.
            protected void recycleEvicted(boolean evicted, String key, BitmapEx oldBitmap, BitmapEx newBitmap) {
                super.entryRemoved(evicted, key, oldBitmap, newBitmap);
                if (oldBitmap != null) {
                    synchronized (oldBitmap) {
                        oldBitmap.recycle();
                    }
                }
            }

            // A recycled bitmap counts as zero bytes.
            protected int measureBitmap(String key, BitmapEx bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                    return 0;
                }
                return bitmap.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                this.recycleEvicted(evicted, (String) key, (BitmapEx) oldValue, (BitmapEx) newValue);
            }

            @Override
            protected int sizeOf(Object key, Object value) {
                return this.measureBitmap((String) key, (BitmapEx) value);
            }
        };
        this.mediaCache = new LruCache((int) (this.lowMemory ? ((float) this.secondaryCacheSize) * 0.6f : this.secondaryCacheSize)) {
            protected void recycleEvicted(boolean evicted, String key, BitmapEx oldBitmap, BitmapEx newBitmap) {
                super.entryRemoved(evicted, key, oldBitmap, newBitmap);
                if (oldBitmap != null) {
                    synchronized (oldBitmap) {
                        oldBitmap.recycle();
                    }
                }
            }

            protected int measureBitmap(String key, BitmapEx bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                    return 0;
                }
                return bitmap.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                this.recycleEvicted(evicted, (String) key, (BitmapEx) oldValue, (BitmapEx) newValue);
            }

            @Override
            protected int sizeOf(Object key, Object value) {
                return this.measureBitmap((String) key, (BitmapEx) value);
            }
        };
    }

    /**
     * Checks the primary cache, then asks the fetcher, and falls back to readJpg without media
     * caching. Unknown ids return null.
     */
    private ResourceFetcher.FetchResult loadResource(String key) {
        BitmapEx cached;
        if (this.useLruCache) {
            cached = (BitmapEx) this.bitmapCache.get(key);
        } else {
            cached = (BitmapEx) this.plainCache.get(key);
        }
        if (cached != null) {
            return BitmapResource.obtain(cached, getLayerInfo(key));
        }
        MediaItem item = (MediaItem) this.mediaById.get(key);
        if (item == null) {
            return null;
        }
        // Locking on the item makes concurrent fetches and disk reads of the same item run one at
        // a time.
        synchronized (item) {
            ResourceFetcher fetcher = this.resourceLoader;
            if (fetcher != null) {
                ResourceFetcher.FetchResult result = fetcher.fetchResource(item);
                LogUtil.i("ImageAssetManager", "resourceForIdByMedia: " + key + " " + item + " resource: " + result);
                if (result != null) {
                    if (result.getContent() != null) {
                        // Only bitmap results are cached; other result types, such as group
                        // resources, are returned uncached.
                        if (result instanceof BitmapResource) {
                            putInCache(key, ((BitmapResource) result).getContent());
                        }
                        return result;
                    }
                    // A result without content goes back to its pool before the disk fallback
                    // runs.
                    result.recycle();
                }
            }
            return readJpg(item, false);
        }
    }

    /**
     * Same flow as loadResource, but it reads and writes the media cache and calls
     * fetchMediaResource instead.
     */
    private ResourceFetcher.FetchResult loadCachedResource(String key) {
        BitmapEx cached = (BitmapEx) this.mediaCache.get(key);
        if (cached != null) {
            return BitmapResource.obtain(cached, getLayerInfo(key));
        }
        MediaItem item = (MediaItem) this.mediaById.get(key);
        if (item == null) {
            return null;
        }
        synchronized (item) {
            ResourceFetcher fetcher = this.resourceLoader;
            if (fetcher != null) {
                ResourceFetcher.FetchResult result = fetcher.fetchMediaResource(item);
                if (result != null) {
                    if (result.getContent() != null) {
                        if (result instanceof BitmapResource) {
                            putInMediaCache(key, ((BitmapResource) result).getContent());
                        }
                        return result;
                    }
                    result.recycle();
                }
            }
            return readJpg(item, true);
        }
    }

    /**
     * Emptying each cache recycles every bitmap it held, through the eviction hook, so bitmaps
     * from earlier results must not be used afterwards.
     */
    public void clearCache() {
        synchronized (cacheLock) {
            if (this.useLruCache) {
                if (this.bitmapCache.size() > 0) {
                    this.bitmapCache.evictAll();
                }
            } else if (this.plainCache.size() > 0) {
                // A plain map has no eviction hook, so each bitmap is recycled here by hand before
                // its entry is removed.
                Iterator iterator = this.plainCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    BitmapEx bitmap = (BitmapEx) entry.getValue();
                    if (bitmap != null) {
                        synchronized (bitmap) {
                            bitmap.recycle();
                        }
                    }
                    iterator.remove();
                }
                this.plainCache.clear();
            }
        }
        // The size is read outside mediaLock; only the eviction itself is locked.
        if (this.mediaCache.size() > 0) {
            synchronized (mediaLock) {
                this.mediaCache.evictAll();
            }
        }
    }

    private AEFragmentInfo.LayerInfo getLayerInfo(String layerId) {
        if (this.layerSource != null) {
            return this.layerSource.findLayer(layerId);
        }
        return null;
    }

    public void setLayerSource(FragmentInfoImpl layerSource) {
        this.layerSource = layerSource;
    }

    /**
     * Loads the resource if it is not cached, then returns only the wrapper to its pool; the
     * cached bitmap stays in place.
     */
    public void releaseResource(String key) {
        ResourceFetcher.FetchResult result = loadResource(key);
        if (result != null) {
            result.recycle();
        }
    }

    /**
     * The list is stored by reference, so release later empties the caller's own list.
     */
    public void setSkipList(ArrayList ids) {
        this.skipList = ids;
    }

    public void setResourceLoader(ResourceFetcher fetcher) {
        this.resourceLoader = fetcher;
    }

    public boolean isSameContext(Context other) {
        // Two null contexts count as the same.
        if (other == null && this.context == null) {
            return true;
        }
        return this.context.equals(other);
    }

    /**
     * Warms the media cache for this key; the returned wrapper is dropped.
     */
    public void preload(String key) {
        loadCachedResource(key);
    }

    /**
     * Empties both caches, the skip list and the failed-file list, and recycles the fetcher. Files
     * that failed before may be read again after this.
     */
    public void release() {
        clearCache();
        if (this.skipList != null) {
            this.skipList.clear();
            this.skipList = null;
        }
        if (this.failedIds != null) {
            this.failedIds.clear();
        }
        if (this.resourceLoader != null) {
            this.resourceLoader.recycle();
        }
    }

    // ids in the skip list are served through the media cache
    public ResourceFetcher.FetchResult getResource(String key) {
        if (this.skipList == null || !this.skipList.contains(key)) {
            return loadResource(key);
        }
        return loadCachedResource(key);
    }

    public void setAssetFolder(String folder) {
        this.assetFolder = folder;
        // Appends a trailing slash when one is missing, so "images" becomes "images/" and file
        // names can be joined directly; null or empty folders are left as they are.
        if (!TextUtils.isEmpty(this.assetFolder) && this.assetFolder.charAt(this.assetFolder.length() - 1) != "/".charAt(0)) {
            this.assetFolder += "/";
        }
    }

    /**
     * A pooled holder pairing a bitmap with its layer info, which the caches and the fetcher use
     * as their common result type.
     */
    public static class BitmapResource extends ResourceFetcher.FetchResult {
        static SynchronizedPool pool = new SynchronizedPool(20);
        private BitmapEx bitmap;
        private AEFragmentInfo.LayerInfo layerInfo;

        private BitmapResource() {
        }

        public static BitmapResource obtain(BitmapEx bitmap, AEFragmentInfo.LayerInfo layerInfo) {
            // The pool returns null when it holds no spare wrapper, and a new one is created in
            // that case.
            BitmapResource resource = (BitmapResource) pool.acquire();
            if (resource == null) {
                resource = new BitmapResource();
                resource.bitmap = bitmap;
                resource.layerInfo = layerInfo;
            } else {
                resource.bitmap = bitmap;
                resource.layerInfo = layerInfo;
            }
            return resource;
        }

        @Override
        public AEFragmentInfo.LayerInfo getLayerInfo() {
            return this.layerInfo;
        }

        @Override
        public void recycle() {
            this.bitmap = null;
            this.layerInfo = null;
            pool.release(this);
        }

        @Override
        public BitmapEx getContent() {
            return this.bitmap;
        }
    }

    /**
     * The same pooled pattern as BitmapResource, but it carries a group instead of a bitmap; it is
     * never stored in the bitmap caches.
     */
    public static class GroupResource extends ResourceFetcher.FetchResult {
        static SynchronizedPool pool = new SynchronizedPool(20);
        private MGroup group;
        private AEFragmentInfo.LayerInfo layerInfo;

        private GroupResource(MGroup group, AEFragmentInfo.LayerInfo layerInfo) {
            this.group = group;
            this.layerInfo = layerInfo;
        }

        public static GroupResource obtain(MGroup bitmap, AEFragmentInfo.LayerInfo layerInfo) {
            GroupResource resource = (GroupResource) pool.acquire();
            if (resource == null) {
                resource = new GroupResource(bitmap, layerInfo);
            } else {
                resource.layerInfo = layerInfo;
                resource.group = bitmap;
            }
            return resource;
        }

        @Override
        public AEFragmentInfo.LayerInfo getLayerInfo() {
            return this.layerInfo;
        }

        @Override
        public void recycle() {
            // Clears both references before the wrapper goes back to the shared pool.
            this.group = null;
            this.layerInfo = null;
            pool.release(this);
        }

        @Override
        public MGroup getContent() {
            return this.group;
        }
    }
}
