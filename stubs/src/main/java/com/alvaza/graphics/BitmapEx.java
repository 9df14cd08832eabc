package com.alvaza.graphics;

import android.graphics.Bitmap;

/** Stand-in for the SDK's native-backed bitmap: it holds a platform bitmap. */
public class BitmapEx {
    final Bitmap bitmap;

    private BitmapEx(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static BitmapEx createBitmap(Bitmap bitmap) {
        return new BitmapEx(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getByteCount() {
        return bitmap.getByteCount();
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    public void recycle() {
        bitmap.recycle();
    }
}
