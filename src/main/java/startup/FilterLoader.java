/*
 * Lists one assets folder at startup and registers each file in it as a filter.
 */
package startup;

import android.content.Context;
import android.util.Log;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.io.IOException;

/**
 * Startup step of CoreHelper.initialize: registers the custom filter files the app ships in its
 * assets folder "filters".
 */
public final class FilterLoader {
    private static final String FOLDER = "filters";

    private FilterLoader() {
    }

    public static void init(Context context) {
        try {
            // Gives names relative to the folder; null or an empty array registers nothing.
            String[] names = context.getAssets().list(FOLDER);
            if (names != null) {
                for (String name : names) {
                    EnhanceVideoEditor.addFileFilter(context, "asset:///" + FOLDER + "/" + name);
                }
            }
        } catch (IOException e) {
            // A listing failure logs one warning and registers nothing, and startup goes on.
            Log.w("FilterLoader", "No filters: " + e.getMessage());
        }
    }
}
