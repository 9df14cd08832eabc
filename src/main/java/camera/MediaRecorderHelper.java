/*
 * Records video fed from a camera surface. setup creates a persistent input surface and a prepared
 * MediaRecorder writing MPEG-4 with H.264, plus AAC from the microphone when that permission is
 * granted. createHighSpeedRequests builds a high-speed burst that targets the preview and that
 * surface at the stored frame rate. start and stop toggle recording, and release frees both the
 * surface and the recorder.
 */
package camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import java.io.IOException;
import java.util.List;

public class MediaRecorderHelper
{
    private MediaRecorder recorder;
    private Surface inputSurface;
    private boolean recording = false;
    private int frameRate;

    private MediaRecorder prepareRecorder(Context context, Surface input, String output, int bitRate, int frameRate, int width, int height, int orientation)
    {
        this.frameRate = frameRate;
        MediaRecorder r = new MediaRecorder();
        r.setOrientationHint(orientation);
        // The same flag gates both the audio source and the audio encoder, so the two are set
        // together or not at all.
        boolean checkAudio = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (checkAudio) {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        // MediaRecorder needs sources first, then output format, then file, sizes and encoders,
        // and prepare last. Reordering these calls makes it throw IllegalStateException.
        r.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        r.setOutputFile(output);
        r.setVideoEncodingBitRate(bitRate);
        r.setVideoFrameRate(frameRate);
        r.setVideoSize(width, height);
        r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (checkAudio) {
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        r.setInputSurface(input);
        // If prepare throws, the recorder is released and setup fails with an unchecked exception.
        try {
            r.prepare();
        }
        catch (IOException e) {
            e.printStackTrace();
            r.release();
            throw new IllegalStateException("MediaRecorder prepare failed", e);
        }
        return r;
    }

    public MediaRecorderHelper()
    {
    }

    public Surface getInputSurface()
    {
        return inputSurface;
    }

    public List createHighSpeedRequests(CameraConstrainedHighSpeedCaptureSession session, Surface preview, RequestConfigurer configurer) throws CameraAccessException
    {
        CaptureRequest.Builder builder = session.getDevice().createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        builder.addTarget(preview);
        builder.addTarget(inputSurface);
        // Locks auto-exposure to a single rate, for example 120 to 120, using the frame rate
        // stored by the last setup. Before any setup the rate is 0.
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range(frameRate, frameRate));
        configurer.configure(builder);
        return session.createHighSpeedRequestList(builder.build());
    }

    public void setup(Context context, String outPath, int bitRate, int frameRate, int height, int width, int orientation)
    {

        inputSurface = MediaCodec.createPersistentInputSurface();
        // setup takes height before width and passes them on in width, height order.
        recorder = prepareRecorder(context, inputSurface, outPath, bitRate, frameRate, width, height, orientation);
    }

    public boolean isRecording()
    {
        return recording;
    }

    public void release()
    {
        if (inputSurface != null) {
            inputSurface.release();
        }
        if (recorder != null) {
            recorder.release();
        }
    }

    public void start()
    {
        Log.e("MediaRecorderHelper", "start: " + this);
        try {
            recorder.start();
            // recording becomes true only if start succeeds. A failed start is printed and leaves
            // recording false, so stop then does nothing.
            recording = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop()
    {
        if (recording) {
            recorder.stop();
            recording = false;
        }
    }
}
