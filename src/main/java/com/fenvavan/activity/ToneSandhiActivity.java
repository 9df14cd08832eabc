/*
 * Lets the user preview one audio file at a changed playback speed and pitch, then export the
 * result as an MP3. The file arrives as an Audio extra and is loaded into a VirtualAudio as a
 * Music. Three seek bars and a set of step buttons drive playback position, speed and pitch. A
 * speed change stops playback, rebuilds the VirtualAudio through speedPlay and resumes at the same
 * relative position, while a pitch change only swaps the custom music filter. Export sends the
 * output path to AuditionActivity, and a RESULT_OK from there is passed back before this screen
 * closes.
 */
package com.fenvavan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MusicFilterType;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ToneSandhiActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivPlayAnim;
    private TextView tvName;
    private ImageView ivPlay;
    private TextView tvPlayTime;
    private TextView tvTotalTime;
    private SeekBar seekbarPlayTime;
    private TextView tvSonicSpeed;
    private TextView tvTone;
    private ImageView ivReduceSonicSpeed;
    private ImageView ivAddSonicSpeed;
    private ImageView ivReduceTone;
    private ImageView ivAddTone;

    private SeekBar skSonicSpeed;
    private SeekBar skTone;
    private Toolbar toneSandhiToolbar;
    private TextStrongView tvPreservation;
    private TextView tvToneSandhiTitle;
    private ImageView ivToneSandhiHelp;
    private Audio mAudio;
    private String audioPath;
    private VirtualAudio mVirtualAudio;
    private Music mMusic;
    /**
     * Playback speed factor, kept within 0.5 to 2.0 by the slider mapping and the step buttons;
     * 1.0 is normal speed.
     */
    private float sonicSpeed = 1.0f;
    private DecimalFormat df;
    /**
     * Current playback position in seconds, updated by the player callback and by dragging the
     * position bar.
     */
    private int playTime;
    /**
     * Length of the track in seconds at the current speed, used as the full scale of the position
     * bar.
     */
    private int speedSecond;
    /**
     * Position as a fraction of speedSecond, captured before a speed change so speedPlay can
     * resume at the same relative point.
     */
    private float time;
    /**
     * Length of the track in seconds at speed 1.0; set once in initData and not rescaled
     * afterwards.
     */
    private int second;
    private String TAG = "ToneSandhiActivity";
    /**
     * Pitch value for the centre of the tone bar, which the label shows as +0.0.
     */
    private final float DEFAULT_PITCH = 0.5f;
    /**
     * Pitch as a fraction 0..1 of the tone bar; passed as the parameter of the custom music
     * filter.
     */
    private float tone = DEFAULT_PITCH;
    /**
     * Last progress reported during export; it stays 0 if export fails before any progress, and
     * that decides whether the failure toast is shown.
     */
    private int exportProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tone_sandhi);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // initView reads second and mAudio, so initData must run before it.
        initData();
        initTitle();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.cleanUp();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops audio from continuing while the screen is not in front and resets the
        // play button icon.
        onPlayerPause();
    }

    /**
     * 生成一个TextView界面，用于替代进度对话默认的标题
     *
     * @param title 标题内容
     * @return 返回一个TextView控件
     */
    private TextView ProgressDialogTitle(String title) {
        TextView progrssTitle = new TextView(this);
        progrssTitle.setText(title);
        progrssTitle.setPadding(10, 10, 10, 10);
        progrssTitle.setGravity(Gravity.CENTER);
        progrssTitle.setTextColor(getResources().getColor(R.color.md_black_color_code));
        progrssTitle.setTextSize(18);
        return progrssTitle;
    }

    /**
     * Reads the Audio extra under the key TONESANDHI, adds its URL as a Music and builds the
     * player. If addMusic throws or leaves mMusic null, the activity is asked to finish.
     */
    private void initData() {
        mAudio = getIntent().getParcelableExtra("TONESANDHI");
        audioPath = mAudio.getUrl();
        mVirtualAudio = new VirtualAudio(this);
        try {
            mMusic = mVirtualAudio.addMusic(audioPath);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        } finally {
            if (mMusic == null) {
                finish();
                return;
            }
        }
        mVirtualAudio.build();
        // sonicSpeed is still 1.0 here, so both values equal the duration; e.g. a duration of 120
        // gives second = speedSecond = 120.
        second = speedSecond = (int) (mVirtualAudio.getDuration() * 1.0 / sonicSpeed);
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onGetCurrentPosition(float position) {
                playTime = (int) position;
                tvPlayTime.setText(times(position));
                // Maps the position onto the 0..10000 bar: playTime 30 with speedSecond 120 gives
                // progress 2500.
                seekbarPlayTime.setProgress((int) (playTime * 1.0f / speedSecond * 10000));
            }

            @Override
            public void onPlayerCompletion() {

            }
        });
    }

    private void initTitle() {
        toneSandhiToolbar = findViewById(R.id.audioToolbar);
        toneSandhiToolbar.setNavigationIcon(R.drawable.icon_audio_back);

        ivToneSandhiHelp = findViewById(R.id.ivAudioHelp);
        ivToneSandhiHelp.setVisibility(View.GONE);
        tvPreservation = findViewById(R.id.tvPreservation);
        tvPreservation.setOnClickListener(this);
        tvPreservation.setVisibility(View.VISIBLE);
        tvToneSandhiTitle = findViewById(R.id.tv_audio_title);
        tvToneSandhiTitle.setText(R.string.tone_sandhi);
        // Going back also cancels any export that is still running.
        toneSandhiToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (mVirtualAudio != null) {
                    mVirtualAudio.cancelExport();
                }
            }
        });
    }

    private void initView() {
        // One decimal place with at least one integer digit, so 1.5 shows as 1.5 and 0 shows as
        // 0.0.
        df = new DecimalFormat("##0.0");
        ivPlayAnim = findViewById(R.id.ivPlayAnim);
        tvName = findViewById(R.id.tvName);
        tvName.setText(mAudio.getDisplay_name());
        ivPlay = findViewById(R.id.ivPlay);
        tvPlayTime = findViewById(R.id.tvPlayTime);
        tvTotalTime = findViewById(R.id.tvTotalTime);
        // The total time label starts at the speed 1.0 length.
        tvTotalTime.setText(times(second));
        tvSonicSpeed = findViewById(R.id.tvSonicSpeed);
        tvTone = findViewById(R.id.tvTone);
        ivReduceSonicSpeed = findViewById(R.id.ivReduceSonicSpeed);
        ivAddSonicSpeed = findViewById(R.id.ivAddSonicSpeed);
        ivReduceTone = findViewById(R.id.ivReduceTone);
        ivAddTone = findViewById(R.id.ivAddTone);

        ivPlay.setOnClickListener(this);
        tvPlayTime.setOnClickListener(this);
        tvTotalTime.setOnClickListener(this);
        tvSonicSpeed.setOnClickListener(this);
        tvTone.setOnClickListener(this);
        ivReduceSonicSpeed.setOnClickListener(this);
        ivAddSonicSpeed.setOnClickListener(this);
        ivReduceTone.setOnClickListener(this);
        ivAddTone.setOnClickListener(this);

        seekbarPlayTime = findViewById(R.id.seekbarPlayTime);
        seekbarPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the player callback mapping: progress 5000 with speedSecond 80 gives
                // playTime 40. Only the label changes while dragging; the seek happens on release.
                playTime = (int) (progress * 1.0f / 10000 * speedSecond);
                tvPlayTime.setText(times(playTime));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking and starting on release means dropping the thumb always resumes
                // playback, even if it was stopped.
                mVirtualAudio.seekTo(playTime);
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.icon_stop_white);
            }
        });
        skSonicSpeed = findViewById(R.id.skSonicSpeed);
        skSonicSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any change stops playback. This includes the programmatic setProgress in
                // speedPlay, which runs before speedPlay restarts the player.
                mVirtualAudio.stop();
                mMusic.getSpeed();
                if (fromUser) {
                    // The bar runs 0..10000 with 2500 as speed 1.0. Above it, 7500 steps cover
                    // 1.0..2.0, so 6250 gives 1.5. Below it, the distance from 2500 is divided by
                    // 5000, so 0 gives 0.5 and 1250 gives 0.75.
                    if (progress == 2500) {
                        sonicSpeed = 1.0f;
                    }
                    if (progress > 2500) {
                        sonicSpeed = (float) ((progress - 2500) * 1.0 / 7500 + 1.0);
                    }
                    if (progress < 2500) {
                        sonicSpeed = (float) (1.0 - (2500 - progress) * 1.0 / 5000);
                    }
                    // Only the labels update while dragging; e.g. second 120 at speed 1.5 shows a
                    // total of 80 seconds as 1:20.
                    speedSecond = (int) (second * 1.0 / sonicSpeed);
                    tvTotalTime.setText(times(speedSecond));
                    tvSonicSpeed.setText("x" + df.format(sonicSpeed));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Captures the relative position before the drag; playTime 40 with speedSecond 80
                // gives 0.5.
                time = (float) (playTime * 1.0 / speedSecond);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The speed reaches the Music only on release; speedPlay then rebuilds the player
                // and resumes playback.
                mMusic.setSpeed(sonicSpeed);
                speedPlay();
                ivPlay.setImageResource(R.drawable.icon_stop_white);
            }
        });

        skTone = findViewById(R.id.skTone);
        skTone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply the filter here; the step buttons set the bar themselves
                // and apply the filter directly.
                if (fromUser) {
                    setValue(progress);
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

        // Places the bar at the default pitch, the middle of its range. A setProgress from code
        // has fromUser false, so no filter is applied at start-up.
        int p = (int) (tone * skTone.getMax());
        skTone.setProgress(p);
        setValue(p);
    }

    /**
     * Shows the play icon and pauses the player; does nothing while mVirtualAudio is null.
     */
    private void onPlayerPause() {
        if (mVirtualAudio != null) {
            ivPlay.setImageResource(R.drawable.icon_play_white);
            mVirtualAudio.pause();
        }
    }

    /**
     * Converts a bar position into tone and shows it as a signed offset in -1..+1. E.g. progress
     * 75 of 100 gives tone 0.75 and the label +0.5, and progress 25 gives -0.5. Zero shows as +0.0
     * because the plus sign is added for any value >= 0.
     */
    private void setValue(int progress) {
        tone = progress * 1.0f / skTone.getMax();
        float value = tone * 2 - 1;
        if (value >= 0) {
            tvTone.setText("+" + df.format(value));
        } else {
            tvTone.setText(df.format(value));
        }
    }

    /**
     * Applies sonicSpeed by rebuilding the VirtualAudio around mMusic and resuming at fraction
     * time of the new length. Callers must set time before changing sonicSpeed, because the old
     * speedSecond is overwritten here.
     */
    private void speedPlay() {
        // E.g. second 120 at speed 1.5 gives 80.
        speedSecond = (int) (second * 1.0 / sonicSpeed);
        tvSonicSpeed.setText("x" + df.format(sonicSpeed));
        mMusic.setSpeed(sonicSpeed);
        // Maps the speed onto the bar the same way the drag handler reads it: 0.5..1.0 onto
        // 0..2500 and 1.0..2.0 onto 2500..10000.
        skSonicSpeed.setProgress((int) Math.round(sonicSpeed >= 1.0f ? 2500 + (sonicSpeed - 1.0) * 7500 : 2500 - (1.0 - sonicSpeed) * 5000));
        try {
            // cleanUp, addMusic and build re-create playback with the new speed. The seek uses the
            // fraction saved earlier, so 0.5 of a new length of 120 seeks to 60.
            mVirtualAudio.cleanUp();
            mVirtualAudio.addMusic(mMusic);
            mVirtualAudio.build();
            mVirtualAudio.seekTo(speedSecond * time);

            // The total label is read from the rebuilt player rather than from speedSecond.
            tvTotalTime.setText(times(mVirtualAudio.getDuration()));
            mVirtualAudio.start();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // The playback listener is set again after the rebuild, with the same position mapping as
        // in initData.
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onGetCurrentPosition(float position) {
                playTime = (int) position;
                tvPlayTime.setText(times(position));
                seekbarPlayTime.setProgress((int) (playTime * 1.0f / speedSecond * 10000));
            }

            @Override
            public void onPlayerCompletion() {

            }
        });
    }

    /**
     * Formats seconds as m:ss. The UTC zone keeps the local offset out of the result, so 75.4
     * seconds formats as 1:15.
     */
    private String times(float progress) {
        SimpleDateFormat format = new SimpleDateFormat("m:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date((long) (progress * 1000)));
    }

    private ProgressDialog horizontalProgressDialog;
    private String titleName;
    private TextView title;

    /**
     * A RESULT_OK from the audition screen, started with request code 808 after export, is passed
     * up to this activity's caller and this screen closes.
     */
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
        // Toggle: a playing player is stopped; otherwise playback restarts from playTime, which
        // tracks the last callback or bar position.
        if (id == R.id.ivPlay) {
            if (mVirtualAudio.isPlaying()) {
                mVirtualAudio.stop();
                ivPlay.setImageResource(R.drawable.icon_play_white);
            } else {
                mVirtualAudio.seekTo(playTime);
                mVirtualAudio.start();
                ivPlay.setImageResource(R.drawable.icon_stop_white);
            }

        } else if (id == R.id.tvPlayTime) {

        } else if (id == R.id.tvTotalTime) {

        } else if (id == R.id.tvSonicSpeed) {

        } else if (id == R.id.tvTone) {
        } else if (id == R.id.ivReduceSonicSpeed) {
            // The guard keeps steps inside 0.5..2.0, and the relative position is saved before the
            // step so speedPlay can resume at the same point. A step below 0.5 is clamped, e.g.
            // 0.55 minus 0.1 becomes 0.5.
            if (0.5 <= sonicSpeed && sonicSpeed <= 2.0) {
                time = (float) (playTime * 1.0 / speedSecond);
                sonicSpeed -= 0.1;
                if (sonicSpeed > 2.0) {
                    sonicSpeed = 2.0f;
                }
                if (sonicSpeed < 0.5) {
                    sonicSpeed = 0.5f;
                }
                speedPlay();
            }
        } else if (id == R.id.ivAddSonicSpeed) {
            // Works like the decrease branch but adds 0.1; e.g. 1.95 becomes 2.0 after clamping.
            if (0.5 <= sonicSpeed && sonicSpeed <= 2.0) {
                time = (float) (playTime * 1.0 / speedSecond);
                sonicSpeed += 0.1;
                if (sonicSpeed > 2.0) {
                    sonicSpeed = 2.0f;
                }
                if (sonicSpeed < 0.5) {
                    sonicSpeed = 0.5f;
                }
                speedPlay();
            }
        } else if (id == R.id.ivReduceTone) {
            // Steps tone by 0.05 within 0..1. setValue then recomputes tone from the truncated bar
            // position, so tone, label and bar agree before the filter is applied.
            tone = Math.max(0.0f, tone - 0.05f);
            int p = (int) (skTone.getMax() * tone);
            setValue(p);
            skTone.setProgress(p);
            mVirtualAudio.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, tone);
        } else if (id == R.id.ivAddTone) {
            tone = Math.min(1.0f, tone + 0.05f);
            int p = (int) (skTone.getMax() * tone);
            setValue(p);
            skTone.setProgress(p);
            mVirtualAudio.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, tone);
        } else if (id == R.id.tvPreservation) {
            // Export first stops the preview and shows the play icon.
            if (mVirtualAudio != null) {
                ivPlay.setImageResource(R.drawable.icon_play_white);
                mVirtualAudio.stop();
            }
            titleName = getString(R.string.audio_increase_decrease);
            title = ProgressDialogTitle(titleName);
            // Output goes to a temporary MP3 file; the path is final because the export callbacks
            // use it.
            final String mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_tone_sandhi", "mp3");
            AudioConfig audioConfig = new AudioConfig();
            audioConfig.setAudioEncodingParameters(2,
                    44100, 128000);
            // reset followed by addMusic leaves mMusic, with its current speed, as the only input
            // for export.
            mVirtualAudio.reset();
            try {
                mVirtualAudio.addMusic(mMusic);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            mVirtualAudio.export(this, mOutFilePath, audioConfig, new ExportListener() {
                @Override
                public void onExportEnd(int error, int value, String tips) {
                    // The keep-screen-on flag set in onExportStart is cleared on success and on
                    // failure.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Success opens the audition screen for the output file, and its result comes
                    // back through onActivityResult. On failure the dialog is dismissed, a toast
                    // is shown only if no progress had been reported, and the output file is
                    // deleted.
                    if (error >= BaseVirtual.RESULT_SUCCESS) {

                        AuditionActivity.gotoPlay(ToneSandhiActivity.this, mOutFilePath, 808);
                    } else {
                        if (horizontalProgressDialog != null) {
                            horizontalProgressDialog.dismiss();
                            if (exportProgress == 0)
                                onToast(titleName + getString(R.string.failed));
                        }
                        com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                    }
                }

                @Override
                public void onExportStart() {
                    getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Progress is reset so that an earlier export cannot suppress the failure
                    // toast.
                    exportProgress = 0;
                    horizontalProgressDialog = new ProgressDialog(ToneSandhiActivity.this);
                    horizontalProgressDialog
                            .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    horizontalProgressDialog.setCustomTitle(title);
                    horizontalProgressDialog.setTitle(R.string.crop);
                    horizontalProgressDialog.setMessage(getString(R.string.toneing));
                    // Back and outside touches cannot close the dialog; only the cancel button
                    // closes it, and that button cancels the export.
                    horizontalProgressDialog.setCancelable(false);
                    horizontalProgressDialog.setCancelable(false);
                    horizontalProgressDialog.setCanceledOnTouchOutside(false);
                    horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    mVirtualAudio.cancelExport();
                                }
                            }
                    );
                    if (!horizontalProgressDialog.isShowing())
                        horizontalProgressDialog.show();
                }

                @Override
                public boolean onExporting(int progress, int maxProgress) {
                    // Progress is recorded before the null check, so failure handling knows
                    // progress happened even after the dialog has gone.
                    exportProgress = progress;
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.setMax(maxProgress);
                        horizontalProgressDialog.setProgress(progress);
                        // At full progress the dialog is dismissed and the field is cleared, and a
                        // failure during dismiss cancels the export instead. With the field null,
                        // a later failure in onExportEnd skips both the dismiss and the toast.
                        if (progress == maxProgress
                                && horizontalProgressDialog != null) {
                            try {
                                if (horizontalProgressDialog != null
                                        && horizontalProgressDialog.isShowing()) {
                                    horizontalProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                mVirtualAudio.cancelExport();
                            } finally {
                                horizontalProgressDialog = null;
                            }
                        }
                        return true;
                    }
                    return true;
                }
            });
        }
    }
}
