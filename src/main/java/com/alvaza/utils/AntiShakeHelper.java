/*
 * Produces anti-shake data (a .trf file) for a video and reports its path through
 * OnAntiShakeListener. The cache path comes from the hash code of the media path, and an existing
 * file there is reported at once. Otherwise the media is exported to a temporary low-rate video
 * with an AntiShake config that writes the data to a temporary .trf. On success that file is
 * copied to the cache path, and the temporary video is deleted whatever the outcome.
 */
package com.alvaza.utils;

import android.content.Context;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;

import app.media3.CacheDirs;

/**
 * 异步生成防抖数据工具类
 *
 */
public class AntiShakeHelper {

    /**
     * 防抖回调监听.
     */
    public interface OnAntiShakeListener {
        /**
         * Receives the cache path of the data, whether it was found or newly generated.
         */
        void onSuccess(String trfPath);

        /**
         * 防抖生成过程中的进度回调，并返回是否取消.
         *
         * @param value
         *            范围在0.0-1.0之间
         * @return true表示取消
         */
        boolean onCancel(float value);

        void onError(String error);
    }

    private final OnAntiShakeListener listener;

    public AntiShakeHelper(OnAntiShakeListener listener) {
        this.listener = listener;
    }

    /**
     * 异步生成防抖数据.
     *
     * @param context
     *            上下文，只要能生成防抖数据就好.
     * @param videoObject
     *            {@link MediaObject}
     */
    public void generate(final Context context, MediaObject videoObject) {
        // With any null argument, the call returns without invoking the listener.
        if (listener == null || context == null || videoObject == null)
            return;
        // The same media path always maps to the same cache name, such as "12345.trf" for hash
        // code 12345.
        String trf = CacheDirs.trfPath(videoObject.getMediaPath().hashCode()
                + ".trf");
        // 临时导出视频的保存路径
        final String src = CacheDirs.tempTimestampedFile(
                "trf", "mp4");
        if (trf == null || src == null) {
            listener.onError("Path is null");
            return;
        }
        // A cache hit is reported synchronously on the calling thread, without exporting.
        if (FileUtils.isExist(trf)) {
            listener.onSuccess(trf);
        } else {
            final String _dst = CacheDirs.tempTimestampedFile(
                    "trf", "trf");
            final String dst =trf;
            float aspect = videoObject.getWidth() * 1.0f
                    / videoObject.getHeight();
            VideoConfig videoConfig = new VideoConfig();
            videoConfig.setAspectRatio(280, aspect);
            // 降低码率，实际上为了牺牲分辨率，节约生成速度
            videoConfig.setVideoEncodingBitRate(1000);
            videoConfig.setVideoFrameRate(10);
            try {
                MediaObject anti = new MediaObject(videoObject.getMediaPath());

                // The data is written to a temporary path and reaches the cache path only after a
                // successful export. A failed or cancelled run therefore leaves no cache entry.
                anti.setShakeConfig(new VisualFilterConfig.AntiShake(true, _dst));
                final Scene s = VirtualVideo.createScene();
                s.addMedia(anti);
                VirtualVideo v = new VirtualVideo();
                v.addScene(s);

                v.export(context, src, videoConfig, new ExportListener() {
                    @Override
                    public void onExportStart() {

                    }

                    @Override
                    public boolean onExporting(int progress, int total) {
                        // The listener returns true to cancel, while the export continues when
                        // this returns true, hence the negation. For example, 30 of 120 is
                        // reported as 0.25.
                        return !listener.onCancel(progress * 1.0f
                                / total);
                    }

                    @Override
                    public void onExportEnd(int resultCode, int state,
                                            String msg) {
                        // Any result code at or above RESULT_SUCCESS counts as success.
                        if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                            FileUtils.syncCopyFile(new File(_dst),new File(dst),null);
                            listener.onSuccess(dst);
                        } else {
                            if (resultCode == BaseVirtual.WHAT_EXPORT_CANCEL) {
                                listener.onError("Cancel");
                            } else {
                                listener.onError(resultCode + " " + state);
                            }
                        }
                        FileUtils.deleteAll(src);
                    }

                });
            } catch (InvalidArgumentException e) {
                // Errors raised while building the media object are reported through onError.
                listener.onError(e.getMessage());
            }

        }
    }

}
