/*
 * Receives the bytes copied from one captured image.
 */
package camera;

public interface ImageDataCallback
{
    void onDataReady(byte[] data);
}
