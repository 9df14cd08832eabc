/*
 * The fetcher is asked once per image asset and answers with a pooled result that holds the
 * content and the layer info. Calling recycle on the fetcher clears what it remembers of failures;
 * calling recycle on a result returns that result to its pool.
 */
package resource;

import com.alvaza.models.AEFragmentInfo;

import animation.MediaItem;

/**
 * Supplies what an AE template's image asset shows: fetchResource for layers drawn each frame,
 * fetchMediaResource for the fixed images served through the media cache. Returning null lets
 * the asset's own file be read instead.
 */
public interface ResourceFetcher {
    /**
     * Called for layers drawn each frame; the result's content can differ from one call to the
     * next.
     */
    FetchResult fetchResource(MediaItem item);

    /**
     * Called for fixed images that go through the media cache.
     */
    FetchResult fetchMediaResource(MediaItem item);

    /**
     * Forgets what failed before, so every asset is tried again.
     */
    void recycle();

    /**
     * What a fetch gives: a bitmap or a group of media, with the template layer it is for. After
     * recycle() the result goes back to its pool and must not be used again.
     */
    abstract class FetchResult {
        public abstract Object getContent();

        /**
         * The template layer the content is meant for.
         */
        public abstract AEFragmentInfo.LayerInfo getLayerInfo();

        /**
         * After this call, neither getContent nor getLayerInfo may be relied on.
         */
        public abstract void recycle();
    }
}
