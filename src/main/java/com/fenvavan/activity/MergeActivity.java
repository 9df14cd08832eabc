/*
 * Lets the user preview, trim, re-speed, fade and set the volume of tracks passed in by intent,
 * then pick an ordered subset and export it as one mp3 file. initMergeAudio loads each track that
 * the VirtualAudio engine accepts. It builds per-row lists (Music objects, names, MergeMusic rows,
 * crop times and speeds) that share one row index, and the adapter callbacks write into those
 * lists by row. Previewing replaces the engine's contents with a single track, and currentPosition
 * records which row is loaded. On merge, transformation re-adds the selected rows in selection
 * order and exports them. On success the output path becomes this screen's result and an audition
 * screen is opened.
 */
package com.fenvavan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.adapter.MerageNameAdapter;
import com.fenvavan.adapter.MergeAudioAdapter;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.entity.Audio;
import com.fenvavan.model.MergeMusic;
import com.fenvavan.util.AudioUtils;
import com.fenvavan.util.FileUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频合成
 */
public class MergeActivity extends BaseActivity implements View.OnClickListener, MergeAudioAdapter.OnItemClickListener, MergeAudioAdapter.OnSeekBerClickListener {


    private String TAG = "MergeActivity";
    /**
     * 标记顺序
     */
    private ArrayList<Integer> positions = new ArrayList<>();
    /**
     * 标记顺序的音频列表
     * 序列化的数据
     */
    private ArrayList<Audio> mergeAudio = new ArrayList<>();
    /**
     * Row data for the list; it is passed to MergeAudioAdapter in initView, so initMergeAudio must
     * fill it first.
     */
    private List<MergeMusic> mMergeMusics = new ArrayList<>();
    /**
     * Engine track for each row, at the same index as mMergeMusics; settings from the adapter
     * callbacks are applied here, and transformation reuses these objects at export time.
     */
    private List<Music> mMusicList = new ArrayList<>();
    /**
     * Rows chosen for the merge, in merge order, as last reported by addMusition; while it is
     * empty the merge button only shows a toast.
     */
    private List<Integer> cuurentSelectionPosition = new ArrayList<>();
    private VirtualAudio mVirtualAudio;
    /**
     * Track most recently returned by addMusic: first the last row loaded in initMergeAudio, later
     * the track loaded for preview.
     */
    private Music mMusic;
    private FrameLayout flMergeAudio;
    private RecyclerView rvMergeAudio, rvMergeName;
    private CardView cvMergeAudio, cvMerge;
    private MergeAudioAdapter mMergeAudioAdapter;
    private float totalTime;
    private String name;
    /**
     * Row currently loaded for preview. It starts at -1, so the first play tap on any row never
     * matches it and loads that row's file into a fresh engine.
     */
    private int currentPosition = -1;
    /**
     * 音频开始时间
     */
    private List<Integer> cropStartTimes;
    /**
     * 音频结束时间
     */
    private List<Integer> cropEndTimes;
    /**
     * 音频倍速
     */
    private List<Float> speedSounds;
    private ProgressDialog horizontalProgressDialog;
    /**
     * Last position reported by onExporting; onExportEnd shows the failure toast only while it is
     * still 0.
     */
    private int exportProgress = 0;
    private Toolbar cropToolbar;
    private TextView tvCropTitle;
    private ImageView ivCropHelp;
    /**
     * Last playback position reported by a preview listener or set by onSeekBerPlayTime.
     */
    private int playTime;
    private LinearLayout llHelp;
    private List<String> names = new ArrayList<>();
    /**
     * Standalone MergeMusic, not one of the adapter rows; the preview listeners only write the
     * play time into it.
     */
    private MergeMusic mMergeMusic;
    private String mOutFilePath;
    private String titleName;
    private String messgeName;
    private TextView title;
    /**
     * Fade values from the most recent fade callback, whichever row it came from.
     */
    private int fadein, fadeOut;
    private MerageNameAdapter mMerageNameAdapter;
    private List<String> merageName = new ArrayList<>();

    /**
     * 播放
     */
    private void audition() {
        // Opens the audition screen for the exported file with request code 669; onActivityResult
        // does not check that code.
        AuditionActivity.gotoPlay(this, mOutFilePath, 669);
    }

    private void initMergeAudio() {
        Intent intent = getIntent();
        mMergeMusic = new MergeMusic();
        //音频
        mVirtualAudio = new VirtualAudio(this);
        // This listener dereferences mMergeAudioAdapter, which initView assigns only after this
        // method returns, and it passes currentPosition, which stays -1 until a preview starts.
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float i) {
                mMergeAudioAdapter.setPlayTime(currentPosition, i, true);
            }

            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerCompletion() {

            }
        });
        // positions maps each row to an index in mergeAudio. Both extras must be present: a
        // missing one leaves its field null, and the loop below then throws.
        positions = intent.getIntegerArrayListExtra("MERGES");
        mergeAudio = intent.getParcelableArrayListExtra("MERGE");
        // Each row index of mMusicList, names and mMergeMusics is the same, and it also indexes
        // cropStartTimes, cropEndTimes and speedSounds. A track whose addMusic throws is skipped
        // in all three lists, and its index is dropped from positions so that row i still
        // corresponds to positions.get(i).
        for (int i = 0; i < positions.size(); i++) {
            Audio audio = mergeAudio.get(positions.get(i));
            try {
                mMusic = mVirtualAudio.addMusic(audio.getUrl());
                mMusicList.add(mMusic);
                mMusic.getDuration();
                mVirtualAudio.build();
                // The utility's value is divided by 1000 and rounded, so 12345 gives 12.345, which
                // is stored as 12.
                totalTime = Math.round(AudioUtils.getMusicItemDuration(audio.getUrl()) / 1000f);
                name = audio.getDisplay_name();
                names.add(name);
                MergeMusic mergeMusic = new MergeMusic(0, 0, totalTime, totalTime, 0, 0, name);
                mMergeMusics.add(mergeMusic);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                positions.remove(i);
                i--;
            }
        }
        // One default entry per surviving row (start 0, end 0, speed 1), so that transformation
        // and the preview can index any row.
        cropStartTimes = new ArrayList<>();
        cropEndTimes = new ArrayList<>();
        speedSounds = new ArrayList<>();
        for (int i = 0; i < mMergeMusics.size(); i++) {
            cropStartTimes.add(0);
            cropEndTimes.add(0);
            speedSounds.add(1f);
        }

    }

    private void initToolbar() {
        cropToolbar = findViewById(R.id.audioToolbar);
        cropToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        tvCropTitle = findViewById(R.id.tv_audio_title);
        tvCropTitle.setText(R.string.make);
        ivCropHelp = findViewById(R.id.ivAudioHelp);
        // Back navigation ends the screen with RESULT_CANCELED and no data.
        cropToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Shows the help overlay; initView installs the tap that hides it again.
        ivCropHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llHelp.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initView() {
        rvMergeAudio = findViewById(R.id.rvMergeAudio);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MergeActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvMergeAudio.setLayoutManager(layoutManager);
        mMergeAudioAdapter = new MergeAudioAdapter(MergeActivity.this, mMergeMusics);
        mMergeAudioAdapter.setOnItemClickListener(this, this);
        rvMergeAudio.setAdapter(mMergeAudioAdapter);
        cvMergeAudio = findViewById(R.id.cvMergeAudio);
        cvMerge = findViewById(R.id.cvMerge);
        // Only the merge card gets a click listener here; onClick routes that click to
        // transformation.
        cvMerge.setOnClickListener(this);
        flMergeAudio = findViewById(R.id.flMergeAudio);
        rvMergeName = findViewById(R.id.rvMergeName);
        LinearLayoutManager layoutManagers = new LinearLayoutManager(MergeActivity.this);
        layoutManagers.setOrientation(RecyclerView.VERTICAL);
        rvMergeName.setLayoutManager(layoutManagers);
        llHelp = findViewById(R.id.llHelp);
        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llHelp.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 音频合成
     */
    private void transformation() {
        // Playback stops first because the same engine is then reset and reused for the export.
        mVirtualAudio.stop();
        onPause();
        // Output goes to a temporary mp3 path, which onExportEnd deletes if the export fails.
        mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_merge", "mp3");
        AudioConfig config = new AudioConfig();
        config.setAudioEncodingParameters(
                2, // 声道
                44100,// 采样率,44100
                128000);
        titleName = getResources().getString(R.string.merge_dialog_title);
        messgeName = getResources().getString(R.string.merge_dialog_msg);
        // The title view is built before the export starts, because onExportStart sets it as the
        // dialog's custom title.
        title = ProgressDialogTitle(titleName);
        // Empties the engine so that only the selected rows are added below, in selection order.
        mVirtualAudio.reset();
        try {
            for (int i = 0; i < cuurentSelectionPosition.size(); i++) {
                // Crop bounds are multiplied by the row's speed before setTimeRange: start 10, end
                // 40 at speed 2 gives a range of 20 to 80. With the defaults (end 0, speed 1), the
                // range passed is 0 to 0.
                Music music = mMusicList.get(cuurentSelectionPosition.get(i));
                music.setSpeed(speedSounds.get(cuurentSelectionPosition.get(i)));
                music.setTimeRange(cropStartTimes.get(cuurentSelectionPosition.get(i)) * speedSounds.get(cuurentSelectionPosition.get(i)), cropEndTimes.get(cuurentSelectionPosition.get(i)) * speedSounds.get(cuurentSelectionPosition.get(i)));
                mVirtualAudio.addMusic(music);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mVirtualAudio.export(this, mOutFilePath, config, new ExportListener() {
            @Override
            public boolean onExporting(int position, int duration) {
                // Keeps the latest position so that onExportEnd can tell a failure before any
                // progress from one that happened during the export.
                exportProgress = position;
                horizontalProgressDialog.setMax(duration);
                horizontalProgressDialog.setProgress(position);
                // The dialog closes itself once position reaches duration; on a failure result
                // onExportEnd also dismisses it.
                if (position == duration) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

            @Override
            public void onExportStart() {
                // The screen stays on until onExportEnd clears the flag, which it does for success
                // and failure alike.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                exportProgress = 0;
                horizontalProgressDialog = new ProgressDialog(MergeActivity.this);
                horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                horizontalProgressDialog.setCustomTitle(title);
                horizontalProgressDialog.setTitle("");
                horizontalProgressDialog.setMessage(messgeName);
                // Back presses and outside taps cannot close the dialog; its cancel button asks
                // the engine to cancel the export.
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);
                horizontalProgressDialog.setMax(100);
                horizontalProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mVirtualAudio.cancelExport();
                    }
                });
                horizontalProgressDialog.show();
            }

            @Override
            public void onExportEnd(int resultCode, int errorcode, String msg) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Results at or above BaseVirtual.RESULT_SUCCESS count as success. The output path
                // is set as this screen's result, the screen finishes, and the audition screen is
                // then started from it.
                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                    gotoNext(mOutFilePath);
                    audition();
                } else {
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.dismiss();
                        // The toast appears only when no progress was ever reported; a failure
                        // after some progress just closes the dialog.
                        if (exportProgress == 0) {
                            onToast(titleName + getString(R.string.failed));
                        }
                    }
                    // Removes the output path on any failure result.
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }
        });
    }

    /**
     * Builds the centred, black, 18sp title view that serves as the progress dialog's custom
     * title.
     */
    private TextView ProgressDialogTitle(String title) {
        TextView titles = new TextView(this);
        titles.setText(title);
        titles.setPadding(10, 10, 10, 10);
        titles.setGravity(Gravity.CENTER);
        titles.setTextColor(getResources().getColor(R.color.md_black_color_code));
        titles.setTextSize(18);
        return titles;
    }

    /**
     * Stores both fade values and applies them to the row's engine track. The set call puts the
     * same object back, so the change lives on the Music itself and reaches the export.
     */
    @Override
    public void onFadeInListener(int postion, int fadein, int fadeOut) {
        this.fadein = fadein;
        this.fadeOut = fadeOut;
        Music music = mMusicList.get(postion);
        music.setFadeInOut(this.fadein, this.fadeOut);
        mMusicList.set(postion, music);
        // The value also goes to mMusic, the preview track, when it is not an entry of mMusicList.
        if (!mMusicList.contains(mMusic)) {
            mMusic.setFadeInOut(this.fadein, this.fadeOut);
        }

    }

    /**
     * Same handling as onFadeInListener: both values go to the fields and to the row's track.
     */
    @Override
    public void onFadeOutListener(int postion, int fadein, int fadeOut) {
        this.fadein = fadein;
        this.fadeOut = fadeOut;
        Music music = mMusicList.get(postion);
        music.setFadeInOut(this.fadein, this.fadeOut);
        mMusicList.set(postion, music);
        // The value also goes to mMusic, the preview track, when it is not an entry of mMusicList.
        if (!mMusicList.contains(mMusic)) {
            mMusic.setFadeInOut(this.fadein, this.fadeOut);
        }

    }

    /**
     * Keeps the adapter's list object itself, not a copy, so transformation reads whatever it
     * holds at merge time. A non-empty selection shows the chosen names in order through a freshly
     * built adapter; for example, rows [2, 0] list name 2 and then name 0. An empty selection
     * brings back the placeholder frame.
     */
    @Override
    public void addMusition(List<Integer> integers, int position) {
        cuurentSelectionPosition = integers;
        if (!integers.isEmpty()) {
            rvMergeName.setVisibility(View.VISIBLE);
            flMergeAudio.setVisibility(View.GONE);
            merageName.clear();
            for (int i = 0; i < integers.size(); i++) {
                String name = names.get(integers.get(i));
                merageName.add(name);
            }
            mMerageNameAdapter = new MerageNameAdapter(MergeActivity.this, merageName);
            rvMergeName.setAdapter(mMerageNameAdapter);
        } else {
            merageName.clear();
            flMergeAudio.setVisibility(View.VISIBLE);
            rvMergeName.setVisibility(View.GONE);
        }
    }

    /**
     * Crop bounds are stored per row. onItemClick seeks to the start unscaled, while
     * transformation multiplies both bounds by the row's speed.
     */
    @Override
    public void cropTime(int position, int start, int end) {
        cropStartTimes.set(position, start);
        cropEndTimes.set(position, end);
    }

    /**
     * Volume goes to the row's engine track as its mix factor, which transformation exports with
     * the track.
     */
    @Override
    public void onSeebarVolume(int position, int max) {
        Music music = mMusicList.get(position);
        music.setMixFactor(max);
        mMusicList.set(position, music);
        // The value also goes to mMusic, the preview track, when it is not an entry of mMusicList.
        if (!mMusicList.contains(mMusic)) {
            mMusic.setMixFactor(max);
        }
    }

    /**
     * When the engine is idle, it is replaced by a new one that holds only this row's file, mapped
     * through positions to mergeAudio. The speed is then recorded, the engine is reset and rebuilt
     * around mMusic with range 0 to 0, and playback restarts from 0.
     */
    @Override
    public void onSeekbarSpeed(int position, float speed) {
        if (!mVirtualAudio.isPlaying()) {
            try {
                mVirtualAudio.cleanUp();
                mVirtualAudio = null;
                //音频
                mVirtualAudio = new VirtualAudio(this);
                mMusic = mVirtualAudio.addMusic(mergeAudio.get(positions.get(position)).getUrl());
                mVirtualAudio.build();
                mVirtualAudio.start();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        speedSounds.set(position, speed);
        mMusic.setSpeed(speed);
        mVirtualAudio.reset();
        try {
            mMusic.setTimeRange(0, 0);
            mVirtualAudio.addMusic(mMusic);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mVirtualAudio.build();
        mVirtualAudio.seekTo(0);
        mVirtualAudio.start();
        // The row's engine track also gets the speed; transformation sets it again from
        // speedSounds before exporting.
        Music music = mMusicList.get(position);
        music.setSpeed(speed);
        mMusicList.set(position, music);
        // Replaces the listener on the engine now in use, which may be a new instance. The
        // listener reads currentPosition at each callback, so the assignment after it still takes
        // effect.
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float i) {
                playTime = (int) i;
                boolean isPlaying = mVirtualAudio.isPlaying();
                mMergeAudioAdapter.setPlayTime(currentPosition, i, isPlaying);
                mMergeMusic.setPlaytime(playTime);
            }

            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerCompletion() {

            }
        });
        currentPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        // Order matters here: initMergeAudio fills the row lists that initView hands to the
        // adapter, and initView finds llHelp, which the help button set up in initToolbar shows.
        initMergeAudio();
        initView();
        initToolbar();
    }

    /**
     * Returns the exported file path under the extra key edit_result with RESULT_OK, then closes
     * this screen.
     */
    private void gotoNext(String path) {
        Intent intent = new Intent();
        intent.putExtra("edit_result", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The first argument picks the action: 1 plays, pauses or switches the previewed row; 2 plays
     * from the row's crop start; 3 plays from playtime. currentPosition is updated only at the
     * end, because action 1 compares the tapped row with the row loaded before.
     */
    @Override
    public void onItemClick(int position, int currentposition, int playtime) {
        if (position == 1) {
            if (mVirtualAudio.isPlaying()) {
                // If the same row is playing, this pauses it. If another row is playing, the
                // current engine is cleaned up and reloaded with the tapped row's file, starting
                // at 0.
                if (currentPosition == currentposition) {
                    mVirtualAudio.pause();
                } else {
                    try {
                        mVirtualAudio.cleanUp();
                        mMusic = mVirtualAudio.addMusic(mergeAudio.get(positions.get(currentposition)).getUrl());
                        mVirtualAudio.build();
                        mVirtualAudio.seekTo(0.0f);
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // When idle on the same row, playback resumes; when idle on another row, the
                // engine is discarded and a new one is built with the tapped row.
                if (currentPosition == currentposition) {
                    mVirtualAudio.start();
                } else {
                    try {
                        mVirtualAudio.cleanUp();
                        mVirtualAudio = null;
                        //音频
                        mVirtualAudio = new VirtualAudio(this);
                        mMusic = mVirtualAudio.addMusic(mergeAudio.get(positions.get(currentposition)).getUrl());
                        mVirtualAudio.build();
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Installed after either branch so that whichever engine instance is now in use
            // reports positions to the adapter.
            mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onGetCurrentPosition(float i) {
                    playTime = (int) i;
                    boolean isPlaying = mVirtualAudio.isPlaying();
                    mMergeAudioAdapter.setPlayTime(currentPosition, i, isPlaying);
                    mMergeMusic.setPlaytime(playTime);
                }

                @Override
                public void onPlayerPrepared() {

                }

                @Override
                public void onPlayerCompletion() {

                }
            });
        }
        if (position == 2) {
            // Seeks to the row's stored crop start, without scaling it by speed.
            mVirtualAudio.seekTo(cropStartTimes.get(currentposition));
            mVirtualAudio.start();
        }
        if (position == 3) {
            mVirtualAudio.seekTo(playtime);
            mVirtualAudio.start();
        }
        currentPosition = currentposition;
    }

    @Override
    public void onSeekBerPlayTime(int currentposition, int playtime, boolean position) {
        this.playTime = playtime;
        mVirtualAudio.seekTo(playtime);
        mVirtualAudio.start();
        currentPosition = currentposition;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cvMergeAudio) {
            return;
        }
        if (id == R.id.cvMerge) {
            // Merging needs at least one selected row; otherwise a toast asks the user to select
            // one.
            if (cuurentSelectionPosition.size() > 0) {
                transformation();
            } else {
                Toast.makeText(MergeActivity.this, getString(R.string.select_merge_music), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the engine if one exists, and clears the field so the released
        // instance is not used again.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.cleanUp();
            mVirtualAudio = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result, whatever its request code, is passed on as this screen's result,
        // and the screen closes.
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
