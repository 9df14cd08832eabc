/*
 * Plays one audio item passed in the launching intent and lets the user change its playback speed
 * and pitch before exporting it to a new file. initData loads the track into a VirtualAudio and
 * records its length, initTitle wires the toolbar and save button, and initView binds the three
 * sliders and the step buttons. initData has to run before initView, because initView reads the
 * track and its length. The slider listeners, the click handler and speedPlay all share
 * sonicSpeed, tone, playTime, second, speedSecond and time; speedPlay rebuilds the player whenever
 * the speed changes and resumes at the same fraction of the track. Saving exports the adjusted
 * track to a temporary file behind a progress dialog, opens it in AuditionActivity, and passes an
 * OK result from there back to this screen's caller.
 */
package com.fenvavan.acyivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenvavan.R;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.entity.Audio;
import com.fenvavan.util.FileUtils;
import com.fenvavan.view.TextStrongView;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MusicFilterType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ToneSandhiActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "ToneSandhiActivity";
    private Toolbar toneSandhiToolbar;
    private ImageView ivToneSandhiHelp;
    private TextStrongView tvPreservation;
    private TextView tvToneSandhiTitle;
    private ImageView ivPlayAnim;
    private TextView tvName;
    private ImageView ivPlay;
    private TextView tvPlayTime;
    private ImageView ivReduceSonicSpeed;
    private ImageView ivAddSonicSpeed;
    private ImageView ivReduceTone;
    private ImageView ivAddTone;
    private TextView tvTotalTime;
    private TextView tvSonicSpeed;
    private TextView tvTone;
    private SeekBar seekbarPlayTime;
    private SeekBar skSonicSpeed;
    private SeekBar skTone;
    private DecimalFormat df;
    private Music mMusic;
    private VirtualAudio mVirtualAudio;
    /**
     * Current position in seconds on the speed-adjusted timeline, set by the position callback and
     * by dragging the play slider, and used as the resume point when play is pressed.
     */
    private int playTime;
    private String audioPath;
    private Audio mAudio;
    /**
     * Track length in seconds at normal speed; initData divides by sonicSpeed while it is still
     * 1.0, so it equals the player's duration truncated to whole seconds.
     */
    private int second;
    /**
     * Length in seconds at the current speed, second divided by sonicSpeed; for example 120
     * seconds at x1.5 gives 80. It is the full-scale value for the play slider.
     */
    private int speedSecond;
    /**
     * Fraction from 0 to 1 of the track already played, captured before a speed change so
     * speedPlay can seek to the same point in the rebuilt track.
     */
    private float time;
    //默认倍数1.0   变速的范围最 0.5——2.0
    private float sonicSpeed = 1.0f;
    //音调的范围 -+12
    private float tone = 0.0f;
    private ProgressDialog horizontalProgressDialog;
    private TextView title;
    private String titleName;
    /**
     * Last progress value reported during export; onExportStart resets it to 0 and onExportEnd
     * shows the failure toast only while it is still 0.
     */
    private int exportProgress = 0;

    //--------------------------------loading----------------------------------
    private TextView ProgressDialogTitle(String t) {
        // Builds the centered 18sp title view that onExportStart hands to the progress dialog as
        // its custom title.
        TextView title = new TextView(this);
        title.setText(t);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.md_black_color_code));
        title.setTextSize(18);
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tone_sandhi);
        // setLayoutDirection exists only from API 17, hence the guard; forcing left-to-right keeps
        // the minus and plus buttons and the sliders in the same order in right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        initData();
        initTitle();
        initView();

    }

    /**
     * 初始化显示
     */
    private void initView() {
        // One decimal place with at least one integer digit, so a speed of 2 shows as x2.0 and a
        // pitch of 0.5 as +0.5.
        df = new DecimalFormat("##0.0");
        ivPlayAnim = (ImageView) findViewById(R.id.ivPlayAnim);
        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(mAudio.getDisplay_name());
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        tvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
        tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
        tvTotalTime.setText(times(second));
        tvSonicSpeed = (TextView) findViewById(R.id.tvSonicSpeed);
        tvTone = (TextView) findViewById(R.id.tvTone);
        ivReduceSonicSpeed = (ImageView) findViewById(R.id.ivReduceSonicSpeed);
        ivAddSonicSpeed = (ImageView) findViewById(R.id.ivAddSonicSpeed);
        ivReduceTone = (ImageView) findViewById(R.id.ivReduceTone);
        ivAddTone = (ImageView) findViewById(R.id.ivAddTone);
        ivPlay.setOnClickListener(this);
        tvPlayTime.setOnClickListener(this);
        tvTotalTime.setOnClickListener(this);
        tvSonicSpeed.setOnClickListener(this);
        tvTone.setOnClickListener(this);
        ivReduceSonicSpeed.setOnClickListener(this);
        ivAddSonicSpeed.setOnClickListener(this);
        ivReduceTone.setOnClickListener(this);
        ivAddTone.setOnClickListener(this);

        seekbarPlayTime = (SeekBar) findViewById(R.id.seekbarPlayTime);

        seekbarPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Treats 10000 as the end of the track at the current speed; for example progress
                // 5000 with speedSecond 120 gives playTime 60. This also fires for updates from
                // the position callback, keeping the time label in step with playback.
                playTime = (int) ((float) progress * 1.0f / 10000 * speedSecond);
                tvPlayTime.setText(times(playTime));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the drag ends, and playback restarts from there even
                // if it was stopped before.
                mVirtualAudio.seekTo(playTime);
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.icon_stop_white);

            }
        });

        skSonicSpeed = (SeekBar) findViewById(R.id.skSonicSpeed);

        skSonicSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //暂停播放
                mVirtualAudio.stop();
                mMusic.getSpeed();
                // Fires for every change, including the setProgress call inside speedPlay, but
                // only user drags recompute the speed; other updates just stop the player.
                if (fromUser) {
                    // Progress is split unevenly around 2500: 0 to 2500 maps to x0.5 to x1.0, and
                    // 2500 to 10000 maps to x1.0 to x2.0. For example 6250 gives 3750 / 7500 + 1 =
                    // x1.5, and 1250 gives 1 − 1250 / 5000 = x0.75.
                    if (progress == 2500) {
                        sonicSpeed = 1.0f;
                    }
                    if (progress > 2500) {
                        sonicSpeed = (float) ((progress - 2500) * 1.0 / 7500 + 1.0);
                    }
                    if (progress < 2500) {
                        sonicSpeed = (float) (1.0 - (2500 - progress) * 1.0 / 5000);
                    }
                    // Only the labels change while dragging; the player itself is rebuilt once, in
                    // onStopTrackingTouch.
                    speedSecond = (int) (second * 1.0 / sonicSpeed);
                    tvTotalTime.setText(times(speedSecond));
                    tvSonicSpeed.setText("x" + df.format(sonicSpeed));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saves how far through the track playback is before the drag, e.g. playTime 30 of
                // speedSecond 120 gives 0.25, so speedPlay can resume at the same fraction.
                time = (float) (playTime * 1.0 / speedSecond);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mMusic.setSpeed(sonicSpeed);
                speedPlay();
                ivPlay.setImageResource(R.drawable.icon_stop_white);
            }
        });

        skTone = (SeekBar) findViewById(R.id.skTone);
        skTone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 5000 is the centre with no shift, and each side spans 12, so 7500
                    // gives +6.0 and 0 gives −12.0. Unlike speed, pitch is applied to the player
                    // on every user change without a rebuild.
                    if (progress == 5000) {
                        tone = 0.0f;
                        tvTone.setText("+" + 0.0);
                    }
                    if (progress > 5000) {
                        tone = (float) ((progress - 5000) * 1.0 / 5000 * 12);
                        tvTone.setText("+" + df.format(tone));
                    }
                    if (progress < 5000) {
                        tone = -(float) ((5000 - progress) * 1.0 / 5000 * 12);
                        // Negative values carry their own minus sign from the formatter, so no
                        // prefix is added.
                        tvTone.setText("" + df.format(tone));
                    }
                    mVirtualAudio.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, tone);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * 暂停播放
     */
    private void onPlayerPause() {
        // mVirtualAudio is set to null in onDestroy; the check skips the pause in that case.
        if (mVirtualAudio != null) {
            ivPlay.setImageResource(R.drawable.icon_play_white);
            mVirtualAudio.pause();
        }
    }


    /**
     * 变速播放
     */
    private void speedPlay() {
        // Recomputes the speed-adjusted length and the labels from sonicSpeed, which callers have
        // already set and clamped to 0.5–2.0.
        speedSecond = (int) (second * 1.0 / sonicSpeed);
        tvSonicSpeed.setText("x" + df.format(sonicSpeed));

        mMusic.setSpeed(sonicSpeed);
        // Maps speed linearly onto the slider as (speed − 0.5) / 1.5 × 10000, so x1.1 gives 4000.
        // Because this comes before the rebuild, the stop call made by the slider listener lands
        // before the start below.
        skSonicSpeed.setProgress((int) ((sonicSpeed - 0.5f) / 1.5 * 10000));
        try {
            // The player is torn down and rebuilt around the same Music object so that the new
            // speed set on it takes effect; build follows addMusic before any seek or start.
            mVirtualAudio.cleanUp();
            mVirtualAudio.addMusic(mMusic);
            mVirtualAudio.build();
            // Applies the fraction saved before the speed change to the new length; for example,
            // 0.25 of 60 seconds seeks to 15.
            mVirtualAudio.seekTo(speedSecond * time);
            // The total label is refreshed from the rebuilt player's own duration rather than from
            // the computed speedSecond.
            tvTotalTime.setText(times(mVirtualAudio.getDuration()));
            mVirtualAudio.start();

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // Registered again after each rebuild with the same body as in initData, keeping the
        // position label and play slider updated; progress is playTime / speedSecond × 10000, so
        // 30 of 120 seconds gives 2500.
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerCompletion() {

            }

            @Override
            public void onGetCurrentPosition(float currentPosition) {
                playTime = (int) currentPosition;
                tvPlayTime.setText(times(currentPosition));
                seekbarPlayTime.setProgress((int) (playTime * 1.0f / speedSecond * 10000));

            }
        });
    }

    /**
     * 格式化时间显示
     */
    private String times(float time) {
        // A new formatter is built on each call, set to UTC so the millisecond value is formatted
        // without a local time-zone shift; 75.4 seconds becomes 75400 ms and prints as 1:15, with
        // the fraction of a second dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("m:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date((long) (time * 1000));
        String times = dateFormat.format(date);
        return times;
    }

    private void initData() {
        // The launching intent must carry an Audio parcelable under this key; its URL is the file
        // loaded into the player.
        mAudio = getIntent().getParcelableExtra("TONESANDHI");
        audioPath = mAudio.getUrl();
        mVirtualAudio = new VirtualAudio(this);
        try {
            // The returned Music is kept because speed changes and export add this same object
            // back after the player is cleaned up or reset.
            mMusic = mVirtualAudio.addMusic(audioPath);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            finish();
        }

        mVirtualAudio.build();
        // Duration is treated as seconds elsewhere, since times multiplies by 1000; sonicSpeed is
        // still 1.0 here, so second and speedSecond both start as the plain length.
        second = (int) (mVirtualAudio.getDuration() * 1.0 / sonicSpeed);
        speedSecond = second;

        // 监听音频正在播放的进度
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerCompletion() {

            }

            @Override
            public void onGetCurrentPosition(float currentPosition) {
                // tvPlayTime and seekbarPlayTime are assigned in initView, which runs after this
                // method, so this listener relies on those views existing by the time the first
                // position arrives.
                playTime = (int) currentPosition;
                tvPlayTime.setText(times(currentPosition));
                seekbarPlayTime.setProgress((int) (playTime * 1.0f / speedSecond * 10000));
            }
        });
    }

    private void initTitle() {
        toneSandhiToolbar = (Toolbar) findViewById(R.id.audioToolbar);
        toneSandhiToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        ivToneSandhiHelp = (ImageView) findViewById(R.id.ivAudioHelp);
        // Hides the help icon and shows the save button, whose clicks go to onClick.
        ivToneSandhiHelp.setVisibility(View.GONE);
        tvPreservation = (TextStrongView) findViewById(R.id.tvPreservation);
        tvPreservation.setOnClickListener(this);
        tvPreservation.setVisibility(View.VISIBLE);
        tvToneSandhiTitle = (TextView) findViewById(R.id.tv_audio_title);
        tvToneSandhiTitle.setText(R.string.tone_sandhi);
        toneSandhiToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the screen and also asks the player to cancel any export in
                // progress.
                finish();
                if (mVirtualAudio != null) {
                    mVirtualAudio.cancelExport();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is forwarded with its data to this screen's caller, whatever the request
        // code.
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivPlay) {
            // Resume does not rely on the player keeping its position: the else branch seeks to
            // playTime, the last reported or dragged position, before starting.
            if (mVirtualAudio.isPlaying()) {
                mVirtualAudio.stop();
                ivPlay.setImageResource(R.drawable.icon_play_white);
            } else {
                mVirtualAudio.seekTo(playTime);
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.icon_stop_white);

            }
        } else if (id == R.id.ivReduceSonicSpeed) {
            if (0.5 <= sonicSpeed && sonicSpeed <= 2.0) {
                // The fraction is captured before the step so speedPlay resumes at the same point;
                // e.g. second 120 going from x1.0 to x1.1 gives speedSecond 109, and a fraction of
                // 0.25 seeks to about 27 seconds.
                time = (float) (playTime * 1.0 / speedSecond);
                sonicSpeed = (float) (sonicSpeed - 0.1);
                if (sonicSpeed > 2.0f) {
                    sonicSpeed = 2.0f;
                }
                // Clamping absorbs float rounding at the ends: 1.0 minus 0.1 five times may land
                // just under 0.5, which is set back to exactly 0.5.
                if (sonicSpeed < 0.5f) {
                    sonicSpeed = 0.5f;
                }
                //更改倍数播放
                speedPlay();
            }
        } else if (id == R.id.ivAddSonicSpeed) {
            if (0.5 <= sonicSpeed && sonicSpeed <= 2.0) {
                // Same as the decrease branch, with the upper clamp at 2.0 doing the work at the
                // top end.
                time = (float) (playTime * 1.0 / speedSecond);
                sonicSpeed = (float) (sonicSpeed + 0.1);

                if (sonicSpeed > 2.0f) {
                    sonicSpeed = 2.0f;
                }
                if (sonicSpeed < 0.5f) {
                    sonicSpeed = 0.5f;
                }
                speedPlay();

            }
        } else if (id == R.id.ivReduceTone) {
            if (-12 <= tone && tone <= 12) {
                // Steps down by 0.5 and clamps at −12; for example −11.8 set from the slider
                // becomes −12.0 rather than −12.3.
                tone = (float) (tone - 0.5);
                if (tone > 12) {
                    tone = 12;
                }
                if (tone < -12.0f) {
                    tone = -12.0f;
                }
                // Zero and positive values get an explicit plus sign, matching the labels set by
                // the slider listener.
                if (tone >= 0) {
                    tvTone.setText("+" + df.format(tone));
                } else {
                    tvTone.setText("" + df.format(tone));
                }
                // Inverse of the slider mapping, (tone + 12) / 24 × 10000, so +6 gives 7500; the
                // listener ignores this non-user update, so the filter is applied once, on the
                // next line.
                skTone.setProgress((int) ((tone + 12) / 24 * 10000));
                mVirtualAudio.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, tone);
            }

        } else if (id == R.id.ivAddTone) {
            if (-12 <= tone && tone <= 12) {
                // Mirrors the decrease branch; 11.8 plus 0.5 is clamped to 12.
                tone = (float) (tone + 0.5);
                if (tone > 12) {
                    tone = 12;
                }
                if (tone < -12.0f) {
                    tone = -12.0f;
                }
                if (tone >= 0) {
                    tvTone.setText("+" + df.format(tone));
                } else {
                    tvTone.setText("" + df.format(tone));
                }
                skTone.setProgress((int) ((tone + 12) / 24 * 10000));
                mVirtualAudio.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, tone);
            }

        } else if (id == R.id.tvPreservation) {

            if (mVirtualAudio != null) {
                ivPlay.setImageResource(R.drawable.icon_play_white);
                mVirtualAudio.stop();
            }
            titleName = getString(R.string.audio_increase_decrease);
            title = ProgressDialogTitle(titleName);
            // The export goes to a temporary mp3 path; it is deleted in onExportEnd on failure and
            // handed to the audition screen on success.
            final String mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_tone_sandhi", "mp3");
            AudioConfig config = new AudioConfig();
            config.setAudioEncodingParameters(2, 44100, 128000);
            //清除背景音乐
            mVirtualAudio.reset();
            try {
                // After the reset, the same Music, still carrying the chosen speed, is added back
                // so that it is what gets exported.
                mVirtualAudio.addMusic(mMusic);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            mVirtualAudio.export(this, mOutFilePath, config, new ExportListener() {
                @Override
                public void onExportEnd(final int result) {
                    // Clears the keep-screen-on flag set in onExportStart, on both success and
                    // failure.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The dialog may already have been dismissed and set to null by onExporting
                    // when progress reached max.
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.dismiss();
                    }
                    if (result >= VirtualVideo.RESULT_SUCCESS) {
                        // The audition screen is started with request code 808; onActivityResult
                        // forwards any OK result that comes back to this screen's caller.
                        AuditionActivity.gotoPlay(ToneSandhiActivity.this, mOutFilePath, 808);

                    } else {
                        // The failure toast appears only when no progress was ever reported, such
                        // as a failure before the first onExporting call; the output file is
                        // deleted in every failure case.
                        if (exportProgress == 0) {
                            onToast(titleName + getString(R.string.failed));
                        }
                        com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                    }


                }

                @Override
                public void onExportStart() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //导出期间保持屏幕常亮
                    exportProgress = 0;
                    // A new dialog is created for each export; it cannot be closed by back or by
                    // outside touches, only by its cancel button, which asks the player to cancel
                    // the export.
                    horizontalProgressDialog = new ProgressDialog(ToneSandhiActivity.this);
                    horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    horizontalProgressDialog.setCustomTitle(title);
                    horizontalProgressDialog.setTitle(R.string.crop);
                    horizontalProgressDialog.setMessage(getString(R.string.toneing));
                    horizontalProgressDialog.setCancelable(false);
                    horizontalProgressDialog.setCancelable(false);
                    horizontalProgressDialog.setCanceledOnTouchOutside(false);
                    horizontalProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ToneSandhiActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mVirtualAudio.cancelExport();
                        }
                    });
                    if (!horizontalProgressDialog.isShowing())
                        horizontalProgressDialog.show();
                }


                @Override
                public boolean onExporting(int current, int max) {
                    // Recorded so that onExportEnd can tell whether any progress was made.
                    exportProgress = current;
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.setMax(max);
                        horizontalProgressDialog.setProgress(current);
                        // When progress reaches max, the dialog is dismissed here and the field
                        // cleared, so onExportEnd and later onExporting calls skip it; if the
                        // dismiss throws, the export is cancelled.
                        if (current == max) {
                            if (horizontalProgressDialog != null) {
                                try {
                                    if (horizontalProgressDialog != null && horizontalProgressDialog.isShowing()) {
                                        horizontalProgressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    mVirtualAudio.cancelExport();
                                } finally {
                                    horizontalProgressDialog = null;
                                }
                            }
                        }
                    }
                    return true;
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player, then clears the field so onPlayerPause sees null.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.cleanUp();
            mVirtualAudio = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and resets the play icon.
        onPlayerPause();
    }


}
