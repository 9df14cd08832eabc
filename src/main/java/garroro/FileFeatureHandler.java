/*
 * Answers the engine's file requests by reading the whole file named in the parcel into memory
 * through StreamUtils. Assets, content URIs and plain paths all come back the same way, as one
 * byte array.
 */
package garroro;

import android.content.Context;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Feature 1: lets the engine read a file it cannot open itself (an asset or a content URI). The
 * parcel is the path; the answer is the file's bytes, or null when it cannot be read.
 */
public class FileFeatureHandler implements EnhanceVideoEditor.FeatureHandler {

    /**
     * Passes straight to StreamUtils.openStream, so other code can open the same path forms
     * through this class.
     */
    public static InputStream openStream(Context context, String path) throws IOException {
        return StreamUtils.openStream(context, path);
    }

    @Override
    public int getFeatureId() {
        return 1;
    }

    @Override
    public Object handleFeature(int currentValue, int features, Object parcel) {
        // A null or non-string parcel gives null, the same answer as an unreadable file.
        if (!(parcel instanceof String)) {
            return null;
        }
        // try-with-resources closes the stream on success and on IOException alike.
        try (InputStream in = openStream(EnhanceVideoEditor.getAppContext(), (String) parcel)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Any failure to open or read becomes null, so no IOException reaches the engine.
            return null;
        }
    }
}
