/*
 * Process-wide in-memory cache of resources keyed by path, shared through one static instance.
 */
package app.model;

import android.util.LruCache;

import app.resource.CachedResource;

/**
 * 缓存资源到内存
 *
 */
public class ResourceCache {

    private static final ResourceCache INSTANCE = new ResourceCache();
    private final LruCache cache;

    ResourceCache() {
        // Android's LruCache counts each entry as 1 by default. So at most 20 resources are kept,
        // and the least recently used one is evicted first.
        this.cache = new LruCache<>(20);
    }

    public static ResourceCache getInstance() {
        return INSTANCE;
    }

    public void put(String path, CachedResource composition) {
        // Null paths are ignored, because LruCache rejects null keys.
        if (path == null) {
            return;
        }
        cache.put(path, composition);
    }
}
