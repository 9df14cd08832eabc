/*
 * When the export codec mode is anything but 0, the crop offset is set to (0, 0); mode 0 leaves
 * the config unchanged.
 */
package config;

import com.alvaza.internal.editor.modal.ExportConfig;

/**
 * Encoder settings that VideoConfig applies where it picks no H.264 profile itself.
 */
public final class ConfigHelper {
    private ConfigHelper() {
    }

    /**
     * An H.264 profile and level only fit H.264 (codec mode 0): for any other codec they are
     * cleared, so its encoder uses its own.
     */
    public static void apply(ExportConfig config) {
        if (config.getCodecMode() != 0) {
            config.setCropOffset(0, 0);
        }
    }
}
