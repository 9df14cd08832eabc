/*
 * Lets the user cut a section out of an audio file, or delete it, and then export the result,
 * while previewing the audio in a VirtualAudio player. Setup runs in a fixed order: the player and
 * the Audio from the intent come first, then the music is loaded and its duration read in
 * TimeTask, and then the views and popups are wired. Start and end points can be set by dragging
 * the markers in ClipsFrameLayout, by the one-second step buttons or from the current play
 * position. A speed slider rescales every displayed time. Deleting chains up to three exports: the
 * kept head, the kept tail, and a merge of those pieces, which then opens AuditionActivity.
 */
package com.fenvavan.acyivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.fenvavan.R;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.entity.Audio;
import com.fenvavan.popupWindow.FadeInPopupWindow;
import com.fenvavan.popupWindow.FadeOutPopupWindow;
import com.fenvavan.util.AnimationUtil;
import com.fenvavan.util.FileUtils;
import com.fenvavan.view.ClipsFrameLayout;
import com.fenvavan.view.ClipsMarkerTextView;
import com.fenvavan.view.TextStrongView;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐剪切
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "CropActivity";
    private ImageView ivReduceStartTime, ivAddStartTime, ivReplay, ivReduceEndTime, ivAddEndTime, ivPlay, ivModulation, ivCropHelp;
    private LinearLayout llModulation, llHelp;
    private ClipsFrameLayout clipsFrameLayout;
    private ClipsMarkerTextView cmtvStart, cmtvEnd;
    private VirtualAudio mVirtualAudio;
    private TextView tvStartTime, tvSelectTime, tvEndTime, tvPlayTime, tvTotalTime, tvStartPlayTime,
            tvEndPlayTime, tvVolume, tvSpeed, tvFadeIn, tvFadeOut, tvName;
    private CardView cvStartTime, cvEndTime;
    private SeekBar seekbarPlayTime, seebarVolume, seekbarSpeed;
    private TextStrongView tvDeleteAudio, tvCropAudio;
    /**
     * Measured height of llModulation, taken once from the first layout pass; -1 means it has not
     * been measured yet.
     */
    private int height = -1;
    /**
     * second is the duration read from the player at load time, and speedSecond is that duration
     * divided by speed. startTime and endTime follow the markers, and cropStartTime and
     * cropEndTime are the bounds that get exported. The speed-prefixed fields are the marker times
     * divided by speed.
     */
    private int second, startTime = 0, endTime, playTime, cropStartTime, cropEndTime, selectTime, speedSecond, speedStartTime, speedEndTime, speedSelectTime;
    /**
     * The fade flags mirror the two switches and decide whether tapping the fade labels or
     * switches opens the length popup.
     */
    private boolean isSwitchFadeIn = false, isSwitchFadeOut = false;
    /**
     * Fade lengths are picked from the popups (1 to 5) and start at 3. Turning a switch off sets
     * its length to 0.
     */
    private int fadein = 3, fadeOut = 3;
    private Switch switchFadeIn, switchFadeOut;


    private AnimationUtil mAnimationUtil;
    private FadeInPopupWindow mFadeInPopupWindow;
    private FadeOutPopupWindow mFadeOutPopupWindow;
    private Toolbar cropToolbar;

    private Music mMusic;
    private String titleName, name;
    private String messageName;
    private View fadeInView, fadeOutView;
    private Audio mAudio;
    private List<Music> deleteMusic = new ArrayList<>();
    /**
     * Temporary files for the kept pieces of a delete. The delete button clears it, the head and
     * tail exports append to it, and transformation merges its files in list order.
     */
    private List<String> deletePath = new ArrayList<>();
    private String format;
    private TextView title;
    /**
     * Playback speed from the speed slider. Times shown on screen are source times divided by this
     * value.
     */
    private float speed;
    /**
     * One dialog field is shared by all three exports. Each onExportStart replaces it, and the
     * failure paths dismiss whichever one is current.
     */
    private ProgressDialog horizontalProgressDialog;

    /**
     * With isDelete false, this exports only the span from cropStartTime to cropEndTime and opens
     * it for playback. With isDelete true, it exports the head before cropStartTime and then hands
     * off to deleteAudio for the tail. Callers must set name, format, titleName and messageName
     * first, because they are read here and inside the listener.
     */
    private void cropAudio(final boolean isDelete) {
        // Calls the lifecycle method directly so that playback pauses and playTime records the
        // current position before the player is reset.
        onPause();
        final String mOutFilePath = FileUtils.getTempFileNameForSdcard(name, format);
        AudioConfig config = new AudioConfig();
        config.setAudioEncodingParameters(2, 44100, 128000);
        title = ProgressDialogTitle(titleName);
        // The preview music is cleared from the player so that it holds only the range being
        // exported.
        mVirtualAudio.reset();
        if (isDelete) {
            // When nothing comes before the start point there is no head to keep, so the head
            // export is skipped and the tail export runs at once.
            if (cropStartTime == 0) {
                deleteAudio(true);
                return;
            } else {
                try {
                    // Displayed times are speed-scaled, so they are multiplied back by the speed
                    // to get source time. For example, with speed 2 and cropStartTime 30, the head
                    // covers source 0 to 60.
                    mMusic.setTimeRange(0, (float) Math.floor(cropStartTime * mMusic.getSpeed()));
                    mVirtualAudio.addMusic(mMusic);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // For example, with speed 1.5, a start of 10 and an end of 41, Math.round gives a
                // source range of 15 to 62 (61.5 rounded up).
                mMusic.setTimeRange(Math.round(cropStartTime * mMusic.getSpeed()), Math.round(cropEndTime * mMusic.getSpeed()));
                mVirtualAudio.addMusic(mMusic);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        mVirtualAudio.export(CropActivity.this, mOutFilePath, config, new ExportListener() {
            @Override
            public void onExportEnd(int i) {
                // This export is the one that turns keep-screen-on on in onExportStart, so it
                // turns it off here once the export ends.
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (i >= VirtualVideo.RESULT_SUCCESS) {
                    if (!isDelete) {
                        AuditionActivity.gotoPlay(CropActivity.this, mOutFilePath, 669);
                    } else {
                        // The head file is kept for the merge. name switches to a second temp name
                        // so that the tail export does not reuse the head's file name.
                        deletePath.add(mOutFilePath);
                        messageName = getString(R.string.crop_doing);
                        name = "audio_crop_h";
                        deleteAudio(true);
                    }
                } else {
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.dismiss();
                        // No progress was ever reported, so the export failed before it started
                        // and a toast is shown. A failure after some progress only dismisses the
                        // dialog.
                        if (exportProgress == 0) {
                            onToast(titleName + getString(R.string.failed));
                        }
                    }
                    Log.d(TAG, TAG + "导出失败");
                    // The partial output file is removed on failure.
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }

            @Override
            public void onExportStart() {
                // Resets the counter that onExportEnd uses to tell a failure before any progress
                // from a later one.
                exportProgress = 0;
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // A new dialog is built for each export. It cannot be dismissed by back or an
                // outside touch, so the only way out is the cancel button, which calls
                // cancelExport.
                horizontalProgressDialog = new ProgressDialog(CropActivity.this);
                horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                horizontalProgressDialog.setCustomTitle(title);
                horizontalProgressDialog.setTitle(R.string.crop);
                horizontalProgressDialog.setMessage(messageName);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);
                horizontalProgressDialog.setMax(100);
                horizontalProgressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVirtualAudio.cancelExport();
                    }
                });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int i, int i1) {
                exportProgress = i;
                // The maximum is set from i1 on every callback, so the bar uses the exporter's own
                // scale rather than the initial 100. The dialog closes once progress reaches that
                // maximum.
                horizontalProgressDialog.setMax(i1);
                horizontalProgressDialog.setProgress(i);
                if (i == i1) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

        });
    }

    /**
     * Exports the tail from cropEndTime to the end of the audio, then calls transformation to
     * merge everything in deletePath. cropAudio calls it with isDelete true, either directly when
     * the head is empty or after the head export succeeds.
     */
    private void deleteAudio(final boolean isDelete) {
        onPause();
        final String mOutFilePath = FileUtils.getTempFileNameForSdcard(name, format);
        AudioConfig config = new AudioConfig();
        config.setAudioEncodingParameters(2, 44100, 128000);
        title = ProgressDialogTitle(titleName);
        mVirtualAudio.reset();
        // When the end point is already the speed-scaled duration there is no tail, so the merge
        // runs straight away with only the head file.
        if (cropEndTime != speedSecond) {
            try {
                // Both bounds are scaled back to source time. With speed 2, cropEndTime 50 and
                // speedSecond 100, the range is source 100 to 200.
                mMusic.setTimeRange(cropEndTime * mMusic.getSpeed(), speedSecond * mMusic.getSpeed());
                mVirtualAudio.addMusic(mMusic);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            mVirtualAudio.export(CropActivity.this, mOutFilePath, config, new ExportListener() {
                @Override
                public void onExportEnd(int i) {
                    if (i >= VirtualVideo.RESULT_SUCCESS) {
                        if (!isDelete) {
                            AuditionActivity.gotoPlay(CropActivity.this, mOutFilePath, 669);
                        } else {
                            deletePath.add(mOutFilePath);
                            // Runs only after a successful tail export, so a failed tail stops the
                            // chain with no merge.
                            transformation();
                        }
                    } else {
                        if (horizontalProgressDialog != null) {
                            horizontalProgressDialog.dismiss();
                            if (exportProgress == 0) {
                                onToast(titleName + getString(R.string.failed));
                            }
                        }
                        com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                    }
                }

                @Override
                public void onExportStart() {
                    exportProgress = 0;
                    horizontalProgressDialog = new ProgressDialog(CropActivity.this);
                    horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    horizontalProgressDialog.setCustomTitle(title);
                    horizontalProgressDialog.setTitle(R.string.crop);
                    horizontalProgressDialog.setMessage(messageName);
                    horizontalProgressDialog.setCancelable(false);
                    horizontalProgressDialog.setCancelable(false);
                    horizontalProgressDialog.setCanceledOnTouchOutside(false);
                    horizontalProgressDialog.setMax(100);
                    horizontalProgressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mVirtualAudio.cancelExport();
                        }
                    });
                    horizontalProgressDialog.show();
                }

                @Override
                public boolean onExporting(int i, int i1) {
                    exportProgress = i;
                    horizontalProgressDialog.setMax(i1);
                    horizontalProgressDialog.setProgress(i);
                    if (i == i1) {
                        horizontalProgressDialog.dismiss();
                    }
                    return true;
                }

            });
        } else {
            transformation();
        }
    }

    /**
     * Looks up the anchor views for the fade popups and creates each popup once, sharing the
     * listeners declared at the end of the class.
     */
    private void initPopWindowAudio() {
        /*初始化淡入淡出popwindow*/
        fadeInView = findViewById(R.id.vFadeIn);
        fadeOutView = findViewById(R.id.vFadeOut);
        if (mFadeInPopupWindow == null) {
            mFadeInPopupWindow = new FadeInPopupWindow(this, itemsInOnClick);
        }
        if (mFadeOutPopupWindow == null) {
            mFadeOutPopupWindow = new FadeOutPopupWindow(this, itemsOutOnClick);
        }
    }

    /**
     * 初始化头部
     */
    private void initToolbar() {
        // Sets up the back arrow, which cancels, and the help icon, which shows the llHelp
        // overlay.
        cropToolbar = (Toolbar) findViewById(R.id.audioToolbar);
        cropToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        ivCropHelp = (ImageView) findViewById(R.id.ivAudioHelp);
        ivCropHelp.setOnClickListener(this);
        cropToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a cancel so that the caller gets no output file.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // A view holds one click listener, so this replaces the onClick registration made above.
        // Tapping help therefore only shows llHelp.
        ivCropHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHelp.setVisibility(View.VISIBLE);
            }
        });
    }

    /***
     * 初始化布局
     */
    private void initView() {
        // Looks up every control and attaches its listeners. It reads mAudio and mVirtualAudio, so
        // initAudioInformation must have run first.
        mAnimationUtil = new AnimationUtil();
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvSelectTime = (TextView) findViewById(R.id.tvSelectTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(mAudio.getDisplay_name());
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        seekbarPlayTime = (SeekBar) findViewById(R.id.seekbarPlayTime);
        tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
        tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
        ivPlay.setOnClickListener(this);
        tvPlayTime.setOnClickListener(this);
        tvTotalTime.setOnClickListener(this);
        seekbarPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar runs from 0 to 10000 over speedSecond. For example, progress 2500 with
                // speedSecond 200 gives playTime 50.
                playTime = (int) ((progress * 1.0f / 10000.0f) * speedSecond);
                tvPlayTime.setText(times(playTime));
                clipsFrameLayout.setProgress(playTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the drag ends, so intermediate positions just move the
                // label and the progress line.
                mVirtualAudio.seekTo(playTime);
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.btn_stop_red);
            }
        });
        ivReduceStartTime = (ImageView) findViewById(R.id.ivReduceStartTime);
        ivAddStartTime = (ImageView) findViewById(R.id.ivAddStartTime);
        tvStartPlayTime = (TextView) findViewById(R.id.tvStartPlayTime);
        ivReplay = (ImageView) findViewById(R.id.ivReplay);
        ivReduceEndTime = (ImageView) findViewById(R.id.ivReduceEndTime);
        ivAddEndTime = (ImageView) findViewById(R.id.ivAddEndTime);
        tvEndPlayTime = (TextView) findViewById(R.id.tvEndPlayTime);
        ivReduceStartTime.setOnClickListener(this);
        ivAddStartTime.setOnClickListener(this);
        tvStartPlayTime.setOnClickListener(this);
        ivReplay.setOnClickListener(this);
        ivReduceEndTime.setOnClickListener(this);
        ivAddEndTime.setOnClickListener(this);
        tvEndPlayTime.setOnClickListener(this);
        ivModulation = (ImageView) findViewById(R.id.ivModulation);
        ivModulation.setOnClickListener(this);
        llModulation = (LinearLayout) findViewById(R.id.llModulation);
        // Measures the panel while it is still visible, then hides it. AnimationUtil later needs
        // this height to expand and collapse the panel.
        llModulation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the measurement runs only
                // once.
                llModulation.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (height == -1) {
                    height = llModulation.getMeasuredHeight();
                    llModulation.setVisibility(View.GONE);
                }
            }
        });
        tvVolume = (TextView) findViewById(R.id.tvVolume);
        tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        tvVolume.setOnClickListener(this);
        tvSpeed.setOnClickListener(this);
        tvFadeIn = (TextView) findViewById(R.id.tvFadeIn);
        tvFadeOut = (TextView) findViewById(R.id.tvFadeOut);
        tvFadeIn.setOnClickListener(this);
        tvFadeOut.setOnClickListener(this);
        switchFadeIn = (Switch) findViewById(R.id.switchFadeIn);
        switchFadeOut = (Switch) findViewById(R.id.switchFadeOut);
        switchFadeIn.setOnClickListener(this);
        switchFadeIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on reapplies the stored lengths. If the switch was turned off earlier,
                // fadein is still 0 until a length is picked in the popup.
                if (isChecked) {
                    mMusic.setFadeInOut(fadein, fadeOut);
                    isSwitchFadeIn = true;
                } else {
                    // The fade-in is turned off by setting its length to 0 while the fade-out
                    // length stays as it is.
                    fadein = 0;
                    mMusic.setFadeInOut(fadein, fadeOut);
                    isSwitchFadeIn = false;
                }
            }
        });
        switchFadeOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMusic.setFadeInOut(fadein, fadeOut);
                    isSwitchFadeOut = true;
                } else {
                    fadeOut = 0;
                    mMusic.setFadeInOut(fadein, fadeOut);
                    isSwitchFadeOut = false;
                }
            }
        });
        switchFadeOut.setOnClickListener(this);
        cvStartTime = (CardView) findViewById(R.id.cvStartTime);
        cvEndTime = (CardView) findViewById(R.id.cvEndTime);
        cvStartTime.setOnClickListener(this);
        cvEndTime.setOnClickListener(this);
        seebarVolume = (SeekBar) findViewById(R.id.seebarVolume);
        seekbarSpeed = (SeekBar) findViewById(R.id.seekbarSpeed);
        seebarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0 to 10000 onto a percentage centred at 100 when progress is 5000.
                // For example, 2500 gives 100 - 0.5*100 = 50, 0 gives 0, 7500 gives 150 and 10000
                // gives 200.
                int value = (int) (mMusic.getMixFactor());
                if (progress == 5000)
                    value = 100;
                if (progress < 5000)
                    value = (int) (100 - ((progress - 5000) * (-1.0) / 5000.0) * 100);
                if (progress > 5000)
                    value = (int) (((progress - 5000) / 5000.0) * 100 + 100);
                tvVolume.setText("" + value + "%");
                mMusic.setMixFactor(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Playback stops on every change because the speed and duration are about to
                // change under the player.
                mVirtualAudio.stop();
                speed = 1.0f;
                // Below the midpoint the speed falls by half as much as it rises above it.
                // Progress 0 gives 0.5, 2500 gives 0.75, 5000 gives 1.0, 7500 gives 1.5 and 10000
                // gives 2.0.
                if (progress == 5000)
                    speed = 1.0f;
                if (progress < 5000)
                    speed = (float) (1 - ((progress - 5000) * (-1.0) / 10000.0));
                if (progress > 5000)
                    speed = (float) (((progress - 5000) / 5000.0) + 1);
                // The displayed duration shrinks as the speed rises. For example, a duration of
                // 200 at speed 2 shows 100.
                speedSecond = (int) (second * 1.0 / speed);
                tvTotalTime.setText(times(speedSecond));
                clipsFrameLayout.setMaxProgress(speedSecond);
                mMusic.setSpeed(speed);
                tvSpeed.setText("x" + speed);
                // The marker times are rescaled by the same factor, so the selection keeps its
                // place relative to the audio.
                speedStartTime = (int) (startTime * 1.0 / speed);
                speedEndTime = (int) (endTime * 1.0 / speed);
                speedSelectTime = speedEndTime - speedStartTime;
                tvStartTime.setText(times(speedStartTime));
                tvSelectTime.setText(times(speedSelectTime));
                tvEndTime.setText(times(speedEndTime));
                tvStartPlayTime.setText(times(speedStartTime));
                tvEndPlayTime.setText(times(speedEndTime));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The speed-scaled bounds become the crop bounds and the markers are moved to them
                // only when the drag ends.
                cropStartTime = speedStartTime;
                cropEndTime = speedEndTime;
                clipsFrameLayout.setMaxProgress(speedSecond);
                clipsFrameLayout.setStartX(cropStartTime);
                clipsFrameLayout.setEndX(cropEndTime);
                // The player is rebuilt with the re-sped music and preview resumes from the new
                // start point.
                mVirtualAudio.reset();
                try {
                    mMusic.setTimeRange(0, 0);
                    mVirtualAudio.addMusic(mMusic);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                mVirtualAudio.build();
                mVirtualAudio.seekTo(speedStartTime);
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.btn_stop_red);
            }
        });
        tvDeleteAudio = (TextStrongView) findViewById(R.id.tvDeleteAudio);
        tvDeleteAudio.setOnClickListener(this);
        tvCropAudio = (TextStrongView) findViewById(R.id.tvCropAudio);
        tvCropAudio.setOnClickListener(this);
        llHelp = (LinearLayout) findViewById(R.id.llHelp);
        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHelp.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置显示的音频时间
     */
    private void setText() {
        // Writes the crop bounds and the selected length to both the summary labels and the labels
        // beside the step buttons.
        tvStartTime.setText(times(cropStartTime));
        tvSelectTime.setText(times(selectTime));
        tvEndTime.setText(times(cropEndTime));
        tvStartPlayTime.setText(times(cropStartTime));
        tvEndPlayTime.setText(times(cropEndTime));
    }

    /**
     * 秒数转化为 m:ss 格式的时间
     */
    private String times(float ms) {
        // Input is in seconds. Example: 75 becomes 1:15.
        return String.format("%d:%02d", (int) ms / 60, (int) ms % 60);
    }

    /**
     * Builds a centred title view for an export dialog. Each export makes a fresh one from
     * titleName.
     */
    private TextView ProgressDialogTitle(String data) {
        TextView title = new TextView(this);
        title.setText(data);
        // 此处可以设置title的颜色、样式文字的大小、位置等等
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.md_black_color_code));
        title.setTextSize(18);
        return title;
    }

    /**
     * The last step of a delete. It stops preview, loads every file in deletePath into the player
     * in order and exports them joined into one file, which then opens for playback.
     */
    private void transformation() {
        mVirtualAudio.stop();
        onPause();
        // Unlike the other exports, the name and format here are fixed and do not come from name
        // and format.
        final String mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_crop_detele", "m4a");
        AudioConfig config = new AudioConfig();
        config.setAudioEncodingParameters(2, 44100, 128000);
        messageName = getString(R.string.mergin_ing);
        title = ProgressDialogTitle(titleName);
        mVirtualAudio.reset();
        Music music;
        try {
            // If creating any piece throws, the loop ends and the export runs with the pieces
            // added before it.
            for (int i = 0; i < deletePath.size(); i++) {
                music = VirtualVideo.createMusic(deletePath.get(i));
                mVirtualAudio.addMusic(music);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mVirtualAudio.export(this, mOutFilePath, config, new ExportListener() {
            @Override
            public void onExportEnd(int i) {
                if (i >= VirtualVideo.RESULT_SUCCESS) {
                    AuditionActivity.gotoPlay(CropActivity.this, mOutFilePath, 669);
                } else {
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.dismiss();
                        if (exportProgress == 0) {
                            onToast(titleName + getString(R.string.failed));
                        }
                    }
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }

            @Override
            public void onExportStart() {
                exportProgress = 0;
                horizontalProgressDialog = new ProgressDialog(CropActivity.this);
                horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                horizontalProgressDialog.setCustomTitle(title);
                horizontalProgressDialog.setTitle("");
                horizontalProgressDialog.setMessage(messageName);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);
                horizontalProgressDialog.setMax(100);
                horizontalProgressDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVirtualAudio.cancelExport();
                    }
                });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int i, int i1) {
                exportProgress = i;
                horizontalProgressDialog.setMax(i1);
                horizontalProgressDialog.setProgress(i);
                if (i == i1) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

        });
    }

    /**
     * 初始化音频信息
     */
    public void initAudioInformation() {
        // Creates the player and its position listener, loads the Audio passed under "CROP",
        // starts TimeTask to add the music, and wires the drag listeners for both markers.
        clipsFrameLayout = (ClipsFrameLayout) findViewById(R.id.clipsFrameLayout);
        cmtvStart = (ClipsMarkerTextView) findViewById(R.id.cmtvStart);
        cmtvEnd = (ClipsMarkerTextView) findViewById(R.id.cmtvEnd);
        mVirtualAudio = new VirtualAudio(this);
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float v) {
                playTime = (int) v;
                tvPlayTime.setText(times(v));
                // This is the inverse of the seek bar mapping. playTime 50 with speedSecond 200
                // sets progress 2500.
                seekbarPlayTime.setProgress((int) ((playTime * 1.0f / speedSecond) * 10000.0f));
                // The play icon comes back once the position reaches the player's duration.
                if (playTime == mVirtualAudio.getDuration())
                    ivPlay.setImageResource(R.drawable.btn_play_red);
            }

            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerCompletion() {

            }
        });
        // Without an Audio there is nothing to edit, so the activity closes.
        mAudio = (Audio) getIntent().getParcelableExtra("CROP");
        if (mAudio == null) {
            finish();
            return;
        }
        // mMusic, second and the crop end are set only when this task finishes. Until then they
        // hold their defaults.
        new TimeTask().execute();
        clipsFrameLayout.setStartClipsTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN pauses preview, MOVE follows the marker and updates the labels, and UP
                // commits the new start, seeks there and resumes.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mVirtualAudio.isPlaying()) {
                            mVirtualAudio.pause();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Marker times come straight from the marker view and are not divided by
                        // speed here.
                        startTime = cmtvStart.getSecond();
                        selectTime = endTime - startTime;
                        playTime = startTime;
                        cropStartTime = startTime;
                        cropEndTime = endTime;
                        setText();
                        clipsFrameLayout.setProgress(clipsFrameLayout.getStartClips());
                        break;
                    case MotionEvent.ACTION_UP:
                        clipsFrameLayout.setStartX(playTime);
                        tvPlayTime.setText(times(playTime));
                        clipsFrameLayout.setProgress(clipsFrameLayout.getStartClips());
                        mVirtualAudio.seekTo(playTime);
                        mVirtualAudio.start();
                        ivPlay.setImageResource(R.drawable.btn_stop_red);
                        cropStartTime = startTime;
                        cropEndTime = endTime;
                        // This applies the new range to the preview music. The export methods set
                        // their own ranges later.
                        mMusic.setTimeRange(cropStartTime, cropEndTime);
                        break;
                }
                // Returning false leaves the event unconsumed, so the frame layout still gets it
                // to move the marker.
                return false;
            }
        });
        clipsFrameLayout.setEndClipsTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mVirtualAudio.isPlaying()) {
                            mVirtualAudio.pause();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // This mirrors the start marker, but for the end. playTime follows the end
                        // marker, so the preview resumes from the end point on UP.
                        endTime = cmtvEnd.getSecond();
                        selectTime = endTime - startTime;
                        playTime = endTime;
                        cropStartTime = startTime;
                        cropEndTime = endTime;
                        setText();
                        clipsFrameLayout.setProgress(clipsFrameLayout.getEndClips());
                        break;
                    case MotionEvent.ACTION_UP:
                        clipsFrameLayout.setEndX(playTime);
                        tvPlayTime.setText(times(playTime));
                        clipsFrameLayout.setProgress(clipsFrameLayout.getEndClips());
                        mVirtualAudio.seekTo(playTime);
                        mVirtualAudio.start();
                        ivPlay.setImageResource(R.drawable.btn_stop_red);
                        cropStartTime = startTime;
                        cropEndTime = endTime;
                        mMusic.setTimeRange(cropStartTime, cropEndTime);
                        break;
                }
                return false;
            }

        });
    }

    /**
     * Does nothing in the background. Its only work is in onPostExecute, which runs on the main
     * thread after setup has returned.
     */
    private final class TimeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void vVoid) {
            try {
                // Adds the file at the Audio's URL to the player. The returned Music is the object
                // that every range, speed, volume and fade setting is applied to.
                mMusic = mVirtualAudio.addMusic(mAudio.getUrl());
                mVirtualAudio.build();
                // The duration is truncated to an int. It starts out as both the original and the
                // speed-scaled length, and as the crop end.
                second = (int) mVirtualAudio.getDuration();
                speedSecond = second;
                endTime = cropEndTime = second;
                tvStartTime.setText(times(startTime));
                tvSelectTime.setText(times(second));
                tvEndTime.setText(times(second));
                tvTotalTime.setText(times(second));
                clipsFrameLayout.setMaxProgress(speedSecond);
                clipsFrameLayout.setProgress(clipsFrameLayout.getStartClips());
                mVirtualAudio.seekTo(clipsFrameLayout.getStartClips() * 1000);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while loading closes the activity.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivPlay) {
            playOnClick();
            if (mVirtualAudio.isPlaying()) {
                ivPlay.setImageResource(R.drawable.btn_stop_red);
            } else {
                ivPlay.setImageResource(R.drawable.btn_play_red);
            }
        } else if (id == R.id.ivReduceStartTime) {
            // Start steps down one second at a time but never below 0.
            if (cropStartTime > 0) {
                cropStartTime--;
                startTime = cropStartTime;
            }
            selectTime = cropEndTime - cropStartTime;
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setStartX(cropStartTime);
        } else if (id == R.id.ivAddStartTime) {
            // Start steps up only while it is below the end. Once they are equal, the end moves to
            // the speed-scaled duration.
            if (cropStartTime < cropEndTime) {
                cropStartTime++;
                startTime = cropStartTime;
            } else {
                cropEndTime = speedSecond;
                endTime = cropEndTime;
            }
            selectTime = cropEndTime - cropStartTime;
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setStartX(cropStartTime);
        } else if (id == R.id.ivReplay) {
            mVirtualAudio.seekTo(startTime);
            mVirtualAudio.start();
            if (mVirtualAudio.isPlaying()) {
                ivPlay.setImageResource(R.drawable.btn_stop_red);
            } else {
                ivPlay.setImageResource(R.drawable.btn_play_red);
            }
        } else if (id == R.id.ivReduceEndTime) {
            // End steps down only while it stays above the start, so the selection never goes
            // negative.
            if (cropEndTime > cropStartTime) {
                cropEndTime--;
                endTime = cropEndTime;
            }
            selectTime = cropEndTime - cropStartTime;
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setEndX(cropEndTime);
        } else if (id == R.id.ivAddEndTime) {
            // End steps up only while it is below the speed-scaled duration.
            if (cropEndTime < speedSecond) {
                cropEndTime++;
                endTime = cropEndTime;
            }
            selectTime = cropEndTime - cropStartTime;
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setEndX(cropEndTime);
        } else if (id == R.id.ivModulation) {
            // The panel expands or collapses using the height measured in initView.
            if (llModulation.getVisibility() == View.GONE) {
                ivModulation.setBackgroundResource(R.drawable.btn_pack_up);
                mAnimationUtil.show(llModulation, height);
            } else {
                ivModulation.setBackgroundResource(R.drawable.btn_unfold);
                mAnimationUtil.dismiss(llModulation, height);
            }
        } else if (id == R.id.tvDeleteAudio) {
            Music music = VirtualVideo.createMusic(mAudio.getUrl());
            music.setTimeRange(0, startTime);
            deleteMusic.add(music);
            music.setTimeRange(endTime, second);
            deleteMusic.add(music);
            titleName = getString(R.string.crop_delete);
            messageName = getString(R.string.crop_doing);
            name = "audio_crop_q";
            format = "mp3";
            // Leftover files from an earlier delete are dropped so that the merge holds only this
            // run's head and tail.
            deletePath.clear();
            cropAudio(true);
        } else if (id == R.id.tvCropAudio) {
            // Crop mode exports only the selection and does not touch deletePath.
            name = "audio_crop";
            format = "mp3";
            titleName = getString(R.string.crop);
            messageName = getString(R.string.crop_ing);
            cropAudio(false);
        } else if (id == R.id.tvFadeIn) {
            // The length popup opens only while its fade switch is on.
            if (isSwitchFadeIn)
                mFadeInPopupWindow.showPopupWindow(fadeInView);
        } else if (id == R.id.tvFadeOut) {
            if (isSwitchFadeOut)
                mFadeOutPopupWindow.showPopupWindow(fadeOutView);
        } else if (id == R.id.switchFadeIn) {
            if (isSwitchFadeIn)
                mFadeInPopupWindow.showPopupWindow(fadeInView);
        } else if (id == R.id.switchFadeOut) {
            if (isSwitchFadeOut)
                mFadeOutPopupWindow.showPopupWindow(fadeOutView);
        } else if (id == R.id.cvStartTime) {
            // The start moves to the current play position. If that lies past the end, the end
            // moves to the full speed-scaled duration.
            cropStartTime = playTime;
            startTime = cropStartTime;
            if (cropStartTime > cropEndTime) {
                cropEndTime = speedSecond;
            }
            selectTime = cropEndTime - cropStartTime;
            cmtvStart.setSecond(cropStartTime);
            clipsFrameLayout.setStartX(cropStartTime);
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
        } else if (id == R.id.cvEndTime) {
            cropEndTime = playTime;
            // The end moves to the current play position. If that lies before the start, the start
            // moves back to 0.
            if (cropStartTime > cropEndTime) {
                cropStartTime = 0;
            }
            selectTime = cropEndTime - cropStartTime;
            cmtvEnd.setSecond(cropEndTime);
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setEndX(cropEndTime);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(
                    View.LAYOUT_DIRECTION_LTR);
        }
        initAudioInformation();
        initToolbar();
        initView();
        initPopWindowAudio();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playTime = -1;
        if (mVirtualAudio != null) {
            if (mVirtualAudio.isPlaying()) {
                mVirtualAudio.pause();
            }
            playTime = (int) mVirtualAudio.getCurrentPosition();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVirtualAudio != null) {
            ivPlay.setImageResource(R.drawable.btn_play_red);
            mVirtualAudio.stop();
        }
    }

    /**
     * Playing resumes from playTime, the position that the seek bar, the marker drags and onPause
     * last stored.
     */
    public void playOnClick() {
        if (!mVirtualAudio.isPlaying()) {
            mVirtualAudio.seekTo(playTime);
            mVirtualAudio.start();
        } else {
            mVirtualAudio.pause();
        }
    }

    /**
     * Popupwindow 的按钮事件监听
     */
    private View.OnClickListener itemsInOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mFadeInPopupWindow.dismiss();
            int id = v.getId();
            if (id == R.id.llFade1s) {
                fadein = 1;
                mFadeInPopupWindow.setIvFade1s();
            } else if (id == R.id.llFade2s) {
                fadein = 2;
                mFadeInPopupWindow.setIvFade2s();
            } else if (id == R.id.llFade3s) {
                fadein = 3;
                mFadeInPopupWindow.setIvFade3s();
            } else if (id == R.id.llFade4s) {
                fadein = 4;
                mFadeInPopupWindow.setIvFade4s();
            } else if (id == R.id.llFade5s) {
                fadein = 5;
                mFadeInPopupWindow.setIvFade5s();
            }
            // This runs even when the tapped item matches no id, which reapplies the current
            // lengths unchanged.
            mMusic.setFadeInOut(fadein, fadeOut);
        }
    };
    private View.OnClickListener itemsOutOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mFadeOutPopupWindow.dismiss();
            int id = v.getId();
            if (id == R.id.llFade1s) {
                fadeOut = 1;
                mFadeOutPopupWindow.setIvFade1s();
            } else if (id == R.id.llFade2s) {
                fadeOut = 2;
                mFadeOutPopupWindow.setIvFade2s();
            } else if (id == R.id.llFade3s) {
                fadeOut = 3;
                mFadeOutPopupWindow.setIvFade3s();
            } else if (id == R.id.llFade4s) {
                fadeOut = 4;
                mFadeOutPopupWindow.setIvFade4s();
            } else if (id == R.id.llFade5s) {
                fadeOut = 5;
                mFadeOutPopupWindow.setIvFade5s();
            }
            mMusic.setFadeInOut(fadein, fadeOut);
        }
    };
    /**
     * Last progress value reported by an export. onExportStart resets it, and the failure branches
     * read it.
     */
    private int exportProgress = 0;
}
