/*
 * Forces two registry classes to load and initialize at startup. If one is missing, it logs a
 * warning and carries on.
 */
package startup;

import android.content.Context;
import android.util.Log;

/**
 * Startup step of CoreHelper.initialize: loads the SDK's registries of animation and time effects
 * (filled when their classes load), so that the first build does not wait for them.
 */
public final class EffectLoader {
    /**
     * Holds fully qualified names loaded by reflection, so renaming either class means changing
     * this list too.
     */
    private static final String[] REGISTRIES = {"app.media3.AnimationEffectBuilder", "app.media3.TimeEffectUtils"};

    private EffectLoader() {
    }

    public static void init(Context context) {
        for (String registry : REGISTRIES) {
            try {
                // Passing true runs the static initializers now, and that is what fills the
                // registries.
                Class.forName(registry, true, EffectLoader.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                // A missing class or a failed initializer only logs a warning, and the remaining
                // registry is still tried.
                Log.w("EffectLoader", "Effect registry not loaded: " + registry, e);
            }
        }
    }
}
