/*
 * Wraps an android.media.Image as a frame. Size and timestamp come straight from the Image, and
 * its format is translated to a native code. getData hands out the frame header followed by the
 * Image itself. The Image stays open until close releases it.
 */
package com.alvaza.infer.image;

import android.graphics.ImageFormat;
import android.media.Image;

class MediaImageFrame extends ImageFrameBase {

    private final Image image;

    public MediaImageFrame(Image image) {
        this.image = image;
    }


    // Maps an android.graphics.ImageFormat value to the native format code, 0 when unsupported.
    static int convertFormat(int format) {
        switch (format) {
            case ImageFormat.FLEX_RGBA_8888:
                return 1;
            case ImageFormat.FLEX_RGB_888:
                return 2;
            case ImageFormat.YUV_420_888:
                return 7;
            case ImageFormat.JPEG:
                return 9;
        }
        return 0;

    }


    @Override
    public int getImageFormat() {
        return convertFormat(image.getFormat());
    }


    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public Object[] getData() {
        // The header comes first and the Image second, and whatever reads this array depends on
        // that order.
        return new Object[]{getFrameHeader(), image};
    }

    @Override
    public long getTimestamp() {
        return image.getTimestamp();
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public void close() {
        image.close();
    }

    @Override
    public int getFrameType() {
        return 3;
    }
}
