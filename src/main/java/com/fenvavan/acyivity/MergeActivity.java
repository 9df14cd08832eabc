/*
 * Lets the user preview several audio tracks picked by the launching Intent, adjust each track's
 * fade, volume, speed and crop range, and merge the selected ones into one MP3. initMergeAudio
 * builds one Music per track in mMusicList and a matching MergeMusic row for the adapter, and
 * cropStartTimes, cropEndTimes and speedSounds are kept index-aligned with those rows. Adapter
 * callbacks update these lists and drive the shared mVirtualAudio player used for preview. Tapping
 * the merge card runs transformation, which reuses that player to export, then opens
 * AuditionActivity with the output path; an OK result from a started activity is passed back to
 * this activity's caller.
 */
package com.fenvavan.acyivity;

import android.app.Activity;
import android.app.AlertDialog;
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
 * @Introduce 合成
 */
public class MergeActivity extends BaseActivity implements View.OnClickListener, MergeAudioAdapter.OnItemClickListener, MergeAudioAdapter.OnSeekBerClickListener {
    private String TAG = "MergeActivity";
    /**
     * Indices into mergeAudio of the tracks to show, read from the "MERGES" extra; adapter row i
     * plays mergeAudio.get(positions.get(i)).
     */
    private ArrayList<Integer> positions = new ArrayList<>();
    /**
     * The full audio list from the "MERGE" extra, indexed through positions.
     */
    private ArrayList<Audio> mergeAudio = new ArrayList<>();
    private RecyclerView rvMergeAudio, rvMergeName;
    private MergeAudioAdapter mMergeAudioAdapter;
    private MerageNameAdapter mMerageNameAdapter;
    /**
     * Shared player for preview and export; onItemClick and onSeekbarSpeed may replace it with a
     * new instance, so listeners must be re-attached afterwards.
     */
    private VirtualAudio mVirtualAudio;
    /**
     * The track most recently added to the preview player, which speed changes are applied to.
     */
    private Music mMusic;
    /**
     * Rows shown by MergeAudioAdapter, one per track that loaded without an
     * InvalidArgumentException.
     */
    private List<MergeMusic> mMergeMusics = new ArrayList<>();
    /**
     * Per-row Music that receives fade, volume and speed settings; these are the objects added to
     * the player at export.
     */
    private List<Music> mMusicList = new ArrayList<>();
    private List<Integer> cuurentSelectionPosition = new ArrayList<>();
    private String mOutFilePath;//合成后的文件路径
    private int fadein, fadeOut;
    private MergeMusic mMergeMusic;
    /**
     * Last progress reported by the exporter; it stays 0 when export fails before any progress,
     * which decides whether a failure toast appears.
     */
    private int exportProgress = 0;//合成进度初始值
    private Toolbar cropToolbar;
    private TextView tvCropTitle;
    private ImageView ivCropHelp;
    private LinearLayout llHelp;
    private float totalTime;
    private String name;
    private List<String> names = new ArrayList<>();
    /**
     * Row currently previewed, -1 until the first one; onItemClick compares against it to choose
     * between resume or pause and loading a different track.
     */
    private int currentPosition = -1;
    private List<String> merageName = new ArrayList<>();
    private List<Integer> mergePosition = new ArrayList<>();
    private int playTime;
    /**
     * Per-row crop bounds, 0 until cropTime sets them, applied only when exporting.
     */
    private List<Integer> cropStartTimes, cropEndTimes;
    /**
     * Per-row speed, 1.0 until onSeekbarSpeed sets it; export scales the crop bounds by it.
     */
    private List<Float> speedSounds;
    private CardView cvMergeAudio, cvMerge;
    private FrameLayout flMergeAudio;
    private String titleName;
    private String messgeName;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        // initMergeAudio must come first so mMergeMusics is filled before initView hands it to the
        // adapter; the playback listener set there calls mMergeAudioAdapter, which initView
        // creates.
        initMergeAudio();
        initView();
        initToolbar();
    }

    private void initMergeAudio() {

        Intent intent = getIntent();
        mMergeMusic = new MergeMusic();
        mVirtualAudio = new VirtualAudio(this);
        // Sends each playback position to the adapter row in currentPosition.
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float currentPosition) {
                mMergeAudioAdapter.setPlayTime(MergeActivity.this.currentPosition, currentPosition, true);
            }

            @Override
            public void onPlayerCompletion() {

            }

            @Override
            public void onPlayerPrepared() {

            }
        });

        // Both extras must be present; each entry of positions must be a valid index into
        // mergeAudio.
        positions = intent.getIntegerArrayListExtra("MERGES");
        mergeAudio = intent.getParcelableArrayListExtra("MERGE");
        for (int i = 0; i < positions.size(); i++) {
            Audio audio = mergeAudio.get(positions.get(i));
            try {
                // Every track is added to the same player, which is rebuilt after each addition.
                mMusic = mVirtualAudio.addMusic(audio.getUrl());
                mMusicList.add(mMusic);
                mMusic.getDuration();
                mVirtualAudio.build();
                // The duration is divided by 1000 and rounded, e.g. 61499 gives 61.499 and then
                // 61.
                totalTime = Math.round(AudioUtils.getMusicItemDuration(mergeAudio.get(positions.get(i)).getUrl()) / 1000.0f);
                name = audio.getDisplay_name();
                names.add(name);
                MergeMusic merge = new MergeMusic(0, 0, totalTime, totalTime, 0, 0, name);
                mMergeMusics.add(merge);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                // A failure skips just that item, and its index is dropped from positions so
                // that row i still corresponds to positions.get(i).
                positions.remove(i);
                i--;
            }
        }

        // Filled after the loop so there is exactly one crop start, crop end and speed per loaded
        // row, with speed defaulting to 1.0.
        cropStartTimes = new ArrayList<>();
        cropEndTimes = new ArrayList<>();
        speedSounds = new ArrayList<>();
        for (int i = 0; i < mMergeMusics.size(); i++) {
            cropStartTimes.add(0);
            cropEndTimes.add(0);
            speedSounds.add(1.0f);
        }

    }

    /**
     * 初始化ToolBar
     */

    private void initToolbar() {
        cropToolbar = findViewById(R.id.audioToolbar);
        cropToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        tvCropTitle = (TextView) findViewById(R.id.tv_audio_title);
        tvCropTitle.setText(R.string.make);
        ivCropHelp = (ImageView) findViewById(R.id.ivAudioHelp);
        cropToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back arrow reports RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        ivCropHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the help overlay; the click listener set in initView hides it again.
                llHelp.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化UI
     */

    private void initView() {

        rvMergeAudio = findViewById(R.id.rvMergeAudio);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMergeAudio.setLayoutManager(mLinearLayoutManager);
        mMergeAudioAdapter = new MergeAudioAdapter(this, mMergeMusics);
        // This activity receives both row clicks and seekbar changes from the adapter.
        mMergeAudioAdapter.setOnItemClickListener(this, this);
        rvMergeAudio.setAdapter(mMergeAudioAdapter);
        cvMergeAudio = (CardView) findViewById(R.id.cvMergeAudio);
        cvMerge = (CardView) findViewById(R.id.cvMerge);
        // Only the merge card gets a click listener, so onClick sees only cvMerge.
        cvMerge.setOnClickListener(this);
        flMergeAudio = (FrameLayout) findViewById(R.id.flMergeAudio);

        // Its adapter is created in addMusition once the user has selected tracks.
        rvMergeName = findViewById(R.id.rvMergeName);
        LinearLayoutManager mLinearLayout = new LinearLayoutManager(this);
        mLinearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        rvMergeName.setLayoutManager(mLinearLayout);
        llHelp = findViewById(R.id.llHelp);
        llHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHelp.setVisibility(View.GONE);
            }
        });

    }

    /**
     * musicState 1 toggles preview of a row, 2 plays the row from its crop start and 3 seeks to
     * brogress; every state ends by recording position as the current row.
     */
    @Override
    public void onItemClick(int musicState, int position, int brogress) {

        if (musicState == 1) {

            // While playing, tapping the same row pauses; tapping another row clears the player
            // and loads that row's file, starting from 0.
            if (mVirtualAudio.isPlaying()) {
                if (currentPosition == position) {
                    mVirtualAudio.pause();
                } else {
                    try {

                        mVirtualAudio.cleanUp();
                        // positions.get(position) maps the adapter row to its entry in mergeAudio.
                        mMusic = mVirtualAudio.addMusic(mergeAudio.get(positions.get(position)).getUrl());
                        mVirtualAudio.build();
                        mVirtualAudio.seekTo(0);
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }

                }

            } else {
                // While paused, the same row resumes; another row gets a fresh VirtualAudio loaded
                // with its file.
                if (currentPosition == position) {
                    mVirtualAudio.start();
                } else {
                    try {
                        mVirtualAudio.cleanUp();
                        mVirtualAudio = null;
                        mVirtualAudio = new VirtualAudio(this);
                        mMusic = mVirtualAudio.addMusic(mergeAudio.get(positions.get(position)).getUrl());
                        mVirtualAudio.build();
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Re-attached after every state-1 branch because the player may be a new instance; it
            // also stores the position in playTime and mMergeMusic.
            mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onGetCurrentPosition(float currentPosition) {
                    playTime = (int) currentPosition;
                    boolean isPlaying = mVirtualAudio.isPlaying();
                    mMergeAudioAdapter.setPlayTime(MergeActivity.this.currentPosition, currentPosition, isPlaying);
                    mMergeMusic.setPlaytime(playTime);
                }

                @Override
                public void onPlayerCompletion() {

                }

                @Override
                public void onPlayerPrepared() {

                }
            });
        }

        if (musicState == 2) {
            // Playback starts at the crop start recorded by cropTime for this row, which is 0 if
            // never cropped.
            mVirtualAudio.seekTo(cropStartTimes.get(position));

            mVirtualAudio.start();
        }

        if (musicState == 3) {
            mVirtualAudio.seekTo(brogress);
            mVirtualAudio.start();
        }

        // Recorded after the branches so the comparisons above still see the previously played
        // row.
        currentPosition = position;

    }

    @Override
    public void onFadeInListener(int position, int in, int out) {
        // Both fade values are stored on the row's Music, which export uses.
        fadein = in;
        fadeOut = out;
        Music music = mMusicList.get(position);
        music.setFadeInOut(fadein, fadeOut);
        mMusicList.set(position, music);
        // The mMusicList entry is what transformation exports; mMusic, the preview track, is
        // updated too when it is not an entry of mMusicList.
        if (!mMusicList.contains(mMusic)) {
            mMusic.setFadeInOut(fadein, fadeOut);
        }
    }

    /**
     * Same handling as onFadeInListener: both values are applied together to the row's Music.
     */
    @Override
    public void onFadeOutListener(int position, int in, int out) {
        fadein = in;
        fadeOut = out;
        Music music = mMusicList.get(position);
        music.setFadeInOut(fadein, fadeOut);
        mMusicList.set(position, music);
        if (!mMusicList.contains(mMusic)) {
            mMusic.setFadeInOut(fadein, fadeOut);
        }
    }

    @Override
    public void cropTime(int position, int start, int end) {
        // Stores the bounds only; transformation applies them, scaled by the row's speed.
        cropStartTimes.set(position, start);
        cropEndTimes.set(position, end);
    }

    @Override
    public void onSeebarVolume(int position, int soundEffect) {

        Music music = mMusicList.get(position);
        // The volume value becomes the row's mix factor for export.
        music.setMixFactor(soundEffect);
        mMusicList.set(position, music);
        if (!mMusicList.contains(mMusic)) {
            mMusic.setMixFactor(soundEffect);
        }
    }

    @Override
    public void onSeekBerPlayTime(int position, int playTime, boolean isPlaying) {
        // Seeks whatever track the player holds to the new time, starts it and marks position as
        // current.
        this.playTime = playTime;
        mVirtualAudio.seekTo(this.playTime);
        mVirtualAudio.start();
        currentPosition = position;
    }

    @Override
    public void onSeekbarSpeed(int position, float speed) {
        // When nothing is playing, the row's file is loaded into a fresh player first, so mMusic
        // holds this row.
        if (!mVirtualAudio.isPlaying()) {
            try {
                mVirtualAudio.cleanUp();
                mVirtualAudio = null;
                mVirtualAudio = new VirtualAudio(this);
                mMusic = mVirtualAudio.addMusic(mergeAudio.get(positions.get(position)).getUrl());
                mVirtualAudio.build();
                mVirtualAudio.start();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // Speed is recorded for export and also applied to mMusic for an immediate preview from 0
        // after rebuilding the player with just that track.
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
        mVirtualAudio.seekTo(0f);
        mVirtualAudio.start();
        // The row's Music in mMusicList also gets the speed, since that object is what export
        // adds.
        Music music = mMusicList.get(position);
        music.setSpeed(speed);
        mMusicList.set(position, music);

        // The listener is attached again because the player may be a new instance.
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float currentPosition) {
                playTime = (int) currentPosition;
                boolean isPlaying = mVirtualAudio.isPlaying();
                mMergeAudioAdapter.setPlayTime(MergeActivity.this.currentPosition, currentPosition, isPlaying);
                mMergeMusic.setPlaytime(playTime);
            }

            @Override
            public void onPlayerCompletion() {

            }

            @Override
            public void onPlayerPrepared() {

            }
        });

        currentPosition = position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, such as from AuditionActivity opened in audition, is forwarded to the
        // caller and this screen closes.
        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player if one exists when the activity is destroyed.
        if (null != mVirtualAudio) {
            mVirtualAudio.stop();
            mVirtualAudio.reset();
            mVirtualAudio = null;
        }
    }

    @Override
    public void addMusition(List<Integer> cuurentSelection, int displayCount) {
        // Keeps the adapter's selection list as given; its order is the order tracks are merged
        // in.
        cuurentSelectionPosition = cuurentSelection;

        // A non-empty selection shows the selected names in selection order in place of the
        // placeholder, e.g. selection [2, 0] lists names.get(2) then names.get(0).
        if (cuurentSelection.size() != 0) {
            rvMergeName.setVisibility(View.VISIBLE);
            flMergeAudio.setVisibility(View.GONE);
            merageName.clear();
            for (int i = 0; i < cuurentSelection.size(); i++) {
                mergePosition = cuurentSelection;
                String selectedName = names.get(cuurentSelection.get(i));
                merageName.add(selectedName);
            }

            // A new name adapter is built for each change of selection.
            mMerageNameAdapter = new MerageNameAdapter(this, merageName);
            rvMergeName.setAdapter(mMerageNameAdapter);
        } else {
            // An empty selection hides the name list and shows the placeholder again.
            merageName.clear();
            flMergeAudio.setVisibility(View.VISIBLE);
            rvMergeName.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Merging requires at least one selected row; otherwise only a toast is shown.
        if (id != R.id.cvMergeAudio && id == R.id.cvMerge) {
            if (cuurentSelectionPosition.size() > 0) {
                transformation();
            } else {
                Toast.makeText(MergeActivity.this, getString(R.string.select_merge_music), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void audition() {
        // Opens the preview screen for the merged file with request code 669; an OK result comes
        // back through onActivityResult.
        AuditionActivity.gotoPlay(MergeActivity.this, mOutFilePath, 669);
    }

    private void transformation() {
        // Preview playback is stopped before the player is reused for export.
        mVirtualAudio.stop();
        onPause();

        // Output goes to a temporary MP3 path that is deleted if export fails.
        mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_merge", "mp3");
        AudioConfig audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(2, 44100, 128000);

        titleName = getString(R.string.merge_dialog_title);
        messgeName = getString(R.string.merge_dialog_msg);
        title = ProgressDialogTitle(titleName);

        // Reset removes the preview tracks so only the selected rows are added for export.
        mVirtualAudio.reset();

        try {

            // Tracks are added in selection order, which is the order they appear in the output.
            for (int j = 0; j < cuurentSelectionPosition.size(); j++) {
                Music music = mMusicList.get(cuurentSelectionPosition.get(j));

                music.setSpeed(speedSounds.get(cuurentSelectionPosition.get(j)));
                // Crop bounds are multiplied by the row's speed, e.g. start 10 and end 40 at speed
                // 1.5 become 15 and 60; an uncropped row keeps 0 and 0.
                music.setTimeRange(cropStartTimes.get(cuurentSelectionPosition.get(j)) * speedSounds.get(cuurentSelectionPosition.get(j)), cropEndTimes.get(cuurentSelectionPosition.get(j)) * speedSounds.get(cuurentSelectionPosition.get(j)));
                mVirtualAudio.addMusic(music);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        mVirtualAudio.export(this, mOutFilePath, audioConfig, new ExportListener() {
            @Override
            public void onExportEnd(int result) {
                // The keep-screen-on flag set at export start is cleared on both success and
                // failure.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Any result at or above RESULT_SUCCESS opens the preview screen.
                if (result >= VirtualVideo.RESULT_SUCCESS) {//合成成功
                    audition();
                } else {
                    if (null != horizontalProgressDialog)
                        horizontalProgressDialog.dismiss();
                    // The failure toast appears only if no progress was ever reported; the partial
                    // output file is deleted either way.
                    if (exportProgress == 0)
                        onToast(titleName + getString(R.string.failed));
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }

            @Override
            public void onExportStart() {
                //开始导出
                exportProgress = 0;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                horizontalProgressDialog = new ProgressDialog(MergeActivity.this);
                horizontalProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
                horizontalProgressDialog.setCustomTitle(title);
                horizontalProgressDialog.setTitle("");
                horizontalProgressDialog.setMessage(messgeName);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);
                horizontalProgressDialog.setMax(100);
                horizontalProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVirtualAudio.cancelExport();
                    }
                });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // The maximum is taken from the exporter on every call, and the dialog closes once
                // progress reaches it.
                exportProgress = progress;
                horizontalProgressDialog.setMax(max);
                horizontalProgressDialog.setProgress(progress);
                if (progress == max) {
                    horizontalProgressDialog.dismiss();
                }

                return true;
            }
        });
    }

    /**
     * Created in onExportStart and dismissed in onExporting at full progress or in onExportEnd on
     * failure.
     */
    private ProgressDialog horizontalProgressDialog;

    /**
     * Builds the centered title view used as the progress dialog's custom title.
     */
    private TextView ProgressDialogTitle(String title) {
        TextView customTitle = new TextView(this);
        customTitle.setText(title);
        customTitle.setPadding(10, 10, 10, 10);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setTextColor(getResources().getColor(R.color.md_black_color_code));
        customTitle.setTextSize(18);
        return customTitle;
    }
}
