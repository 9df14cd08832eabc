/*
 * Lets callers adjust a capture request builder before it is built.
 */
package camera;

import android.hardware.camera2.CaptureRequest;

public interface RequestConfigurer
{
    void configure(CaptureRequest.Builder builder);
}
