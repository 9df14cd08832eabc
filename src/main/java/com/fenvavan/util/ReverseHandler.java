/*
 * Reverses one audio file per call to reverse and reports progress in a dialog. reverse builds and
 * shows the dialog, picks an output target, and passes the source and target with a listener to
 * the library's reverseAudio. The listener moves the dialog from progress callbacks and stops the
 * export through its return value once the Cancel button sets cancleReverse. At the end it
 * dismisses the dialog and clears keep-screen-on. On success it records the file in the media
 * store and opens it; on failure it removes the output. reverse resets exportProgress and
 * cancleReverse before each run, and the button and listener share them.
 */
package com.fenvavan.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavan.R;
import com.fenvavan.activity.AuditionActivity;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.listener.ExportListener;

/**
 * Reverses an audio file while a horizontal progress dialog is shown. On Android Q and later the
 * result goes into MediaStore as a pending entry; on older versions it goes to a file path. The
 * result then opens in the audition screen, as every export does.
 */
public class ReverseHandler {

    private static final String TAG = "ReverseHandler";
    private Activity mActivity;
    /**
     * Export type code given to both media-store helpers, so the reversed file is recorded the
     * same way on either Android path.
     */
    private final int EXPORT_TYPE = 3;//倒放

    /**
     * Private so callers must supply an Activity; every method here reads mActivity.
     */
    private ReverseHandler() {
    }

    /**
     * Builds the dialog's custom title: centered, black, 18sp text with 10px padding on each side.
     */
    private TextView ProgressDialogTitle(String title) {
        TextView tv = new TextView(mActivity);
        tv.setText(title);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(mActivity.getResources().getColor(R.color.md_black_color_code));
        tv.setTextSize(18);
        return tv;
    }

    private String getString(int id) {
        return mActivity.getString(id);
    }

    protected void onToast(String msg) {
        Toast warning = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
        warning.setGravity(Gravity.CENTER, 0, 0);
        warning.show();
    }

    /**
     * Last progress value reported in the current run. It is reset to 0 in reverse and read on
     * failure, so the failure toast appears only if no progress was ever reported.
     */
    private long exportProgress = 0;

    public ReverseHandler(Activity activity) {
        this.mActivity = activity;
    }


    private ProgressDialog horizontalProgressDialog;
    /**
     * Set by the Cancel button and read on every progress callback; once true the listener returns
     * false, which asks the library to stop.
     */
    private boolean cancleReverse = false;

    /**
     * srcPath is the audio to reverse; dest is shown only as the dialog message, because the
     * output location is chosen below.
     */
    public void reverse(String srcPath, String dest) {
        TextView tv = ProgressDialogTitle(mActivity.getString(R.string.audio_reverse));
        // Keeps the screen on during the export; onExportEnd clears the flag on both success and
        // failure.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        exportProgress = 0;
        horizontalProgressDialog = new ProgressDialog(mActivity);
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setCustomTitle(tv);
        horizontalProgressDialog.setTitle("");
        horizontalProgressDialog.setMessage(dest);
        // Back presses and outside touches cannot close the dialog, so the Cancel button is the
        // only way to request a stop.
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCanceledOnTouchOutside(false);
        horizontalProgressDialog.setMax(100);

        horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancleReverse = true;
            }
        });
        // Reset before showing the dialog so a cancel from an earlier run does not abort this one.
        cancleReverse = false;
        horizontalProgressDialog.show();
        boolean enableUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        ContentValues mContentValues = null;
        final String outPath;
        if (enableUri) {
            mContentValues = ExportUtils.createContentValue(0,0,EXPORT_TYPE,getString(R.string.app_name), PathUtils.createAudioDisplayName(),0);
            mContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,  FileUtils.getRelative_path());
            // A pending entry stays hidden from other apps until IS_PENDING is set back to 0 after
            // a successful export.
            mContentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

            Uri insert = mActivity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mContentValues);
            // The content URI string is passed to the library as the output path and later parsed
            // back with Uri.parse.
            outPath = insert.toString();
        } else {
            outPath = FileUtils.getAudioFileNameForSdcard();
        }
        // Final copy so the anonymous listener can capture the values created above.
        final ContentValues finalMContentValues = mContentValues;
        com.alvaza.utils.ExportUtils.reverseAudio(srcPath, outPath, new ExportListener() {

            @Override
            public void onExportStart() {

            }

            @Override
            public boolean onExporting(int progress, int max) {
                LogUtil.i(TAG, "onExporting: " + progress + "/" + max);
                exportProgress = progress;
                // The max comes from the library on each call; for example, progress 250 of max
                // 1000 fills a quarter of the bar.
                horizontalProgressDialog.setMax(max);
                horizontalProgressDialog.setProgress(progress);
                if (progress == max) {
                    horizontalProgressDialog.dismiss();
                }
                return !cancleReverse;// 如果返回false,则中断导出
            }

            @Override
            public void onExportEnd(int what, int arg1, String obj) {
                Log.e(TAG, "onExportEnd: " + what + ">" + outPath);
                // Dismissed again here because the end callback also comes when the run stops
                // before progress reaches max.
                if (horizontalProgressDialog != null) {
                    horizontalProgressDialog.dismiss();
                }
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (what >= BaseVirtual.RESULT_SUCCESS) {
                    // Duration in seconds, converted to milliseconds for the media store; for
                    // example, 12.5 becomes 12500.
                    float mediaInfo = VirtualAudio.getMediaInfo(outPath, null);
                    if (enableUri){
                        finalMContentValues.put(MediaStore.MediaColumns.DURATION, (int) (mediaInfo * 1000));
                        finalMContentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        // Writes the duration and clears IS_PENDING in one update, which makes the
                        // entry visible.
                        mActivity.getContentResolver().update(Uri.parse(outPath), finalMContentValues, null, null);
                    }else {
                        ExportUtils.insertToAlbumP(mActivity, outPath, 0,0,EXPORT_TYPE, mActivity.getString(R.string.app_name),(int) (mediaInfo * 1000));
                    }
                    jump(outPath);
                } else {
                    // No toast if any progress was reported before the failure.
                    if (exportProgress == 0) {
                        onToast(getString(R.string.audio_reverse) + getString(R.string.failed));
                    }
                    //删除文件
                    if (enableUri){
                        // Removes the pending entry or the partial file so no failed output stays
                        // behind.
                        mActivity.getContentResolver().delete(Uri.parse(outPath),null,null);
                    }else{
                        com.alvaza.base.lib.utils.FileUtils.deleteAll(outPath);
                    }
                }
            }
        });
    }

    /**
     * path is a content URI string on Android Q and later, or a file path on older versions.
     */
    private void jump(String path) {
        AuditionActivity.gotoPlay(mActivity, path, 669);
    }
}
