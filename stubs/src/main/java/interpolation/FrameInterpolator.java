package interpolation;

import android.content.Context;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;

/**
 * Stand-in for the engine's frame interpolation, which is native work that does not exist here:
 * the media goes through the editor's plain export, so its frames come out as they are, with the
 * listener's export events.
 */
public final class FrameInterpolator {
    private FrameInterpolator() {
    }

    public static void interpolate(Context context, MediaObject media, String output, final ExportListener listener) {
        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.addDataSource(new VideoObject(media.getMediaPath(), (int) (1000 * media.getIntrinsicDuration()),
                media.getWidth(), media.getHeight(), media.isHasAudio()));
        editor.export(output, null, null, false, new EnhanceVideoEditor.ExportListener2() {
            @Override
            public void onExportStart(EnhanceVideoEditor e) {
                listener.onExportStart();
            }

            @Override
            public void onExportProgress(EnhanceVideoEditor e, int current, int total) {
                if (!listener.onExporting(current, total)) {
                    editor.cancelExport();
                }
            }

            @Override
            public void onExportDone(EnhanceVideoEditor e, int result) {
                editor.release();
                listener.onExportEnd(result, 0, null);
            }
        });
    }
}
