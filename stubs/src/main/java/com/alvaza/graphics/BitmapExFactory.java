package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * Stand-in for the SDK's native bitmap decoder: it decodes with the platform's BitmapFactory. Null
 * when the data is no picture.
 */
public class BitmapExFactory {
    public static class Options extends BitmapFactory.Options {
    }

    public static BitmapEx decodeStream(InputStream stream, Rect outPadding, Options options) {
        return wrap(BitmapFactory.decodeStream(stream, outPadding, options));
    }

    public static BitmapEx decodeFile(String path) {
        return wrap(BitmapFactory.decodeFile(path));
    }

    private static BitmapEx wrap(Bitmap bitmap) {
        return bitmap == null ? null : BitmapEx.createBitmap(bitmap);
    }
}
