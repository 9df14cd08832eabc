package com.alvaza.matting;

import android.graphics.Bitmap;

import app.media3.SynchronizedPool;

/**
 * Input images container.
 *
 */
public final class InputImage {

    /** Indicates the image is being passed in as a bitmap. */
    public static final int IMAGE_FORMAT_BITMAP = -1;
    /**
     * Shared pool of up to 20 spare instances. fromBitmap takes from it, and recycle returns to
     * it.
     */
    static SynchronizedPool pool = new SynchronizedPool(20);
    private volatile Bitmap bitmap;
    private int rotationDegrees;
    private int width;
    private int height;
    private int format;


    private InputImage() {

    }

    /**
     * Pooled instances are reused, so every field is overwritten here. The bitmap must be non-null
     * because its size is read.
     */
    private void init(Bitmap bitmap, int rotationDegrees) {
        format = IMAGE_FORMAT_BITMAP;
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();
    }

    /**
     * Creates an {@code InputImage} from a {@code Bitmap} object.
     *
     * @param bitmap Bitmap object to use for input image.
     * @return An {@code InputImage} object from given {@code Bitmap} object.
     */
    public static InputImage fromBitmap(Bitmap bitmap) {
        // Uses zero rotation.
        return fromBitmap(bitmap, 0);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runtime exceptions from recycle are ignored so that super.finalize still runs.
        try {
            // The bitmap belongs to the caller, so only the instance goes back to the pool.
            bitmap = null;
            recycle();
        } catch (RuntimeException ignore) {

        } finally {
            super.finalize();
        }
    }

    /**
     * Returns the image format, {@link #IMAGE_FORMAT_BITMAP} for bitmap input.
     *
     * @return {@link #IMAGE_FORMAT_BITMAP}
     */
    public int getFormat() {
        return format;
    }

    /**
     * Returns the image height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the rotation degrees of the {@code InputImage}
     *
     * @return the rotation degrees of the {@code InputImage}.
     */
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * Returns the image width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Recycle the {@code InputImage}
     */
    public void recycle() {
        // The instance goes back to the pool before its bitmap is recycled. Neither the image nor
        // its bitmap should be used after this call.
        pool.release(this);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    /**
     * Creates an {@code InputImage} from a {@code Bitmap} object with the given {@code rotationDegree}.
     *
     * @param bitmap Bitmap object to use for input image.
     * @param rotationDegree rotation degree, shall be 0, 90, 180, or 270.
     * @return An {@code InputImage} object from given {@code Bitmap} according to the {@code rotationDegree}
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegree) {
        // acquire gives null when the pool is empty, and a new instance is made.
        InputImage image = (InputImage) pool.acquire();
        if (image == null) {
            image = new InputImage();
        }
        image.init(bitmap, rotationDegree);
        return image;
    }

    /**
     * Returns the underlying {@code Bitmap} object. */
    public Bitmap getBitmap() {
        return bitmap;
    }


}
