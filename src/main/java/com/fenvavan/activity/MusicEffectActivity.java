/*
 * Previews one audio file with selectable effects and saves the processed result. onCreate reads
 * the "path" extra, builds a single Music object from it, adds it to a VirtualAudio preview player
 * and wires the play/seek controls. It also wires a horizontal list of preset MusicFilterType
 * effects, chorus and echo radio groups that set FFmpeg filter strings, a free-text filter field,
 * and a surround switch with a level bar. Every effect control changes the shared mMusic. export
 * builds a second VirtualAudio around that same Music, writes it through MediaStore on Android Q
 * and later or to a file path before that, and on success opens AuditionActivity with the output.
 */
package com.fenvavan.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.adapter.MusicEffectAdapter;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.interfaces.OnItemClickListener;
import com.fenvavan.util.ExportUtils;
import com.fenvavan.util.FileUtils;
import com.fenvavan.util.PathUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MusicFilterType;
import com.alvaza.utils.UriUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 功能：音效处理
 */

public class MusicEffectActivity extends BaseActivity {

    private final static String TAG = "ReverseHandler";

    private Toolbar cropToolbar;
    private TextView tvCropTitle;
    private ImageView ivCropHelp;
    private View tvPreservation;

    /**
     * Preview player, created and built once in onCreate, stopped and set to null in onDestroy;
     * export uses its own VirtualAudio instead.
     */
    private VirtualAudio mVirtualAudio;
    private ImageView mImageView;
    private SeekBar mBarProgress;
    private TextView tvProgress;
    private TextView tvDuration;

    private RecyclerView mRecyclerView;
    private MusicEffectAdapter mAdapter;

    private EditText etFilter;//自定义滤镜

    private RadioGroup rgHcGroup;//合唱

    private RadioButton rbNone;//无

    private RadioGroup rgHSGroup;//回声
    private SeekBar mBar;//环绕
    private CheckBox mCheckBox;//环绕

    private RadioButton rbHs1;
    private RadioButton rbHs2;
    private RadioButton rbHs3;
    private RadioButton rbHs4;
    private RadioButton rbDouble;
    private RadioButton rbThree;
    private RadioButton rbFour;

    /**
     * FFmpeg chorus strings in the form in-gain:out-gain:delays:decays:speeds:depths, with one
     * `|`-separated value per added voice, so HC2 adds one delayed voice (55), HC3 two (50, 60)
     * and HC4 three (50, 60, 40).
     */
    private final String HC2 = "chorus=0.7:0.9:55:0.4:0.25:2";
    private final String HC3 = "chorus=0.6:0.9:50|60:0.4|0.32:0.25|0.4:2|1.3";
    private final String HC4 = "chorus=0.5:0.9:50|60|40:0.4|0.32|0.3:0.25|0.4|0.3:2|2.3|1.3";


    /**
     * Shared by the three chorus buttons; postHc runs 50 ms later and reads the group's checked id
     * at that point rather than inside the click.
     */
    private View.OnClickListener mHcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mHandler.postDelayed(() -> postHc(), 50);
        }
    };
    /**
     * Handler created with the activity, so it runs posted work on the main thread; it handles no
     * messages and serves only for the delayed posts from the effect buttons.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the centred 18sp black title view that prepare sets as the export dialog's custom
     * title.
     */
    private TextView ProgressDialogTitle(String title) {
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(getResources().getColor(R.color.md_black_color_code));
        titleView.setTextSize(18);
        return titleView;
    }

    /**
     * Maps the checked chorus button to its filter string; with no chorus button checked nothing
     * changes. Only one FFmpeg filter string is set at a time, so each branch calls check(0) on
     * the echo group, which leaves no echo button checked, and unchecks "none" to keep the three
     * choices consistent.
     */
    private void postHc() {

        int checkedRadioButtonId = rgHcGroup.getCheckedRadioButtonId();

        if (checkedRadioButtonId == R.id.rbHcDouble) {
            mMusic.setFFmpegFilter(HC2);

            rgHSGroup.check(0);
            rbNone.setChecked(false);
        } else if (checkedRadioButtonId == R.id.rbHcThree) {
            mMusic.setFFmpegFilter(HC3);

            rgHSGroup.check(0);
            rbNone.setChecked(false);
        } else if (checkedRadioButtonId == R.id.rbHcFour) {
            mMusic.setFFmpegFilter(HC4);

            rgHSGroup.check(0);
            rbNone.setChecked(false);
        }
    }

    /**
     * FFmpeg aecho strings in the form in-gain:out-gain:delays:decays; HS1 and HS2 use one short
     * echo (60 and 6), HS3 one long echo (1000), and HS4 two echoes (1000 and 1800) with decays
     * 0.3 and 0.25.
     */
    private final String HS1 = "aecho=0.8:0.88:60:0.4";
    private final String HS2 = "aecho=0.8:0.88:6:0.4";
    private final String HS3 = "aecho=0.8:0.9:1000:0.3";
    private final String HS4 = "aecho=0.8:0.9:1000|1800:0.3|0.25";

    /**
     * Shared by the four echo buttons; like the chorus listener it defers the read of the checked
     * id by 50 ms through mHandler.
     */
    private View.OnClickListener mhsListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postHuisheng();
                }
            }, 50);
        }
    };

    /**
     * Mirror of postHc for the echo group: sets the matching aecho string, clears the chorus group
     * with check(0) and unchecks "none"; no checked echo button means no change.
     */
    private void postHuisheng() {
        int checkedRadioButtonId = rgHSGroup.getCheckedRadioButtonId();

        if (checkedRadioButtonId == R.id.rbHS1) {

            mMusic.setFFmpegFilter(HS1);

            rgHcGroup.check(0);
            rbNone.setChecked(false);
        } else if (checkedRadioButtonId == R.id.rbHS2) {

            mMusic.setFFmpegFilter(HS2);

            rgHcGroup.check(0);
            rbNone.setChecked(false);
        } else if (checkedRadioButtonId == R.id.rbHS3) {

            mMusic.setFFmpegFilter(HS3);

            rgHcGroup.check(0);
            rbNone.setChecked(false);
        } else if (checkedRadioButtonId == R.id.rbHS4) {

            mMusic.setFFmpegFilter(HS4);

            rgHcGroup.check(0);
            rbNone.setChecked(false);
        }
    }

    /**
     * Passed as the type argument both when building the MediaStore values and when inserting into
     * the album on older releases.
     */
    private final int EXPORT_TYPE = 3;

    private void export() {
        prepare("保存中");
    }


    private ProgressDialog horizontalProgressDialog;
    /**
     * Set by the dialog's cancel button and read on every progress callback; onExporting returns
     * its negation, and returning false interrupts the export.
     */
    private boolean cancleReverse = false;

    /**
     * Runs the whole save: pauses the preview, keeps the screen on, shows a progress dialog that
     * cannot be dismissed by back or outside touches, and starts an asynchronous export whose
     * callbacks close the dialog and finish the media entry.
     */
    private void prepare(String content) {
        pause();
        TextView tvTitle = ProgressDialogTitle(getString(R.string.preservation));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        horizontalProgressDialog = new ProgressDialog(this);
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setCustomTitle(tvTitle);
        horizontalProgressDialog.setTitle("");
        horizontalProgressDialog.setMessage(content);
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCanceledOnTouchOutside(false);
        horizontalProgressDialog.setMax(100);
        horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //将该任务取消
                cancleReverse = true;
            }
        });
        // Reset before the dialog shows, so a cancel from an earlier export cannot stop this one
        // at its first progress callback.
        cancleReverse = false;
        horizontalProgressDialog.show();
        final ContentValues mContentValues;
        // From Android Q on, a MediaStore audio row is inserted first with IS_PENDING set to 1,
        // and its content URI string becomes the export target; onExportEnd later either fills in
        // duration and clears IS_PENDING, or deletes the row.
        final boolean isScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        final String outputPath;
        if (isScopedStorage) {
            mContentValues = ExportUtils.createContentValue(
                    0,
                    0,
                    EXPORT_TYPE,//类型
                    getString(R.string.app_name),
                    PathUtils.createAudioDisplayName(),
                    0);
            mContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, FileUtils.getRelative_path());
            mContentValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            outputPath = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mContentValues).toString();
        } else {
            // Before Q the export writes to a plain file path, and no ContentValues are needed.
            outputPath = FileUtils.getAudioFileNameForSdcard();
            mContentValues = null;
        }
        // A fresh VirtualAudio for the export leaves the preview player untouched; reload adds the
        // same mMusic, so every effect chosen on screen is carried into the saved file.
        VirtualAudio audio = new VirtualAudio(this);
        reload(audio);
        audio.export(this, outputPath, new AudioConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public void onExportEnd(int resultCode, int arg1, String srcFilePath) {

                Log.e(TAG, "onExportEnd: " + resultCode + ">" + outputPath);

                if (null != horizontalProgressDialog) {
                    horizontalProgressDialog.dismiss();
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                    float mediaInfo = VirtualAudio.getMediaInfo(outputPath, null);
                    if (isScopedStorage) {
                        mContentValues.put(MediaStore.Video.Media.DURATION, (int) (mediaInfo * 1000));
                        mContentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        getContentResolver().update(Uri.parse(outputPath), mContentValues, null, null);
                    } else {
                        ExportUtils.insertToAlbumP(MusicEffectActivity.this, outputPath, 0, 0, EXPORT_TYPE, getString(R.string.app_name), (int) (mediaInfo * 1000));
                    }
                    jump(outputPath);
                } else {
                    //删除文件或失败文件
                    if (isScopedStorage) {
                        getContentResolver().delete(Uri.parse(outputPath), null, null);
                    } else {
                        com.alvaza.base.lib.utils.FileUtils.deleteAll(outputPath);
                    }
                }
            }

            @Override
            public boolean onExporting(int arg0, int arg1) {
                LogUtil.i(TAG, "onExporting: " + arg0 + "/" + arg1);
                horizontalProgressDialog.setMax(arg1);
                horizontalProgressDialog.setProgress(arg0);
                if (arg0 == arg1) {
                    horizontalProgressDialog.dismiss();
                }
                //返回false则中断导出
                return !cancleReverse;
            }
        });
    }

    private void jump(String srcFile) {
        AuditionActivity.gotoPlay(this, srcFile, 669); //音频的自定义返回值
    }

    /**
     * A rejected Music only gets its stack trace printed, so the player can be left with no music
     * added and no error is shown on screen.
     */
    private void reload(VirtualAudio audio) {
        try {
            audio.addMusic(mMusic);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * pause and start keep the status icon in step with the player: the play icon while paused,
     * the stop icon while playing.
     */
    private void pause() {
        mVirtualAudio.pause();
        mImageView.setImageResource(R.drawable.btn_play_red);
    }

    private void start() {
        mVirtualAudio.start();
        mImageView.setImageResource(R.drawable.btn_stop_red);
    }


    private Music mMusic;
    /**
     * Pattern "m:ss" with the zone forced to UTC, so the millisecond count is formatted as elapsed
     * time with no local offset; 75.4 s gives 75400 ms and "1:15". Hours are not part of the
     * pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("m:ss");

    private String times(float t) {
        Date date = new Date((long) (t * 1000));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * 音效列表数据
     */

    private ArrayList<MusicEffectInfo> initData() {
        ArrayList<MusicEffectInfo> ms = new ArrayList<>();

        String[] stringArray = getResources().getStringArray(R.array.music_filter_titles);
        ms.add(new MusicEffectInfo(stringArray[1], MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[2], MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[3], MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[4], MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[5], MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[6], MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[7], MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[8], MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[9], MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[10], MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[11], MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        ms.add(new MusicEffectInfo(stringArray[12], MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));

        return ms;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_layout);

        // Forces left-to-right layout, so the player bar and the effect list keep the same
        // direction in right-to-left locales.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        TextView viewById = (TextView) findViewById(R.id.tvMusicName);
        String src = getIntent().getStringExtra("path");
        // The resolved absolute path is used only to show the file name; the Music and the player
        // are built from the raw extra.
        String absolute = UriUtils.getAbsolutePath(this, src);

        File file = new File(absolute);
        viewById.setText(file.getName());

        tvProgress = (TextView) findViewById(R.id.tvProgress);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        initSurround();
        mVirtualAudio = new VirtualAudio(this);
        // Order matters: mMusic must exist before reload adds it, and reload must run before build
        // prepares the player.
        mMusic = BaseVirtual.createMusic(src);
        reload(mVirtualAudio);
        mVirtualAudio.build();
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Duration defaults to 1 until onPlayerPrepared supplies the real value, so position
            // updates never divide by zero.
            float d = 1.0f;

            @Override
            public void onPlayerPrepared() {
                d = mVirtualAudio.getDuration();
                Log.e(TAG, "onPlayerPrepared: " + d);
                tvDuration.setText(times(d));
                tvProgress.setText(times(0));
                mBarProgress.setProgress(0);
            }

            @Override
            public void onGetCurrentPosition(float v) {
                tvProgress.setText(times(v));
                // Position is scaled to the bar range: with max 100, position 30 s and duration
                // 120 s the bar is set to 25.
                mBarProgress.setProgress((int) (mBarProgress.getMax() * (v / d)));
            }

            @Override
            public void onPlayerCompletion() {
                tvProgress.setText(times(0));
                // On completion the text and the play position go back to the start.
                mVirtualAudio.seekTo(0);
            }


        });
        mBarProgress = (SeekBar) findViewById(R.id.playerBar);
        mBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Inverse of the position update: progress 50 of 100 on a 200 s track seeks to
                    // 100 s. Only drags by the user seek, so updates made by the code do not loop
                    // back into seekTo.
                    float time = mVirtualAudio.getDuration() * (((float) progress) / seekBar.getMax());
                    mVirtualAudio.seekTo(time);
                    tvProgress.setText(times(time));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is dragged and restarts when it is released.
                mVirtualAudio.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mVirtualAudio.start();
            }
        });
        mImageView = (ImageView) findViewById(R.id.ivStatus);
        mImageView.setImageResource(R.drawable.btn_play_red);
        mImageView.setOnClickListener(v -> {
            if (mVirtualAudio.isPlaying()) {
                pause();
            } else {
                start();
            }
        });
        // Playback starts as soon as the screen is set up.
        start();

        etFilter = (EditText) findViewById(R.id.etFilter);
        findViewById(R.id.applyFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String flt = etFilter.getText().toString();

                Log.e(TAG, "onClick: " + flt);

                // An empty field clears the FFmpeg filter with null; otherwise the text is passed
                // as-is. The chorus and echo groups are left as they are.
                if (TextUtils.isEmpty(flt)) {
                    mMusic.setFFmpegFilter(null);
                } else {
                    mMusic.setFFmpegFilter(flt);
                }
            }
        });
        initEffect();

        rbNone = (RadioButton) findViewById(R.id.rbNone);

        // After the same 50 ms delay as the other groups, clears the FFmpeg filter and both radio
        // groups; the preset effect and surround setting are not touched.
        rbNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMusic.setFFmpegFilter(null);

                        rgHcGroup.check(0);
                        rgHSGroup.check(0);
                    }
                }, 50);
            }
        });

        initHechang();
        initHuisheng();
        // onCheckedChange fires only on a change, so the bar's enabled state is matched once to
        // the checkbox's starting state here.
        runOnUiThread(() -> mBar.setEnabled(mCheckBox.isChecked()));
    }

    /**
     * Builds the horizontal preset list; a click sets the Music's preset filter, which is held
     * apart from the FFmpeg filter string the radio groups and text field set.
     */
    private void initEffect() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rvEffect);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(MusicEffectActivity.this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MusicEffectAdapter(this);
        mAdapter.setEnableRepeatClick(true);//是否可重复点击

        mAdapter.setOnItemClickListener(new OnItemClickListener<MusicEffectInfo>() {
            @Override
            public void onItemClick(int position, MusicEffectInfo info) {
                MusicFilterType musicFilterType = MusicFilterType.valueOf(info.getTypeId());
                mMusic.setMusicFilter(musicFilterType);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.addData(initData(), -1);

    }

    private void initHechang() {
        rgHcGroup = (RadioGroup) findViewById(R.id.rgHcGroup);

        rbDouble = (RadioButton) findViewById(R.id.rbHcDouble);
        rbThree = (RadioButton) findViewById(R.id.rbHcThree);
        rbFour = (RadioButton) findViewById(R.id.rbHcFour);
        rbDouble.setOnClickListener(mHcListener);
        rbThree.setOnClickListener(mHcListener);
        rbFour.setOnClickListener(mHcListener);
    }

    /**
     * Turning surround on applies the bar's current value through setApulsatorDB, and turning it
     * off applies 0. The bar is enabled only while the box is checked, so only drags made while
     * surround is on apply a value.
     */
    private void initSurround() {
        mCheckBox = (CheckBox) findViewById(R.id.cbSurround);
        mCheckBox.setOnCheckedChangeListener((v, b) -> {
            if (b) {
                mMusic.setApulsatorDB(mBar.getProgress());
                onToast("环绕声已打开");
            } else {
                onToast("环绕声已关闭");
                mMusic.setApulsatorDB(0.0f);
            }
            mBar.setEnabled(b);
        });
        mBar = (SeekBar) findViewById(R.id.sbar);
        mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A drag to 0 is ignored, so the last non-zero level stays in effect until the box
                // is unchecked.
                if (fromUser && progress != 0) {
                    mMusic.setApulsatorDB(progress);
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

    private void initHuisheng() {
        rgHSGroup = (RadioGroup) findViewById(R.id.rgHSGroup);

        rbHs1 = (RadioButton) findViewById(R.id.rbHS1);
        rbHs2 = (RadioButton) findViewById(R.id.rbHS2);
        rbHs3 = (RadioButton) findViewById(R.id.rbHS3);
        rbHs4 = (RadioButton) findViewById(R.id.rbHS4);

        rbHs1.setOnClickListener(mhsListener);
        rbHs2.setOnClickListener(mhsListener);
        rbHs3.setOnClickListener(mhsListener);
        rbHs4.setOnClickListener(mhsListener);


    }

    /**
     * Stops the preview player and drops the reference, so the player is not kept running once the
     * screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mVirtualAudio) {
            mVirtualAudio.stop();

            mVirtualAudio = null;

        }
    }

    /**
     * The save entry in the toolbar starts export, and the navigation icon closes the screen.
     */
    private void initToolbar() {
        cropToolbar = (Toolbar) findViewById(R.id.audioToolbar);
        cropToolbar.setNavigationIcon(R.drawable.icon_audio_back);

        tvCropTitle = (TextView) findViewById(R.id.tv_audio_title);
        tvCropTitle.setText(R.string.audition);

        ivCropHelp = (ImageView) findViewById(R.id.ivAudioHelp);
        ivCropHelp.setVisibility(View.GONE);

        tvPreservation = findViewById(R.id.tvPreservation);
        tvPreservation.setVisibility(View.VISIBLE);
        tvPreservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export();
            }
        });
        cropToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Leaving the screen pauses the preview and resets the status icon.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Shows the surround on/off messages as short toasts centred on screen.
     */
    @Override
    protected void onToast(String s) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Entry point; the "path" extra is what onCreate resolves for the title and passes to
     * BaseVirtual.createMusic.
     */
    public static void onMusicEffect(Context context, String srcFile) {
        Intent intent = new Intent(context, MusicEffectActivity.class);
        intent.putExtra("path", srcFile);
        context.startActivity(intent);
    }

    /**
     * One row of the preset list: the title shown and the MusicFilterType ordinal that a click
     * turns back into a type.
     */
    public static class MusicEffectInfo {
        private String text;
        private int typeId;

        public MusicEffectInfo(String text, int typeId) {
            this.text = text;
            this.typeId = typeId;
        }

        public String getText() {
            return text;
        }

        public int getTypeId() {
            return typeId;
        }

    }

}
