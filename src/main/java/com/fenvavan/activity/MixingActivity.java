/*
 * Mixes the tracks picked on an earlier screen, lets the user set each track's level with vertical
 * sliders, preview the mix, and export it to an mp3 file. onCreate binds the views, reads the
 * selected positions and the audio list from the launching Intent, lays out the screen for one,
 * two or three tracks, then builds a VirtualAudio with one Music per track. Slider listeners write
 * each level both into the live Music and into mixFactors. Export rebuilds every Music from
 * mixFactors, and a successful export opens the result in AuditionActivity. A RESULT_OK coming
 * back from there is passed on to this screen's caller.
 */
package com.fenvavan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.fenvavan.R;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.entity.Audio;
import com.fenvavan.util.FileUtils;
import com.fenvavan.view.TextStrongView;
import com.fenvavan.view.VerticalSeekBar;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;

import java.util.ArrayList;
import java.util.List;

public class MixingActivity extends BaseActivity {
    private CardView cvAudition;
    private ImageView ivAudition;
    private TextView tvAudition;
    private TextStrongView tvMixing;
    private LinearLayout ll2;
    private RelativeLayout rlAddMusic2;
    private RelativeLayout rlAddMusic3;
    private RelativeLayout rlAddMusic4;
    private RelativeLayout rlAddMusic5;
    private ImageView ivBackground2;
    private ImageView ivBackground3;
    private TextView tvName1;
    private TextView tvName2;
    private TextView tvName3;
    private ImageView ivPercentage2;
    private ImageView ivPercentage3;
    private TextView tvPercentage1;
    private TextView tvPercentage2;
    private TextView tvPercentage3;
    private VerticalSeekBar vertixalSeekBar1;
    private VerticalSeekBar vertixalSeekBar2;
    private VerticalSeekBar vertixalSeekBar3;

    private String TAG = MixingActivity.class.getSimpleName();
    private Toolbar mixingToolbar;
    private TextView tvMixingTitle;
    private ImageView ivMinxingHelp;

    /**
     * Temp mp3 path picked by transformation; audition plays it, and a failed export deletes it.
     */
    private String mOutFilePath;

    /**
     * Indexes into mergeAudio of the tracks to mix, taken from the "MIXINGS" extra; its size is
     * the track count, and index i here is track i in mMusicList, mixFactors and slider i+1.
     */
    private ArrayList<Integer> positions = new ArrayList<>();
    private ArrayList<Audio> mergeAudio = new ArrayList<>();
    private Audio mAudio;
    /**
     * One Music per track, kept in the same order as positions; a slot holds null when createMusic
     * threw, which is why every slider listener checks for null.
     */
    private List<Music> mMusicList = new ArrayList<>();
    private VirtualAudio mVirtualAudio;
    private String titleName;
    private String messgeName;
    private ProgressDialog horizontalProgressDialog;
    private TextView title;
    /**
     * Level per track, starting at 50 in initData; it outlives the Music objects, so a rebuild in
     * transformation keeps the slider settings.
     */
    private List<Integer> mixFactors = new ArrayList<>();
    /**
     * Last progress reported by the export; it is reset to 0 at start, so a failure that still
     * reads 0 means no progress ever arrived and a toast is shown.
     */
    private int exportProgress = 0;


    /**
     * Builds the centred, black, 18-size title view that the export progress dialog shows in place
     * of a plain title.
     */
    private TextView ProgressDialogTitle(String mString) {
        TextView mTextView = new TextView(this);
        mTextView.setText(mString);
        mTextView.setPadding(10, 10, 10, 10);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(getResources().getColor(R.color.md_black_color_code));
        mTextView.setTextSize(18);
        return mTextView;
    }

    private void audition() {
        // Request code 669 starts the player for the exported file; its result comes back through
        // onActivityResult.
        AuditionActivity.gotoPlay(this, mOutFilePath, 669);
    }

    /**
     * Needs positions and mergeAudio, so it must run after initMixing; it resets the engine, adds
     * one Music per position, then builds once.
     */
    private void initData() {

        mVirtualAudio = new VirtualAudio(this);
        mVirtualAudio.reset();
        for (int i = 0; i < positions.size(); i++) {
            // Added before the try so mixFactors gets an entry for index i even when the track
            // fails to load, keeping indexes aligned with the sliders.
            mixFactors.add(50);
            try {
                mAudio = mergeAudio.get(positions.get(i));
                Music music = BaseVirtual.createMusic(mAudio.getUrl());
                music.setMixFactor(mixFactors.get(i));
                // A reported speed of zero is replaced by 1 so the track plays at normal speed.
                if (music.getSpeed() == 0F) {
                    music.setSpeed(1f);
                }
                // Places the whole clip on the timeline, from 0 to its full duration.
                music.setTimelineRange(0, music.getDuration());
                mVirtualAudio.addMusic(music);
                mMusicList.add(music);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                // The null placeholder keeps later tracks at the index their slider uses; e.g. if
                // track 0 fails, track 1 still sits at index 1.
                mMusicList.add(null);
            }
        }
        // Called once, after every track has been added.
        mVirtualAudio.build();
    }

    private void initMixing() {
        OnAddMusic onAddMusic = new OnAddMusic();
        final Intent intent = getIntent();
        // Both fields are replaced by the Intent extras here, so the empty lists from the field
        // declarations are not used afterwards.
        positions = intent.getIntegerArrayListExtra("MIXINGS");
        mergeAudio = intent.getParcelableArrayListExtra("MIXING");

        int mixingType = positions.size();
        // With one track, all four add-music areas close the screen through OnAddMusic, sending
        // the user back to the caller to choose more.
        if (mixingType == 1) {//1轨模式
            tvName1.setText(mergeAudio.get(positions.get(0)).getDisplay_name());
            rlAddMusic2.setOnClickListener(onAddMusic);
            rlAddMusic3.setOnClickListener(onAddMusic);
            rlAddMusic4.setOnClickListener(onAddMusic);
            rlAddMusic5.setOnClickListener(onAddMusic);
        }
        // With two tracks, the second slot is coloured and its slider shown in place of the
        // percentage icon; only areas 3 and 5 still lead back to the caller.
        if (mixingType == 2) {//2轨模式
            ll2.setBackgroundResource(R.drawable.mixing_yellow_circular);
            rlAddMusic4.setBackgroundColor(getResources().getColor(R.color.mixingTwo1));
            tvPercentage2.setVisibility(View.VISIBLE);
            ivPercentage2.setVisibility(View.GONE);
            vertixalSeekBar2.setVisibility(View.VISIBLE);
            ivBackground2.setVisibility(View.VISIBLE);
            tvName1.setText(mergeAudio.get(positions.get(0)).getDisplay_name());
            tvName2.setText(mergeAudio.get(positions.get(1)).getDisplay_name());
            rlAddMusic3.setOnClickListener(onAddMusic);
            rlAddMusic5.setOnClickListener(onAddMusic);
        }
        // With three tracks, every slot is coloured and both extra sliders shown; no add-music
        // area gets a listener.
        if (mixingType == 3) {//3轨模式
            ll2.setBackgroundResource(R.drawable.mixing_yellow_circular);
            rlAddMusic3.setBackgroundResource(R.drawable.mixing_blue_circular);
            rlAddMusic4.setBackgroundColor(getResources().getColor(R.color.mixingTwo1));
            rlAddMusic5.setBackgroundColor(getResources().getColor(R.color.minxingThree1));
            tvPercentage2.setVisibility(View.VISIBLE);
            ivPercentage2.setVisibility(View.GONE);
            vertixalSeekBar2.setVisibility(View.VISIBLE);
            tvPercentage3.setVisibility(View.VISIBLE);
            ivPercentage3.setVisibility(View.GONE);
            vertixalSeekBar3.setVisibility(View.VISIBLE);
            ivBackground2.setVisibility(View.VISIBLE);
            ivBackground3.setVisibility(View.VISIBLE);
            tvName1.setText(mergeAudio.get(positions.get(0)).getDisplay_name());
            tvName2.setText(mergeAudio.get(positions.get(1)).getDisplay_name());
            tvName3.setText(mergeAudio.get(positions.get(2)).getDisplay_name());
        }

    }

    /**
     * Sets the toolbar title, hides the help icon and makes the back arrow close the screen.
     */
    private void initTItle() {
        mixingToolbar = (Toolbar) findViewById(R.id.audioToolbar);
        tvMixingTitle = (TextView) findViewById(R.id.tv_audio_title);
        tvMixingTitle.setText(R.string.mixing);
        ivMinxingHelp = (ImageView) findViewById(R.id.ivAudioHelp);
        ivMinxingHelp.setVisibility(View.GONE);

        mixingToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        mixingToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds every view field and attaches the play toggle, the export button and the three slider
     * listeners; initMixing depends on these fields being set first.
     */
    private void initView() {
        cvAudition = (CardView) findViewById(R.id.cvAudition);
        ivAudition = (ImageView) findViewById(R.id.ivAudition);
        tvAudition = (TextView) findViewById(R.id.tvAudition);
        cvAudition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label and icon always show the action the next tap will take: stop while
                // playing, play while stopped.
                if (mVirtualAudio.isPlaying()) {
                    mVirtualAudio.stop();
                    tvAudition.setText(R.string.play);
                    ivAudition.setBackgroundResource(R.drawable.icon_play);

                } else {
                    mVirtualAudio.start();
                    tvAudition.setText(R.string.stop);
                    ivAudition.setBackgroundResource(R.drawable.icon_stop_white_mix);
                }
            }
        });
        tvMixing = (TextStrongView) findViewById(R.id.tvMixing);
        tvMixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transformation();
            }
        });
        ll2 = (LinearLayout) findViewById(R.id.llAddMusic);
        tvName1 = (TextView) findViewById(R.id.tvName1);
        tvName2 = (TextView) findViewById(R.id.tvName2);
        tvName3 = (TextView) findViewById(R.id.tvName3);
        ivPercentage2 = (ImageView) findViewById(R.id.ivPercentage2);
        ivPercentage3 = (ImageView) findViewById(R.id.ivPercentage3);
        tvPercentage1 = (TextView) findViewById(R.id.tvPercentage1);
        tvPercentage2 = (TextView) findViewById(R.id.tvPercentage2);
        tvPercentage3 = (TextView) findViewById(R.id.tvPercentage3);
        rlAddMusic2 = (RelativeLayout) findViewById(R.id.rlAddMusic2);
        rlAddMusic3 = (RelativeLayout) findViewById(R.id.rlAddMusic3);
        rlAddMusic4 = (RelativeLayout) findViewById(R.id.rlAddMusic4);
        rlAddMusic5 = (RelativeLayout) findViewById(R.id.rlAddMusic5);
        ivBackground2 = (ImageView) findViewById(R.id.ivBackground2);
        ivBackground3 = (ImageView) findViewById(R.id.ivBackground3);
        vertixalSeekBar1 = (VerticalSeekBar) findViewById(R.id.vertixalSeekBar1);
        vertixalSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Each change updates the label, the live Music's level (heard in the preview) and
                // the stored level that transformation uses when it rebuilds.
                tvPercentage1.setText(progress + "%");
                if (mMusicList.get(0) != null) {
                    mMusicList.get(0).setMixFactor(progress);
                }
                mixFactors.set(0, progress);

            }
        });
        vertixalSeekBar2 = (VerticalSeekBar) findViewById(R.id.vertixalSeekBar2);
        vertixalSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tvPercentage2.setText(progress + "%");
                // Same as the first slider, for track index 1; this slider is only made visible
                // when there are at least two tracks.
                if (mMusicList.get(1) != null) {
                    mMusicList.get(1).setMixFactor(progress);
                }
                mixFactors.set(1, progress);
            }
        });
        vertixalSeekBar3 = (VerticalSeekBar) findViewById(R.id.vertixalSeekBar3);
        vertixalSeekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tvPercentage3.setText(progress + "%");
                // Same as the first slider, for track index 2; only shown in three-track mode.
                if (mMusicList.get(2) != null) {
                    mMusicList.get(2).setMixFactor(progress);
                }
                mixFactors.set(2, progress);
            }
        });
    }

    private void transformation() {
        // Stops the preview and then calls onPause directly, which also pauses the VirtualAudio,
        // before the export starts.
        mVirtualAudio.stop();
        onPause();
        mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_mixing", "mp3");
        AudioConfig audioConfig = new AudioConfig();
        // Passes 2, 44100 and 128000 to the library as the encoding parameters for the mp3 output.
        audioConfig.setAudioEncodingParameters(2,
                44100,
                128000);
        titleName = getString(R.string.mix_dialog_title);
        messgeName = getString(R.string.mix_dialog_msg);
        title = ProgressDialogTitle(titleName);

        // The engine is reset and every Music recreated from mixFactors, so the exported mix uses
        // the current slider levels; mMusicList is refilled too, so later slider moves reach the
        // new objects.
        mVirtualAudio.reset();//需重新执行一次
        mMusicList.clear();
        for (int i = 0; i < positions.size(); i++) {

            try {
                mAudio = mergeAudio.get(positions.get(i));
                Music music = BaseVirtual.createMusic(mAudio.getUrl());

                music.setMixFactor(mixFactors.get(i));
                if (music.getSpeed() == 0F) {
                    music.setSpeed(1f);
                }

                music.setTimelineRange(0, music.getDuration());
                mVirtualAudio.addMusic(music);

                mMusicList.add(music);// 单次使用可以不用添加到集合

            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                mMusicList.add(null);
            }
        }
        // The listener shows a progress dialog at start, updates it during export, and on the end
        // callback either opens the result or cleans up.
        mVirtualAudio.export(this, mOutFilePath, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                // Keeps the screen on for the length of the export; onExportEnd clears the flag
                // whatever the result.
                MixingActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                exportProgress = 0;
                horizontalProgressDialog = new ProgressDialog(MixingActivity.this);

                horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                horizontalProgressDialog.setCustomTitle(title);
                horizontalProgressDialog.setTitle("");

                horizontalProgressDialog.setMessage(messgeName);
                // The dialog cannot be dismissed by back or an outside touch, so its Cancel
                // button, which calls cancelExport, is the way to stop the export.
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);
                horizontalProgressDialog.setMax(100);
                horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mVirtualAudio.cancelExport();
                            }
                        });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int progress, int max) {
                exportProgress = progress;
                // The library may report a max other than the 100 set at start, so it is applied
                // on each update; the dialog closes when progress reaches max.
                horizontalProgressDialog.setMax(max);
                horizontalProgressDialog.setProgress(progress);
                if (progress == max) {
                    horizontalProgressDialog.dismiss();
                }
                // Returning true lets the export keep going.
                return true;
            }

            @Override
            public void onExportEnd(int result, int max, String outputPath) {
                MixingActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Any result at or above RESULT_SUCCESS counts as success and opens the file in
                // AuditionActivity.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    audition();
                } else {
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.dismiss();
                        if (exportProgress == 0) {
                            // The failure toast appears only if no progress was ever reported; a
                            // cancel or failure part way through just closes the dialog.
                            onToast(titleName + getString(R.string.failed));
                        }
                    }
                    Log.d(TAG, TAG + "导出失败");
                    // Removes the partial or empty output file left by the failed export.
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, here from AuditionActivity, is passed with its data to this screen's
        // caller, and the screen then closes.
        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView binds the views that initMixing fills in, and initData reads
        // the positions that initMixing loads.
        setContentView(R.layout.activity_mixing);
        initView();
        initMixing();
        initTItle();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and releases the engine's resources; the null check covers the case where
        // initData never ran.
        if (null != mVirtualAudio) {
            mVirtualAudio.stop();
            mVirtualAudio.cleanUp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mVirtualAudio) {
            // Pauses the preview when the screen loses focus; transformation also calls this
            // directly before exporting.
            mVirtualAudio.pause();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (null != mVirtualAudio) {
            // Stops the engine when the screen is no longer visible.
            mVirtualAudio.stop();
        }
    }


    /**
     * Closes the screen without calling setResult, so the caller receives RESULT_CANCELED and can
     * let the user add more tracks.
     */
    private class OnAddMusic implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }
    }
}
