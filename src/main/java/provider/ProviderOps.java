/*
 * A static helper that replaces whatever the build helper holds with at most one media.
 */
package provider;

import com.alvaza.BaseVirtual;
import com.alvaza.models.MediaObject;

import app.media3.PipMediaBuildHelper;

/**
 * The watermark media of a video, kept by its build helper.
 */
public final class ProviderOps {
    private ProviderOps() {
    }

    /**
     * Makes the media the only one the helper holds; null leaves it empty.
     */
    public static void setSubtitle(BaseVirtual virtual, PipMediaBuildHelper provider,
                                   MediaObject media) {
        // Clears the helper first, so repeated calls never leave two media in it.
        provider.clearMedia();
        if (media != null) {
            provider.addMedia(media);
        }
    }
}
