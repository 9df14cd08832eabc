/*
 * Singleton feature handler with id 4 that answers two lazily cached queries: whether the default
 * display supports a given HDR type, and a cap on concurrent hardware video decoders across AVC,
 * HEVC and VP9. The first query fills fields, and later calls reuse them without touching the
 * platform APIs again.
 */
package garroro;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.SparseArray;
import android.view.Display;

import com.alvaza.internal.editor.EnhanceVideoEditor;

public class MediaCapabilities implements EnhanceVideoEditor.FeatureHandler {
    /**
     * Stays null below API N, without a display manager, or when the display reports no HDR
     * capabilities, so HDR checks then return null.
     */
    private int[] supportedHdrTypes = null;
    /**
     * Set only once an app context exists, so a query made before then is retried on the next
     * call.
     */
    private boolean hdrQueried = false;
    private boolean instancesResolved = false;
    /**
     * Holds the computed decoder limit under key 0, which operation 2 reads back.
     */
    private final SparseArray instanceLimits = new SparseArray();
    private final String[] mimeTypes = {
            MediaFormat.MIMETYPE_VIDEO_AVC,
            MediaFormat.MIMETYPE_VIDEO_HEVC,
            MediaFormat.MIMETYPE_VIDEO_VP9
    };

    private static MediaCapabilities instance;

    /**
     * Lazily creates the one instance; the private constructor blocks other creation.
     */
    public static MediaCapabilities getInstance() {
        if (instance == null) {
            instance = new MediaCapabilities();
        }
        return instance;
    }

    @Override
    public int getFeatureId() {
        return 4;
    }

    // operation 1: is the HDR type given in arg supported by the default display;
    // operation 2: maximum number of concurrent hardware decoder instances
    @Override
    public Object handleFeature(int operation, int arg, Object data) {
        if (operation == 1) {
            if (!this.hdrQueried) {
                Context context = EnhanceVideoEditor.getAppContext();
                if (context != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                        if (manager != null) {
                            Display display = manager.getDisplay(Display.DEFAULT_DISPLAY);
                            Display.HdrCapabilities caps = display.getHdrCapabilities();
                            if (caps != null) {
                                this.supportedHdrTypes = caps.getSupportedHdrTypes();
                            }
                        }
                    }
                    // Marked done even below API N or with no display manager, so those cases are
                    // not retried.
                    this.hdrQueried = true;
                }
            }

            int[] types = this.supportedHdrTypes;
            if (types != null) {
                for (int type : types) {
                    if (type == arg) {
                        return true;
                    }
                }
            }
        } else if (operation == 2) {
            resolveInstanceLimit(arg);
            return instanceLimits.get(0);
        }
        return null;
    }

    private MediaCapabilities() {
    }

    private void resolveInstanceLimit(int codecType) {
        if (this.instancesResolved) {
            return;
        }

        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        int limit = Integer.MAX_VALUE;
        for (MediaCodecInfo info : codecInfos) {
            if (!info.isEncoder()) {
                // Before API 29 there is no hardware flag, so every decoder counts toward the
                // minimum.
                if (Build.VERSION.SDK_INT < 29 || info.isHardwareAccelerated()) {
                    for (String mimeType : this.mimeTypes) {
                        try {
                            MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mimeType);
                            if (caps != null) {
                                // Keeps the smallest per-codec instance maximum across all
                                // decoders and the three MIME types.
                                limit = Math.min(limit, caps.getMaxSupportedInstances());
                            }
                        } catch (RuntimeException e) {
                        }
                    }
                }
            }
        }
        // With no capabilities found the limit falls back to 3; 16 becomes 8, while 9 stays 9.
        int limit2 = limit == Integer.MAX_VALUE ? 3 : limit;
        if (limit2 >= 10) {
            limit2 /= 2;
        }
        this.instanceLimits.put(0, limit2);
        this.instancesResolved = true;
    }
}
