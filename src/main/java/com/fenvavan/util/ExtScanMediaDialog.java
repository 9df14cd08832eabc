/*
 * A modal progress dialog that implements the scan listener. MusicItems calls onScanFile and
 * onScanEnd from the scanning thread, and each call posts its view changes to the main looper
 * through mHandler. Tapping cancel or finish first dismisses the dialog and then tells the
 * optional click listener, which decides what happens next.
 */
package com.fenvavan.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvavan.R;
import com.fenvavan.model.MusicItems;

/**
 * Shows a running music scan: the file it reached, then how many it found. Cancel stops the scan;
 * after the end the finish button closes the dialog.
 */
public class ExtScanMediaDialog extends Dialog implements MusicItems.OnShowScanFileInterface {
    public interface onScanMusicClickInterface {
        void accomplish();

        void cancel();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView tvBeginScan, tvMediaPathName, tvCancelScan, tvFinishScan;
    private onScanMusicClickInterface mListener;

    public ExtScanMediaDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rdveuisdk_scan_media_dialog);
        // Because it is not cancelable, back and outside taps can't close the dialog; only the two
        // buttons can, and both reach the listener.
        setCancelable(false);
        tvBeginScan = findViewById(R.id.tv_BeginScan);
        tvMediaPathName = findViewById(R.id.tv_mediaPathName);
        tvCancelScan = findViewById(R.id.tv_cancelScan);
        tvFinishScan = findViewById(R.id.iv_finishScan);
        tvCancelScan.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.cancel();
            }
        });
        tvFinishScan.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.accomplish();
            }
        });
    }

    public void setonScanMusicClickInterface(onScanMusicClickInterface listener) {
        mListener = listener;
    }

    @Override
    public void onScanFile(String path) {
        // Posted because views may only be changed on the main thread, and this runs on the
        // scanner's thread.
        mHandler.post(() -> tvMediaPathName.setText(path));
    }

    @Override
    public void onScanEnd(int count) {
        mHandler.post(() -> {
            // A count of 0 gets its own message; any other count is formatted into the message.
            tvBeginScan.setText(count > 0
                    ? getContext().getString(R.string.scan_music_file_end_num, count)
                    : getContext().getString(R.string.scan_music_file_end_num_0));
            // Swapping the buttons means cancel can no longer be pressed once the scan has ended.
            tvCancelScan.setVisibility(View.GONE);
            tvFinishScan.setVisibility(View.VISIBLE);
        });
    }
}
