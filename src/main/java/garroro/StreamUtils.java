/*
 * Turns a media path into an open InputStream. It tries asset paths first, then URIs with a
 * non-file scheme, then the file system. The caller closes the stream.
 */
package garroro;

import android.content.Context;
import android.net.Uri;

import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the media paths the SDK accepts: "asset://name" (or "asset:///name") from the APK's
 * assets, content URIs (optionally written "uri|displayName"), and plain files.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    public static InputStream openStream(Context context, String path) throws IOException {
        if (path.startsWith("asset://")) {
            return context.getAssets().open(path.replaceFirst("asset:///", "").replaceFirst("asset://", ""));
        }
        Uri uri = EditorUtils.toUri(path);
        // A URI with no scheme or with the file scheme goes to the file system below instead of
        // the content resolver.
        if (uri != null && uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // A null stream becomes an IOException, so callers get either a stream or an
            // exception.
            if (in == null) {
                throw new IOException("Cannot open " + path);
            }
            return in;
        }
        // Uses the parsed URI's path when there is one, otherwise the raw string.
        return new FileInputStream(uri != null && uri.getPath() != null ? uri.getPath() : path);
    }
}
