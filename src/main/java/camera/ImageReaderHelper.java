/*
 * Captures one still JPEG. setup starts a background thread and a JPEG ImageReader, and
 * createCaptureRequest2 adds the reader's surface as a target beside the preview. When a frame
 * arrives, the listener copies its bytes and hands them to the callback on that thread. It then
 * closes the reader and stops the thread, so setup must run again before each further shot.
 */
package camera;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.alvaza.base.lib.utils.LogUtil;

import java.nio.ByteBuffer;

public class ImageReaderHelper
{
    private ImageReader imageReader;
    private ImageDataCallback dataCallback;
    private Surface surface;
    private Handler handler;
    private HandlerThread thread;
    /**
     * 拍摄
     */
    private ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener()
    {
        @Override
        public void onImageAvailable(ImageReader reader)
        {
            // acquireLatestImage may return null, in which case no data is delivered but the
            // reader is still closed.
            Image image = reader.acquireLatestImage();
            LogUtil.i("ImageReaderHelper", "onImageAvailable: " + reader + " " + image);
            if (image != null) {
                processImage(image);
            }
            try {
                reader.close();
                thread.quitSafely();
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };

    // 拍摄
    public CaptureRequest createCaptureRequest2(CameraCaptureSession session, Surface previewSurface, int orientation, RequestConfigurer requestConfigurer) throws
            CameraAccessException
    {
        CaptureRequest.Builder builder = session.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        // Orientation
        builder.set(CaptureRequest.JPEG_ORIENTATION, orientation);

        builder.addTarget(previewSurface);
        // getSurface is null until setup runs, so setup must come first.
        builder.addTarget(this.getSurface());

        // The configurer runs after orientation and targets are set, so it can override them.
        requestConfigurer.configure(builder);

        return builder.build();
    }

    public Surface getSurface()
    {
        return surface;
    }

    public ImageReaderHelper()
    {
    }

    public void setup(int w, int h, ImageDataCallback callback)
    {
        dataCallback = callback;
        thread = new HandlerThread("ImageReaderHelper");
        thread.start();
        handler = new Handler(thread.getLooper());
        // maxImages is 1, so the reader holds a single image at a time.
        imageReader = ImageReader.newInstance(w, h, ImageFormat.JPEG, 1);
        imageReader.setOnImageAvailableListener(imageListener, handler);
        surface = imageReader.getSurface();
    }

    public void processImage(Image image)
    {
        // A JPEG image has one plane whose buffer holds the compressed data, copied whole from its
        // current position.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        dataCallback.onDataReady(data);
    }
}
