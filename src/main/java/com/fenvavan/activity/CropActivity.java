/*
 * Lets the user pick a time window in one audio file, preview it, and change volume, speed and
 * fade in/out before exporting. There are two exports: the window on its own, or the audio with
 * the window removed. The Audio comes in as a parcelable extra. A VirtualAudio player previews it
 * while a background pool loads the waveform for the clips layout. The selection is kept as
 * start/end seconds that the seek bars, ±1 buttons, marker drags and set-from-playhead cards all
 * share. Crop exports one range and opens it in AuditionActivity. Delete exports the head before
 * the window and the tail after it as separate files, then merges them in transformation. Export
 * ranges are found by multiplying the speed-scaled seconds shown on screen by the track's speed.
 */
package com.fenvavan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.fenvavan.util.AudioUtils;
import com.fenvavan.util.FileUtils;
import com.fenvavan.view.ClipsFrameLayout;
import com.fenvavan.view.ClipsMarkerTextView;
import com.fenvavan.view.TextStrongView;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener, so the single onClick below handles, by view id, every control
 * registered with this.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "CropActivity";
    private AnimationUtil mAnimationUtil;
    private LinearLayout llModulation;
    private Audio mAudio;
    private TextView tvStartTime;
    private TextView tvSelectTime;
    private TextView tvEndTime;
    private TextView tvName;
    private TextView tvPlayTime;
    private TextView tvTotalTime;
    private ImageView ivPlay;
    private ImageView ivReplay;
    private SeekBar seekbarPlayTime;
    private TextStrongView tvDeleteAudio;
    private TextStrongView tvCropAudio;
    private ImageView ivCropHelp;
    private LinearLayout llHelp;
    private Toolbar cropToolbar;
    /**
     * Expanded height of llModulation. It is -1 until the first layout pass measures it; after
     * that the panel is hidden and this value drives its show/dismiss animation.
     */
    private int height = -1;
    private TextView tvStartPlayTime;
    private TextView tvEndPlayTime;
    private ImageView ivReduceStartTime;
    private ImageView ivAddStartTime;
    private ImageView ivReduceEndTime;
    private ImageView ivAddEndTime;
    private ImageView ivModulation;
    private TextView tvVolume;
    private TextView tvSpeed;
    private TextView tvFadeIn;
    private TextView tvFadeOut;
    private Switch switchFadeIn;
    private Switch switchFadeOut;
    private SeekBar seebarVolume;
    private SeekBar seekbarSpeed;
    private CardView cvStartTime;
    private CardView cvEndTime;
    //播放音频
    private VirtualAudio mVirtualAudio;
    /**
     * Track returned when the source file is added to the preview player in TimeTask, so it is
     * null until that has run. The controls edit its speed, fades, volume and time range in place.
     */
    private Music mMusic;
    private ClipsFrameLayout clipsFrameLayout;
    private ClipsMarkerTextView cmtvStart;
    private ClipsMarkerTextView cmtvEnd;
    /**
     * Selection start in speed-scaled seconds. startTime/endTime and cropStartTime/cropEndTime are
     * mostly assigned together; the crop pair is what the labels and exports read.
     */
    private int startTime = 0;
    private int endTime;
    /**
     * Current playhead in seconds. The player callback, the seek bar and marker drags update it;
     * pausePlayer sets it to -1 when there is no player.
     */
    private int playTime;
    /**
     * Length of the selection, kept as cropEndTime minus the current start by every branch that
     * moves a bound.
     */
    private int selectTime;
    /**
     * Source duration from the player, truncated to int and not scaled by speed.
     */
    private int second;
    private int cropStartTime;
    private int cropEndTime;
    private boolean isSwitchFadeIn = false;
    private boolean isSwitchFadeOut = false;
    private FadeInPopupWindow mFadeInPopupWindow;
    private FadeOutPopupWindow mFadeOutPopupWindow;
    private View fadeInView;
    private View fadeOutView;
    /**
     * Fade lengths picked in the popups (1 to 5). Turning a fade switch off sets its value to 0.
     */
    private int fadein = 3;
    private int fadeOut = 3;
    /**
     * Selection bounds and length divided by the current speed while the speed slider moves. They
     * are copied into the crop pair only when the slider is released.
     */
    private int speedStartTime;
    private int speedEndTime;
    private int speedSelectTime;
    private float speed;
    private int speedSecond;//速度大于1，时长会变短
    private List<Music> deleteMusic = new ArrayList<>();
    /**
     * Handles a pick in the fade-in popup. It dismisses the popup, maps the item id to a length of
     * 1 to 5, marks that item, and sends both lengths to mMusic, because setFadeInOut always takes
     * the pair.
     */
    private View.OnClickListener itemsInOnClick = new View.OnClickListener() {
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
            mMusic.setFadeInOut(fadein, fadeOut);
        }
    };

    /**
     * Mirror of itemsInOnClick for the fade-out popup. It changes only fadeOut and sends the
     * unchanged fadein along with it.
     */
    private View.OnClickListener itemsOutOnClick = new View.OnClickListener() {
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
     * Output files of the delete flow in the order they are exported, head then tail.
     * transformation concatenates them in exactly this order.
     */
    private List<String> deletePath = new ArrayList<>();
    /**
     * titleName, messageName, name and format give the dialog text and output file name for the
     * next export. The onClick branches set them before cropAudio runs, and they change between
     * the delete stages.
     */
    private String titleName;
    private String messageName;
    private String name;
    private String format;
    private ProgressDialog horizontalProgressDialog;
    /**
     * Last readBytes reported by the running export. It is reset to 0 before each export, so a
     * failure that never reported progress can be told apart when deciding whether to toast.
     */
    private int exportProgress = 0;
    private TextView title;
    /**
     * Builds the centred black 18sp title view that every export progress dialog passes to
     * setCustomTitle.
     */
    private TextView ProgressDialogTitle(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.md_black_color_code));
        tv.setTextSize(18);
        return tv;
    }
    /**
     * First export stage. With type false it exports only the selected range and opens the file in
     * AuditionActivity. With type true it exports the head before the selection, queues it in
     * deletePath and continues with deleteAudio(true) for the tail. Preview playback is paused
     * first.
     */
    private void cropAudio(boolean type) {
        pausePlayer();
        // Output path comes from the name and format fields set by the calling onClick branch.
        final String mOutFilePath = FileUtils.getTempFileNameForSdcard(name, format);
        AudioConfig audioConfig = new AudioConfig();
        //设置音频编码参数
        audioConfig.setAudioEncodingParameters(2, 44100,
                128000);
        title = ProgressDialogTitle(titleName);
        // Exports use their own VirtualAudio instance, separate from the preview player
        // mVirtualAudio.
        final VirtualAudio virtualAudio = new VirtualAudio(this);
        if (type) {
            // A selection that starts at 0 leaves no head to keep, so the flow goes straight to
            // the tail export.
            if (cropStartTime == 0) {
                deleteAudio(true);
                return;
            } else {
                try {
                    // Displayed seconds are turned back into source seconds by multiplying by the
                    // speed, then floored. For example, cropStartTime 20 at speed 1.5 keeps source
                    // 0 to 30. This sets the range on mMusic itself.
                    mMusic.setTimeRange(0, (float) Math.floor(cropStartTime * mMusic.getSpeed()));
                    virtualAudio.addMusic(mMusic);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A copy is exported, so mMusic keeps its own range. Both ends are rounded after
            // scaling: 10 to 40 displayed at speed 0.75 becomes 8 to 30 source seconds.
            Music copy = mMusic.copy();
            try {
                copy.setTimeRange(Math.round(cropStartTime * mMusic.getSpeed()), Math.round(cropEndTime * mMusic.getSpeed()));//以秒为单位
                virtualAudio.addMusic(copy);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        exportProgress = 0;
        horizontalProgressDialog = new ProgressDialog(this);
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setCustomTitle(title);
        horizontalProgressDialog.setTitle(R.string.crop);
        horizontalProgressDialog.setMessage(messageName);
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCanceledOnTouchOutside(false);
        // This starting max is replaced by totalBytes on the first progress callback.
        horizontalProgressDialog.setMax(1000);
        // The dialog is not cancelable by back or outside touch, so this button is the only way to
        // ask the export to stop.
        horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                virtualAudio.cancelExport();
            }
        });
        horizontalProgressDialog.show();
        virtualAudio.export(this, mOutFilePath, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int readBytes, int totalBytes) {
                // The dialog max follows totalBytes on each callback, because the total is only
                // known here. The dialog closes as soon as read and total match.
                exportProgress = readBytes;
                horizontalProgressDialog.setMax(totalBytes);
                horizontalProgressDialog.setProgress(readBytes);
                if (readBytes == totalBytes) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

            @Override
            public void onExportEnd(int what, int extra, String outPath) {
                if (horizontalProgressDialog != null) {
                    horizontalProgressDialog.dismiss();
                }
                virtualAudio.cleanUp();
                // Results at or above RESULT_SUCCESS count as success.
                if (what >= BaseVirtual.RESULT_SUCCESS) {
                    if (!type) {
                        AuditionActivity.gotoPlay(CropActivity.this, mOutFilePath, 669);
                    } else {
                        // Queues the head file and switches name, so the tail export that follows
                        // writes a different file.
                        deletePath.add(mOutFilePath);
                        messageName = getString(R.string.crop_doing);
                        name = "audio_crop_h";
                        deleteAudio(true);
                    }
                } else {
                    // A toast appears only if the export failed before reporting any bytes. The
                    // output file is deleted on every failure.
                    if (exportProgress == 0)
                        onToast(titleName + getString(R.string.failed));
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }
        });
    }

    /**
     * Second stage of the delete flow: exports the part after the selection, from cropEndTime to
     * the full scaled length, and then merges through transformation. If the selection already
     * ends at speedSecond there is no tail, and transformation merges whatever deletePath holds.
     * With type false the tail alone is returned.
     */
    private void deleteAudio(boolean type) {
        onPause();
        final String mOutFilePath = FileUtils.getTempFileNameForSdcard(name, format);
        AudioConfig audioConfig = new AudioConfig();
        //设置音频编码参数
        audioConfig.setAudioEncodingParameters(2, 44100,
                128000);
        title = ProgressDialogTitle(titleName);
        final VirtualAudio virtualAudio = new VirtualAudio(this);
        virtualAudio.reset();
        if (cropEndTime != speedSecond) {
            try {
                // Both bounds are displayed seconds times the speed. For example, end 60 with
                // speedSecond 80 at speed 1.5 gives source 90 to 120.
                mMusic.setTimeRange(cropEndTime * mMusic.getSpeed(), speedSecond * mMusic.getSpeed());
                virtualAudio.addMusic(mMusic);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

            exportProgress = 0;
            horizontalProgressDialog = new ProgressDialog(this);
            horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            horizontalProgressDialog.setCustomTitle(title);
            horizontalProgressDialog.setTitle(R.string.crop);
            horizontalProgressDialog.setMessage(messageName);
            horizontalProgressDialog.setCancelable(false);
            horizontalProgressDialog.setCancelable(false);
            horizontalProgressDialog.setCanceledOnTouchOutside(false);
            horizontalProgressDialog.setMax(100);
            horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    virtualAudio.cancelExport();
                }
            });
            horizontalProgressDialog.show();
            virtualAudio.export(this, mOutFilePath, audioConfig, new ExportListener() {
                @Override
                public void onExportStart() {
                }

                @Override
                public boolean onExporting(int readBytes, int totalBytes) {
                    exportProgress = readBytes;
                    horizontalProgressDialog.setMax(totalBytes);
                    horizontalProgressDialog.setProgress(readBytes);
                    if (readBytes == totalBytes) {
                        horizontalProgressDialog.dismiss();
                    }
                    return true;
                }

                @Override
                public void onExportEnd(int what, int extra, String outPath) {
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.dismiss();
                    }
                    if (what >= BaseVirtual.RESULT_SUCCESS) {
                        if (!type) {
                            // The tail file is returned to the caller through gotoNext and also
                            // opened for audition.
                            gotoNext(mOutFilePath);
                            AuditionActivity.gotoPlay(CropActivity.this, mOutFilePath, 669);
                        } else {
                            deletePath.add(mOutFilePath);
                            // The tail is queued after the head, so the merge keeps the audio
                            // before the selection first.
                            transformation();
                        }
                    } else {
                        if (exportProgress == 0)
                            onToast(titleName + getString(R.string.failed));
                        com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                    }
                }
            });
        } else
            transformation();
    }

    /**
     * Returns the exported path to the caller under the edit_result extra with RESULT_OK, then
     * finishes this screen.
     */
    private void gotoNext(String mOutFilePath) {
        Intent intent = new Intent();
        intent.putExtra("edit_result", mOutFilePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Finds the views the popups are shown against and creates each popup only once, wired to its
     * item listener.
     */
    private void initPopWindowAudio() {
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
     * Sets up the toolbar. Back navigation finishes with RESULT_CANCELED.
     */
    private void initToolbar() {
        cropToolbar = findViewById(R.id.audioToolbar);
        cropToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        ivCropHelp = findViewById(R.id.ivAudioHelp);
        ivCropHelp.setOnClickListener(this);
        cropToolbar.setNavigationOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // This lambda replaces the listener set two lines above, so the help icon shows the llHelp
        // overlay, and tapping the overlay hides it again.
        ivCropHelp.setOnClickListener(v -> llHelp.setVisibility(View.VISIBLE));
    }

    /**
     * Binds every control. Its listeners read mMusic, speedSecond, clipsFrameLayout and
     * mVirtualAudio, which initAudioInformation and TimeTask set up.
     */
    private void initView() {
        mAnimationUtil = new AnimationUtil();
        tvStartTime = findViewById(R.id.tvStartTime);
        tvSelectTime = findViewById(R.id.tvSelectTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvName = findViewById(R.id.tvName);
        tvName.setText(mAudio.getDisplay_name());
        ivPlay = findViewById(R.id.ivPlay);
        seekbarPlayTime = findViewById(R.id.seekbarPlayTime);
        tvPlayTime = findViewById(R.id.tvPlayTime);
        tvTotalTime = findViewById(R.id.tvTotalTime);
        ivPlay.setOnClickListener(this);
        tvPlayTime.setOnClickListener(this);
        tvTotalTime.setOnClickListener(this);
        seekbarPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is read on a 0 to 10000 scale and mapped to scaled seconds, e.g. 2500
                // with a speedSecond of 200 gives 50. setProgress from the player callback also
                // runs this, so the label and cursor follow playback.
                playTime = (int) ((progress * 1.0f / 10000) * speedSecond);
                tvPlayTime.setText(times(playTime));
                clipsFrameLayout.setProgress(playTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playback jumps only when the user lets go, so dragging updates the labels
                // without seeking on every step.
                mVirtualAudio.seekTo(playTime);
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.btn_stop_red);
            }
        });
        ivReduceStartTime = findViewById(R.id.ivReduceStartTime);
        ivAddStartTime = findViewById(R.id.ivAddStartTime);
        tvStartPlayTime = findViewById(R.id.tvStartPlayTime);
        ivReplay = findViewById(R.id.ivReplay);
        ivReduceEndTime = findViewById(R.id.ivReduceEndTime);
        ivAddEndTime = findViewById(R.id.ivAddEndTime);
        tvEndPlayTime = findViewById(R.id.tvEndPlayTime);
        ivReduceStartTime.setOnClickListener(this);
        ivAddStartTime.setOnClickListener(this);
        tvStartPlayTime.setOnClickListener(this);
        ivReplay.setOnClickListener(this);
        ivReduceEndTime.setOnClickListener(this);
        ivAddEndTime.setOnClickListener(this);
        tvEndPlayTime.setOnClickListener(this);
        ivModulation = findViewById(R.id.ivModulation);
        ivModulation.setOnClickListener(this);
        llModulation = findViewById(R.id.llModulation);
        llModulation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so this runs once. The height is taken while the panel is still
                // laid out, and only then is it hidden.
                llModulation.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (height == -1) {
                    height = llModulation.getMeasuredHeight();
                    llModulation.setVisibility(View.GONE);
                }
            }
        });
        tvVolume = findViewById(R.id.tvVolume);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvVolume.setOnClickListener(this);
        tvSpeed.setOnClickListener(this);
        tvFadeIn = findViewById(R.id.tvFadeIn);
        tvFadeOut = findViewById(R.id.tvFadeOut);
        tvFadeIn.setOnClickListener(this);
        tvFadeOut.setOnClickListener(this);
        switchFadeIn = findViewById(R.id.switchFadeIn);
        switchFadeOut = findViewById(R.id.switchFadeOut);
        switchFadeIn.setOnClickListener(this);
        // The switch listeners keep isSwitchFadeIn/isSwitchFadeOut in step with the checked state.
        // Those flags decide whether the matching popup can open.
        switchFadeIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMusic.setFadeInOut(fadein, fadeOut);
                    isSwitchFadeIn = true;
                } else {
                    // Switching off zeroes only this side. The other side's length is kept and
                    // both are sent again together.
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
        cvStartTime = findViewById(R.id.cvStartTime);
        cvEndTime = findViewById(R.id.cvEndTime);
        cvStartTime.setOnClickListener(this);
        cvEndTime.setOnClickListener(this);
        seebarVolume = findViewById(R.id.seebarVolume);
        seekbarSpeed = findViewById(R.id.seekbarSpeed);
        seebarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mMusic.getMixFactor();
                int progressVolume = 10000;
                // Maps progress around a midpoint of 5000, which gives 100. Below it the value
                // drops linearly and above it rises linearly: 2500 gives 50, 7500 gives 150, 0
                // gives 0. The percentage label and the mix factor get the same number.
                if (progress == 5000) {
                    progressVolume = 100;
                } else
                    progressVolume = 10000;
                if (progress < 5000) {
                    progressVolume = (int) (100 - ((double) (5000 - progress) * 1.0f / 5000 * 100));
                }
                if (progress > 5000) {
                    progressVolume = (int) (100 + ((double) (progress - 5000) * 1.0f / 5000 * 100));
                }
                tvVolume.setText(progressVolume + "%");
                mMusic.setMixFactor(progressVolume);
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
                // Preview stops on every change because the track's speed and total length change
                // under it.
                mVirtualAudio.stop();
                speed = 1.0f;
                // Progress 5000 is speed 1. Below it, speed falls by progress/10000 toward 0.5 at
                // 0. Above it, speed rises by progress/5000 toward 2.0 at 10000. For example, 2500
                // gives 0.75 and 7500 gives 1.5.
                if (progress == 5000) {
                    speed = 1.0f;
                }
                if (progress < 5000) {
                    speed = (float) (1 - ((double) (5000 - progress) * 1.0f / 10000));
                }
                if (progress > 5000) {
                    speed = (float) (1 + ((double) (progress - 5000) * 1.0f / 5000));
                }
                // Example: second 120 at speed 1.5 gives 80; at 0.5 it gives 240.
                speedSecond = (int) (second * 1.0 / speed);//计算出来最终时长，以时长来确定逻辑
                tvTotalTime.setText(times(speedSecond));
                clipsFrameLayout.setMaxProgress(speedSecond);
                mMusic.setSpeed(speed);
                tvSpeed.setText("x" + speed);

                // The bounds are computed from startTime and endTime, which this listener never
                // changes. Each move therefore rescales from the same values instead of building
                // on the last result.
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
                // Releasing commits the scaled selection to the crop pair and the clips layout. It
                // then rebuilds the preview so the new speed is heard, resuming at the selection
                // start.
                cropStartTime = speedStartTime;
                cropEndTime = speedEndTime;
                clipsFrameLayout.setMaxProgress(speedSecond);
                clipsFrameLayout.setStartX(cropStartTime);
                clipsFrameLayout.setEndX(cropEndTime);
                // Reset, add, build, then seek: the same order TimeTask uses when it first loads
                // the track.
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
        tvDeleteAudio = findViewById(R.id.tvDeleteAudio);
        tvDeleteAudio.setOnClickListener(this);
        tvCropAudio = findViewById(R.id.tvCropAudio);
        tvCropAudio.setOnClickListener(this);
        llHelp = findViewById(R.id.llHelp);
        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHelp.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pauses the preview if it is playing and stores the stopped position in playTime, so
     * playOnClick resumes there.
     */
    private void pausePlayer() {
        playTime = -1;
        if (null != mVirtualAudio) {
            if (mVirtualAudio.isPlaying()) {
                mVirtualAudio.pause();
            }
            playTime = (int) mVirtualAudio.getCurrentPosition();
        }
    }

    /**
     * Loads the waveform points on a background pool and hands them to the clips layout on
     * completion.
     */
    private void readInfo() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            ArrayList<Float> list = new ArrayList<>();

            @Override
            public void onBackground() {
                list = AudioUtils.getWavePointInfo(mAudio.getUrl());
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Skips the view update if the activity was destroyed while the points were
                // loading.
                if (!isDestroyed()) clipsFrameLayout.setWavePoints(list);
            }
        });
    }

    /**
     * Refreshes the selection labels from the crop pair and selectTime, so callers update
     * selectTime before calling this.
     */
    private void setText() {
        tvStartTime.setText(times(cropStartTime));
        tvSelectTime.setText(times(selectTime));
        tvEndTime.setText(times(cropEndTime));
        tvStartPlayTime.setText(times(cropStartTime));
        tvEndPlayTime.setText(times(cropEndTime));
    }

    /**
     * Formats seconds as m:ss and drops any fraction. For example, 125.7 becomes 2:05 and 59
     * becomes 0:59.
     */
    private String times(float currentPosition) {
        long totalSeconds = (long) (currentPosition * 1000) / 1000;
        return totalSeconds / 60 + ":" + String.format("%02d", totalSeconds % 60);
    }

    /**
     * Final stage of the delete flow. It concatenates every file in deletePath, in order, into a
     * new m4a and keeps the screen on during the export. On success the merged path is returned
     * through gotoNext and also opened in AuditionActivity.
     */
    private void transformation() {
        pausePlayer();
        final String mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_crop_detele", "m4a");
        AudioConfig audioConfig = new AudioConfig();
        //设置音频编码参数
        audioConfig.setAudioEncodingParameters(2, 44100,
                128000);
        messageName = getString(R.string.mergin_ing);
        title = ProgressDialogTitle(titleName);
        final VirtualAudio virtualAudio = new VirtualAudio(this);
        virtualAudio.reset();
        try {
            for (int i = 0; i < deletePath.size(); i++) {
                // Each queued file is added in turn, so the head comes before the tail in the
                // output. If creating one throws, the files after it are not added.
                virtualAudio.addMusic(BaseVirtual.createMusic(deletePath.get(i)));
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        exportProgress = 0;
        // Keeps the display awake while the merge runs; onExportEnd clears the flag whatever the
        // outcome.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        horizontalProgressDialog = new ProgressDialog(this);
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setCustomTitle(title);
        horizontalProgressDialog.setTitle("");
        horizontalProgressDialog.setMessage(messageName);
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCanceledOnTouchOutside(false);
        horizontalProgressDialog.setMax(100);
        horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                virtualAudio.cancelExport();
            }
        });
        horizontalProgressDialog.show();
        virtualAudio.export(this, mOutFilePath, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int readBytes, int totalBytes) {
                exportProgress = readBytes;
                horizontalProgressDialog.setMax(totalBytes);
                horizontalProgressDialog.setProgress(readBytes);
                if (readBytes == totalBytes) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

            @Override
            public void onExportEnd(int what, int extra, String outPath) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (horizontalProgressDialog != null) {
                    horizontalProgressDialog.dismiss();
                }
                virtualAudio.cleanUp();
                if (what >= BaseVirtual.RESULT_SUCCESS) {
                    gotoNext(mOutFilePath);
                    AuditionActivity.gotoPlay(CropActivity.this, mOutFilePath, 669);
                } else {
                    if (exportProgress == 0)
                        onToast(titleName + getString(R.string.failed));
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }
        });

    }

    /**
     * Any RESULT_OK coming back, including from the audition screen started with request 669, is
     * passed on to this screen's caller and closes it. Other results leave the editor open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Handles clicks by view id. The four trim buttons move one bound by one second within limits,
     * then refresh selectTime, the labels, the track range and the clips marker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivAudioHelp) {

        } else if (id == R.id.ivPlay) {
            playOnClick();
            // The icon is chosen after the toggle, so it shows the player's new state.
            if (mVirtualAudio.isPlaying()) {
                ivPlay.setImageResource(R.drawable.btn_stop_red);
            } else {
                ivPlay.setImageResource(R.drawable.btn_play_red);
            }
        } else if (id == R.id.ivReduceStartTime) {
            // Start moves back only while above 0; the refresh runs either way.
            if (cropStartTime > 0)
                startTime = cropStartTime = cropStartTime - 1;
            selectTime = cropEndTime - cropStartTime;
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setStartX(cropStartTime);
        } else if (id == R.id.ivAddStartTime) {
            // Start moves forward only while before the end. Once they meet, the end is pushed out
            // to the full length instead.
            if (cropStartTime < cropEndTime) {
                startTime = cropStartTime = cropStartTime + 1;
            } else
                endTime = cropEndTime = speedSecond;
            selectTime = cropEndTime - cropStartTime;
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setStartX(cropStartTime);
        } else if (id == R.id.ivReplay) {
            // Replay always restarts from the selection start held in startTime.
            mVirtualAudio.seekTo(startTime);
            mVirtualAudio.start();
            if (mVirtualAudio.isPlaying()) {
                ivPlay.setImageResource(R.drawable.btn_stop_red);
            } else {
                ivPlay.setImageResource(R.drawable.btn_play_red);
            }
        } else if (id == R.id.ivReduceEndTime) {
            // End moves back only while after the start, so this button never makes the end pass
            // the start.
            if (cropEndTime > cropStartTime)
                endTime = cropEndTime = cropEndTime - 1;
            selectTime = cropEndTime - cropStartTime;
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setEndX(cropEndTime);
        } else if (id == R.id.ivAddEndTime) {
            // End moves forward only up to the full scaled length speedSecond.
            if (cropEndTime < speedSecond) {
                endTime = cropEndTime = cropEndTime + 1;
            }
            selectTime = cropEndTime - cropStartTime;
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setEndX(cropEndTime);
        } else if (id == R.id.ivModulation) {
            // Toggles the adjustment panel using the height captured in the first layout pass, and
            // swaps the arrow icon.
            if (llModulation.getVisibility() == View.GONE) {
                ivModulation.setBackgroundResource(R.drawable.btn_pack_up);
                mAnimationUtil.show(llModulation, height);
            } else {
                ivModulation.setBackgroundResource(R.drawable.btn_unfold);
                mAnimationUtil.dismiss(llModulation, height);
            }
        } else if (id == R.id.tvDeleteAudio) {

            final Music copy = BaseVirtual.createMusic(mAudio.getUrl());
            copy.setTimeRange(0, startTime);//以秒为单位
            deleteMusic.add(copy);
            copy.setTimeRange(endTime, second);//以秒为单位
            deleteMusic.add(copy);
            titleName = getString(R.string.crop_delete);
            messageName = getString(R.string.crop_doing);
            name = "audio_crop_q";
            format = "mp3";
            // Clears deletePath so files from an earlier delete attempt are not merged into this
            // one. cropAudio(true) then exports the head first.
            deletePath.clear();
            cropAudio(true);
        } else if (id == R.id.tvCropAudio) {
            // Crop exports only the selection, under the audio_crop base name.
            name = "audio_crop";
            format = "mp3";
            titleName = getString(R.string.crop);
            messageName = getString(R.string.crop_ing);
            cropAudio(false);
        } else if (id == R.id.tvFadeIn) {
            // Fade popups open only while the matching switch is on.
            if (isSwitchFadeIn) {
                mFadeInPopupWindow.showPopupWindow(fadeInView);
            }
        } else if (id == R.id.tvFadeOut) {
            if (isSwitchFadeOut) {
                mFadeOutPopupWindow.showPopupWindow(fadeOutView);
            }
        } else if (id == R.id.switchFadeIn) {
            // CompoundButton toggles and notifies its checked listener before the click listener
            // runs, so switching a fade on opens its popup at once.
            if (isSwitchFadeIn) {
                mFadeInPopupWindow.showPopupWindow(fadeInView);
            }
        } else if (id == R.id.switchFadeOut) {
            if (isSwitchFadeOut) {
                mFadeOutPopupWindow.showPopupWindow(fadeOutView);
            }
        } else if (id == R.id.cvStartTime) {
            // Sets the start at the current playhead. If that passes the end, the end resets to
            // the full length.
            startTime = cropStartTime = playTime;
            if (cropStartTime > cropEndTime) {
                endTime = cropEndTime = speedSecond;
            }
            selectTime = cropEndTime - cropStartTime;
            cmtvStart.setSecond(playTime);
            clipsFrameLayout.setStartX(cropStartTime);
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
        } else if (id == R.id.cvEndTime) {
            // Sets the end at the playhead. If the start is then after it, the start resets to 0.
            cropEndTime = playTime;
            if (cropStartTime > cropEndTime) {
                cropStartTime = 0;
            }
            selectTime = cropEndTime - cropStartTime;
            cmtvEnd.setSecond(playTime);
            setText();
            mMusic.setTimeRange(cropStartTime, cropEndTime);
            clipsFrameLayout.setEndX(cropEndTime);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // Forces left-to-right layout so the timeline and markers read the same in right-to-left
        // locales.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        initAudioInformation();
        initToolbar();
        initView();
        initPopWindowAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the preview and releases its resources when the screen is destroyed.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.cleanUp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here also records the position into playTime, so playback can resume from it.
        pausePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops rather than pauses when the screen is hidden, and resets the play icon to match.
        if (mVirtualAudio != null) {
            ivPlay.setImageResource(R.drawable.btn_play_red);
            mVirtualAudio.stop();
        }
    }

    /**
     * Creates the preview player and its position listener, reads the Audio from the CROP extra,
     * and queues TimeTask to load it. It also wires the marker drag handlers and starts loading
     * the waveform.
     */
    public void initAudioInformation() {
        clipsFrameLayout = findViewById(R.id.clipsFrameLayout);
        cmtvStart = findViewById(R.id.cmtvStart);
        cmtvEnd = findViewById(R.id.cmtvEnd);
        mVirtualAudio = new VirtualAudio(this);
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public void onPlayerPrepared() {
            }

            @Override
            public void onGetCurrentPosition(float timeMs) {
                // Each report updates playTime, the time label and the seek bar. The bar is mapped
                // to 0..10000 against speedSecond, so 50 of 200 gives 2500. The icon goes back to
                // play once the position reaches the duration.
                playTime = (int) timeMs;
                tvPlayTime.setText(times(timeMs));
                seekbarPlayTime.setProgress((int) (playTime * 1.0f / speedSecond * 10000));
                if (playTime == mVirtualAudio.getDuration()) {
                    ivPlay.setImageResource(R.drawable.btn_play_red);
                }
            }
        });
        // Read before TimeTask and readInfo, which both use its url.
        mAudio = getIntent().getParcelableExtra("CROP");
        // TimeTask does no background work. Its onPostExecute runs on the main thread after
        // onCreate returns, by which time initView has bound the labels it sets.
        new TimeTask().execute();
        clipsFrameLayout.setStartClipsTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing a start marker pauses the preview so the position does not move
                        // under the drag.
                        if (mVirtualAudio.isPlaying()) {
                            mVirtualAudio.pause();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While dragging, the start follows the marker's second value and the
                        // labels update live. The player is only touched on release.
                        startTime = cmtvStart.getSecond();
                        selectTime = cropEndTime - startTime;
                        playTime = startTime;
                        cropStartTime = startTime;
                        endTime = cropEndTime;
                        setText();
                        clipsFrameLayout.setProgress(clipsFrameLayout.getStartClips());
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release the playhead jumps to the new start, playback resumes, and
                        // the track range is set to the committed selection.
                        clipsFrameLayout.setStartX(playTime);
                        tvPlayTime.setText(times(playTime));
                        clipsFrameLayout.setProgress(clipsFrameLayout.getStartClips());
                        mVirtualAudio.seekTo(playTime);
                        mVirtualAudio.start();
                        ivPlay.setImageResource(R.drawable.btn_stop_red);
                        cropStartTime = startTime;
                        cropEndTime = endTime;
                        mMusic.setTimeRange(cropStartTime, cropEndTime);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed by this listener.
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
                        // Mirror of the start marker: the end follows the marker while dragging,
                        // and playback resumes from the new end on release.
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
                    default:
                        break;
                }
                return false;
            }
        });
        readInfo();
    }

    /**
     * Toggles the preview. Starting always seeks to playTime first, so playback resumes from the
     * last recorded or dragged position.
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
     * Loads the source track into the preview player on the main thread. It then sets the
     * durations, the selection and the labels from the track's length.
     */
    private final class TimeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                mMusic = mVirtualAudio.addMusic(mAudio.getUrl());
                mVirtualAudio.build();
                // The duration sets second, speedSecond and the end of the selection, so the first
                // selection covers the whole file.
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
            }
        }
    }
}
