/*
 * Previews a video in a library player, lets the user pick an audio track to play over it, and
 * exports the result as a new video at a chosen resolution. The video comes in as an intent extra
 * and is wrapped in a scene inside a preview VirtualVideo. A picked audio comes back through
 * onActivityResult and is added as looping music before the preview is rebuilt. The next button
 * needs a picked audio; it opens a size dialog, and export then builds a second VirtualVideo from
 * the same path, writing to a MediaStore URI on Android Q and later or to a file path before that.
 * The seek bar, the play icon and the progressTracking flag stay in step through the player and
 * seek bar listeners.
 */
package com.fenvavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.fenvavan.R;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.entity.Audio;
import com.fenvavan.entity.Video;
import com.fenvavan.util.ExportUtils;
import com.fenvavan.util.PathUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import java.io.File;

/**
 * 视频配音
 */
public class DubbingVideoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which getIntent stores the Video and initView reads it back as a parcelable.
     */
    public static final String EXTRA_VIDEO = "EXTRA_VIDEO";
    /**
     * Request code used to start AudioPickerActivity; onActivityResult handles only results
     * carrying it.
     */
    private static final int REQUEST_CODE_PICK_AUDIO = 1001;
    /**
     * True while the user drags the seek bar, so player position callbacks do not overwrite the
     * thumb being moved.
     */
    private boolean progressTracking;
    private Video mVideo;
    private Audio selectedAudio;
    /**
     * Music added to the preview; kept so that a later pick knows whether there is old music to
     * clear first.
     */
    private Music music;
    /**
     * The source clip inside the preview scene; the original-sound switch changes its mix factor.
     */
    private MediaObject mediaObj;
    private VirtualVideo mVirtualVideo;
    private Switch switchOrigin;
    private TextView tvNext;
    private TextView tvPickAudio;
    private TextView tvPlayTime;
    private TextView tvTotalTime;
    private SeekBar sbProgress;
    private VirtualVideoView mVideoView;
    private ImageView ivPlay;
    private Toolbar mToolbar;
    private TextView tvName;
    private TextView tvSelectedAudio;
    /**
     * Upper limit on the short side of an exported video; getVideoMinSide caps a requested height
     * to it.
     */
    private static final int EXPORT_SIZE_MIN_SIDE = 2160;

    /**
     * Builds an intent that starts this screen with the given video attached as a parcelable
     * extra.
     */
    public static Intent getIntent(Context context, Video video) {
        Intent intent = new Intent(context, DubbingVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_video);
        initTitle();
        initView();
    }

    private void initTitle() {
        mToolbar = findViewById(R.id.audioToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mVideoView = findViewById(R.id.video_view);
        tvNext = findViewById(R.id.tv_next);
        tvPickAudio = findViewById(R.id.tv_pick_audio);
        tvPlayTime = findViewById(R.id.tvPlayTime);
        tvTotalTime = findViewById(R.id.tvTotalTime);
        switchOrigin = findViewById(R.id.switch_use_origin);
        ivPlay = findViewById(R.id.ivPlay);
        sbProgress = findViewById(R.id.seekbarPlayTime);
        tvName = findViewById(R.id.tv_name);
        tvSelectedAudio = findViewById(R.id.tv_selected_audio);
        tvNext.setOnClickListener(this);
        tvPickAudio.setOnClickListener(this);
        ivPlay.setOnClickListener(this);

        // Preview project; it gets a scene only when the intent carries a video, but build is
        // called on it either way.
        mVirtualVideo = new VirtualVideo();

        switchOrigin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A mix factor of 100 keeps the clip's own sound in the preview and 0 mutes it;
                // export reads the switch again instead of this object.
                if (isChecked) {
                    mediaObj.setMixFactor(100);
                } else {
                    mediaObj.setMixFactor(0);
                }
            }
        });
        mVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float currentPosition) {
                if (!progressTracking) {
                    // The seek bar works in milliseconds, so a position of 12.5 s sets the
                    // progress to 12500.
                    sbProgress.setProgress((int) (1000 * currentPosition));
                    tvPlayTime.setText(times(currentPosition));
                }
            }

            @Override
            public void onPlayerCompletion() {
                ivPlay.setSelected(false);
                // Once playback ends, the player rewinds to the start and the icon shows the
                // paused state, so the next tap plays from the beginning.
                mVideoView.seekTo(0);
                if (!progressTracking) {
                    sbProgress.setProgress(0);
                }
            }

            @Override
            public void onPlayerPrepared() {
                // The maximum is set once the player is prepared, using the same millisecond scale
                // as the progress updates.
                sbProgress.setMax((int) (mVirtualVideo.getDuration() * 1000));
                tvTotalTime.setText(times(mVirtualVideo.getDuration()));
            }
        });
        mVideo = getIntent().getParcelableExtra(EXTRA_VIDEO);
        if (mVideo != null) {
            tvName.setText(mVideo.getName());
            // A single scene holds the source clip; if the path is rejected the exception is only
            // logged and mediaObj stays unset.
            Scene scene = VirtualVideo.createScene();
            try {
                mediaObj = scene.addMedia(mVideo.getPath());
                mVirtualVideo.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        try {
            mVirtualVideo.build(mVideoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags seek the player; progress set by the playback listener comes
                    // with fromUser false and is ignored here.
                    mVideoView.seekTo((float) progress / 1000);
                    tvPlayTime.setText(times(progress / 1000f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressTracking = true;
                // Pausing while dragging keeps the player from moving under the thumb; playback
                // resumes when the finger lifts.
                mVideoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressTracking = false;
                mVideoView.start();
            }
        });
    }

    /**
     * Shows a dialog with three height choices; each tap closes the dialog and starts an export at
     * 480, 720 or 1080 pixels.
     */
    private void showExportVideoSizeDialog() {
        final Dialog customizeDialog = new Dialog(this, R.style.dialog);
        final View inflate = LayoutInflater.from(this).inflate(R.layout.export_size_dialog, null);
        customizeDialog.setContentView(inflate);
        customizeDialog.show();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customizeDialog.dismiss();
                int id = v.getId();
                if (id == R.id.tv480p) {
                    export(480);
                } else if (id == R.id.tv720p) {
                    export(720);
                } else if (id == R.id.tv1080p) {
                    export(1080);
                }
            }
        };
        inflate.findViewById(R.id.tv480p).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv720p).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv1080p).setOnClickListener(onClickListener);
    }

    // 将秒转化成时间格式
    private String times(float time) {
        // Seconds are split into whole minutes and seconds, so 75 s gives "1:15".
        long seconds = (long) (time * 1000) / 1000;
        // Minutes are not padded or wrapped into hours, so 3725 seconds shows as "62:05", and the
        // earlier cast truncates, so 59.9 seconds shows as "0:59".
        String strTime = String.format("%d:%02d", seconds / 60, seconds % 60);
        return strTime;
    }

    /**
     * 获取默认导出配置（根据导出设置）
     */
    public VideoConfig getExportConfig(float rectRatio, int resolutionHeight) {
        // The short side is the requested height capped at 2160 and the long side follows the
        // ratio; a 1920x1080 source exported at 1080 gets a ratio of about 1.78, a short side of
        // 1080, 6 Mbps and 30 fps.
        final VideoConfig exportConfig = new VideoConfig();
        exportConfig.setAspectRatio(getVideoMinSide(resolutionHeight), rectRatio);
        exportConfig.setVideoEncodingBitRate(getExportVideoBitrate(resolutionHeight));
        exportConfig.setVideoFrameRate(30);
        return exportConfig;
    }

    /**
     * Returns side unchanged up to 2160 and 2160 above it, so 4320 becomes 2160.
     */
    public int getVideoMinSide(int side) {
        if (side > EXPORT_SIZE_MIN_SIDE) {
            return EXPORT_SIZE_MIN_SIDE;
        } else {
            return side;
        }
    }

    private void export(int resolutionHeight) {
        // The DCIM/ve folder under external storage is only used as the output folder before
        // Android Q; later versions use the MediaStore relative path below.
        File file = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DCIM + "/ve");
        String absolutePath = file.getAbsolutePath();
        final String outPath;

        // The aspect ratio comes from the preview clip's internal width and height, so the export
        // keeps the source shape.
        VideoConfig exportConfig = getExportConfig((float) mediaObj.getWidthInternal() / mediaObj.getHeightInternal(),
                resolutionHeight);

        // From Android Q the output goes through a MediaStore row instead of a direct file path,
        // and outPath then holds a content URI string.
        final boolean enableUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        final ContentValues mContentValues;
        if (enableUri) {
            mContentValues = ExportUtils.createContentValue(exportConfig.getVideoWidth(),
                    exportConfig.getVideoHeight(), 0, "AESDK", PathUtils
                            .createVideoDisplayName(), 0);
            mContentValues.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/ve");  // 输出路径
            // IS_PENDING set to 1 keeps the row hidden from other apps until it is cleared after a
            // successful export.
            mContentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mContentValues);
            outPath = uri.toString();
        } else {
            mContentValues = null;
            outPath = PathUtils.getDstFilePath(absolutePath);
        }
        // Export uses a new project rather than the preview one, so the preview's state is not
        // changed; the clip is added again from the same path.
        final VirtualVideo exportVirtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        try {
            MediaObject mediaObject = scene.addMedia(mVideo.getPath());
            // The switch decides at export time whether the original sound is kept: unchecked sets
            // the mix factor to 0.
            if (!switchOrigin.isChecked()) {
                mediaObject.setMixFactor(0);
            }
            exportVirtualVideo.addScene(scene);
            if (selectedAudio != null) {
                exportVirtualVideo.addMusic(BaseVirtual.createMusic(selectedAudio.getUrl()));
            }

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        final ProgressDialog horizontalProgressDialog = new ProgressDialog(this);
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setTitle(R.string.processing);
        horizontalProgressDialog.setMessage(getString(R.string.processing_notice));
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCanceledOnTouchOutside(false);
        horizontalProgressDialog.setMax(100);
        // The cancel button asks the export to stop; the result then comes through onExportEnd
        // with an error code.
        horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                exportVirtualVideo.cancelExport();
            }
        });
        exportVirtualVideo.export(this, outPath, exportConfig, new ExportListener() {
            @Override
            public void onExportEnd(int errorCode, int subCode, String outpath) {
                horizontalProgressDialog.dismiss();
                // Any code at or above RESULT_SUCCESS counts as success; the file is then made
                // visible in the gallery, the screen returns RESULT_OK and closes.
                if (errorCode >= BaseVirtual.RESULT_SUCCESS) {
                    if (!enableUri) {
                        InsertToGalleryUtils.insert2Gallery(DubbingVideoActivity.this, outPath, "vesdk", "DCIM/ve");
                    } else {
                        try {
                            MediaObject mediaObject = new MediaObject(DubbingVideoActivity.this, outPath);
                            // The duration is read back from the finished file and stored in
                            // milliseconds, for example 8.4 s becomes 8400.
                            mContentValues.put(MediaStore.Video.Media.DURATION, (int) (mediaObject.getDuration() * 1000));
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        // Clearing IS_PENDING publishes the row; the update writes the duration
                        // and pending flag to the URI created before export.
                        mContentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                        getContentResolver().update(Uri.parse(outPath), mContentValues, null, null);
                    }
                    onToast(R.string.export_success);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // On failure or cancel the partial output is removed from the same place it
                    // was written: the MediaStore row on Q and later, the file before that.
                    if (enableUri) {
                        getContentResolver().delete(Uri.parse(outPath), null, null);
                    } else {
                        FileUtils.deleteAll(outPath);
                    }
                    // Cancelling removes the output without a failure toast; other errors also
                    // show one.
                    if (errorCode != BaseVirtual.WHAT_EXPORT_CANCEL) {
                        onToast(R.string.export_failed);
                    }
                }
            }

            @Override
            public void onExportStart() {
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int averageTime, int totalTime) {
                // The maximum is reset on each callback to the total the exporter reports, and the
                // current value is drawn against it.
                horizontalProgressDialog.setMax(totalTime);
                horizontalProgressDialog
                        .setProgress(averageTime);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_AUDIO) {
                // The picker returns the chosen Audio under the "PICK_RESULT" key; a missing value
                // leaves the current selection as it was.
                Audio audio = data.getParcelableExtra("PICK_RESULT");
                if (audio != null) {
                    selectedAudio = audio;
                    tvSelectedAudio.setText(audio.getDisplay_name());
                    if (music != null) {
                        // Any earlier music is cleared first, so the preview carries one picked
                        // track at a time.
                        mVirtualVideo.clearMusic();
                    }
                    music = BaseVirtual.createMusic(audio.getUrl());
                    // The preview music repeats so that a track shorter than the video keeps
                    // playing to the end.
                    music.setEnableRepeat(true);
                    try {
                        mVirtualVideo.addMusic(music);
                        // The project is rebuilt so that the player takes up the new music;
                        // position, seek bar and time label are then reset to the start.
                        mVirtualVideo.build(mVideoView);
                        mVideoView.seekTo(0);
                        sbProgress.setProgress(0);
                        tvPlayTime.setText("0:00");
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    } catch (InvalidStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivPlay) {
            // The selected state of the play icon tracks whether the preview is playing, and each
            // tap flips both.
            if (ivPlay.isSelected()) {
                mVideoView.pause();
                ivPlay.setSelected(false);
            } else {
                ivPlay.setSelected(true);
                mVideoView.start();
            }
        } else if (id == R.id.tv_pick_audio) {
            // Playback pauses before the picker opens, so the preview does not keep running behind
            // it.
            mVideoView.pause();
            ivPlay.setSelected(false);
            Intent intent = new Intent(this, AudioPickerActivity.class);
            // Passes the value 910 under "AUDIO" to the picker.
            intent.putExtra("AUDIO", 910);
            startActivityForResult(intent, REQUEST_CODE_PICK_AUDIO);

        } else if (id == R.id.tv_next) {
            mVideoView.pause();
            ivPlay.setSelected(false);
            // An export needs a picked audio; without one only a toast is shown and the size
            // dialog does not open.
            if (selectedAudio == null) {
                onToast(R.string.please_select_an_audio);
                return;
            }
            showExportVideoSizeDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The icon goes back to the paused state when the screen stops, so the next tap on it
        // calls start.
        ivPlay.setSelected(false);
    }

    /**
     * 获取导出码率(根据视频大小);
     */
    public int getExportVideoBitrate(int videoSize) {
        // Sizes outside 16 to 2160 keep the 4 Mbps default; inside that range 1440 and up give 8,
        // 1080 and up give 6, 720 and up give 4, and smaller sizes give 3.
        int videoBitrate = 4;
        if (videoSize >= 16 && videoSize <= 2160) {
            if (videoSize >= 1440)
                videoBitrate = 8;
            else if (videoSize >= 1080)
                videoBitrate = 6;
            else if (videoSize >= 720)
                videoBitrate = 4;
            else
                videoBitrate = 3;
        }
        // The Mbps figure is turned into bits per second, so 720 returns 4,000,000 and 480 returns
        // 3,000,000.
        return videoBitrate * 1000 * 1000;
    }
}
