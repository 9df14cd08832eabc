/*
 * Shows a four-tab audio picker (library, recordings, clips, file browser) and, according to the
 * integer "AUDIO" intent extra, either opens a follow-up editing screen for the chosen audio or
 * exports a new file itself through VirtualAudio. onCreate loads the library sorted by date,
 * modifyTitle turns the mode into selection flags and shows the library fragment, and a posted
 * SCREEN message builds the recording and clip fragments afterwards. Tapping the next button reads
 * the current tab's selection through getPositio and then dispatches on the mode. Stereo
 * separation chains a right pass, a left pass and optionally mergeLR; these share mOutFilePath,
 * lrPath and one progress dialog, and finished exports open AuditionActivity. RESULT_OK results
 * from the screens it starts are passed back to its own caller.
 */
package com.fenvavan.acyivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;

import com.fenvavan.R;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.entity.Audio;
import com.fenvavan.fragment.ClipFragment;
import com.fenvavan.fragment.FileFragment;
import com.fenvavan.fragment.MediaLibraryFragment;
import com.fenvavan.fragment.SoundRecordingFragment;
import com.fenvavan.interfaces.SetNextVisibility;
import com.fenvavan.model.MusicItems;
import com.fenvavan.popupWindow.CirclePopupWindow;
import com.fenvavan.util.AnimationUtil;
import com.fenvavan.util.AudioUtils;
import com.fenvavan.util.ContextUtl;
import com.fenvavan.util.FileSortHelper;
import com.fenvavan.util.FileUtils;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SetNextVisibility so that each fragment it creates can hide or show the floating next
 * button while the user selects items.
 */
public class AudioPickerActivity extends BaseActivity implements View.OnClickListener, SetNextVisibility {

    private String TAG = "AudioPickerActivity";

    /**
     * These three mode flags are set by modifyTitle and handed to every fragment's setArguments,
     * so they must be final before any fragment is built.
     */
    private boolean isMultiSelect;
    private boolean isThree = false;
    private boolean isStereoMerge = false;

    private ArrayList<Audio> mAudioList = new ArrayList<>();
    private ArrayList<Audio> mSoundRecordingAudio = new ArrayList<>();
    private ArrayList<Audio> mClipAudio = new ArrayList<>();
    /**
     * Holds the current tab fragment's own selection list, since getPositio assigns the reference
     * rather than copying it; stays null until the next button is first tapped.
     */
    private ArrayList<Integer> positions;
    private SoundRecordingFragment mSoundRecordingFragment;
    private ClipFragment mClipFragment;
    private FileFragment mFileFragment;
    private MediaLibraryFragment mMediaLibraryFragment;
    /**
     * The single selected entry, updated on the next button only when position is not -1; the
     * format buttons and stereo separation read it afterwards.
     */
    private Audio audio;
    /**
     * Index of the single selection in the current tab's list, or -1 when none is selected.
     */
    private int position = -1;
    /**
     * Message code that makes the handler build the recording and clip tabs.
     */
    private final int SCREEN = 100;
    private CardView fabNext;
    private AnimationUtil mAnimationUtil;

    private TextView tvMediaLibrary;
    private TextView tvSoundRecording;
    private TextView tvClip;
    private TextView tvFile;

    private TextView tvMP3;
    private TextView tvAAC;
    private TextView tvM4A;
    private TextView tvFLAC;
    private TextView tvWMA;
    private TextView tvWAV;
    private TextView tvCancel;
    private TextView tvLeftChannel;
    private TextView tvRightChannel;

    private TextView tvNext;
    private TextView tvCancal;
    private ImageView ivNext;
    private LinearLayout llConversionFormat;
    private LinearLayout llVoiceMerger;
    private CardView cvVoiceMerger;
    private LinearLayout llSwitch;
    private LinearLayout llDetermine;

    private View vGongB;
    private View vGongA;

    /**
     * Natural height of the format panel, measured once on first layout; stays -1 until then and
     * is passed to AnimationUtil to show or hide the panel.
     */
    private int height = -1;
    private TextView tvTitle;
    /**
     * Last search query; while it is empty, the toolbar's back arrow finishes the activity.
     */
    private String searchText = "";
    private Music mMusic;
    private String name = "";
    private AudioConfig audioConfig;
    private Handler mHandler;
    private ProgressDialog horizontalProgressDialog;
    private String titleName;
    private int channel;
    private int channelPlacement;
    /**
     * Output path of the latest export, overwritten by each pass; preservation and the failure
     * branches read whatever the current pass stored here.
     */
    private String mOutFilePath;
    private String messgeName;
    private TextView title;
    private String lPath;
    private String rPath;
    /**
     * Extension and file-name prefix for the format conversion output, set together by the format
     * buttons just before onTransformation runs.
     */
    private String format;
    private String audioName;
    private String rOutPath;
    private String lOutPath;
    private SearchView mSearchView;
    /**
     * Sort chosen for the library tab; any value other than date makes getPositio reload the
     * library before reading the selection.
     */
    private FileSortHelper.SortMethod sort;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private Toolbar mToolbar;
    /**
     * Index in mAudioList of the entry whose display name matches the audio passed in by modes
     * 8002, 8004 and 8005; -1 when nothing matched.
     */
    private int editPosition = -1;
    /**
     * Directories scanned for recordings; filled in onCreate before the SCREEN message is handled.
     */
    private ArrayList<String> soundsPath = new ArrayList<>();
    private CirclePopupWindow popWindowAudio;
    private FileSortHelper fileSortHelper;
    private View view;

    /**
     * Handles the sort popup rows: it closes the popup first, re-sorts the current tab, then tells
     * the popup which row was chosen.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWindowAudio.dismiss();
            int id = v.getId();
            if (id == R.id.rl_date) {
                sortData();
                popWindowAudio.onClickDate();
            } else if (id == R.id.rl_name) {
                sortName();
                popWindowAudio.onClickName();
            } else if (id == R.id.rl_size) {
                sortSize();
                popWindowAudio.onClickSize();
            }
        }
    };
    private boolean isMyAudioZH = false;
    /**
     * Code of the visible tab: 1 library, 3 recordings, 4 clips, 5 files; no other value is
     * assigned.
     */
    private int positionId = -1;

    //初始化PopWindow个对象
    private void initPopWindowAudio() {
        // Creates the popup once, so repeated calls keep the same window and its selected-row
        // state.
        if (popWindowAudio == null) {
            popWindowAudio = new CirclePopupWindow(AudioPickerActivity.this, itemsOnClick);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "AudioPickerActivity";
        // Must run before setContentView for the no-title window feature to take effect.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_audio_picker);
        // Runs before modifyTitle, because the edit modes search mAudioList and the library
        // fragment is given that list, and before initHander, which captures it.
        initDate(FileSortHelper.SortMethod.date);
        mVirtualAudio = new VirtualAudio(this);
        // initView and initTv must run first: modifyTitle writes to tvTitle, tvNext and ivNext,
        // which are looked up here.
        initView();
        initTv();
        modifyTitle();
        initHander(mAudioList);
        // The message is handled on this thread's looper only after onCreate returns, so the
        // recording tab stays unbuilt until then, and the soundsPath entry added below is in place
        // when it loads.
        Message msg = Message.obtain();
        msg.what = SCREEN;
        mHandler.sendMessage(msg);
        if (FileUtils.getFilePath() != null) {
            soundsPath.add(FileUtils.getFilePath());
        }
        // Forces left-to-right layout on API 17 and above, regardless of the device language.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Reloads the library into a new mAudioList with the given sort, and records the sort so
     * getPositio compares against it; also recreates the shared MusicItems loader.
     */
    private void initDate(FileSortHelper.SortMethod sort) {
        m_alLocalMusicItems = new MusicItems(this);
        this.sort = sort;
        mAudioList = new ArrayList<>();
        fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(sort);
        mAudioList = AudioUtils.getAllSongs(this, fileSortHelper);
    }

    /**
     * Static, so it is shared by every instance of this activity; initDate replaces it with one
     * bound to the current instance.
     */
    private static MusicItems m_alLocalMusicItems = null;

    /**
     * The parameter shadows the field: the handler keeps the list passed here, so later
     * reassignments of mAudioList in getPositio or onActivityResult do not change what the clip
     * scan reads.
     */
    private void initHander(final ArrayList<Audio> mAudioList) {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SCREEN: {
                        // The recording and clip tabs are built once; later posts keep the shown
                        // lists and fragments.
                        if (mSoundRecordingFragment != null) {
                            break;
                        }
                        mSoundRecordingAudio.clear();
                        mClipAudio.clear();
                        // Recordings come from the directories collected in soundsPath rather than
                        // from the library list.
                        mSoundRecordingAudio = m_alLocalMusicItems.loadMusicItems(3,
                                soundsPath, "Sounds");
                        // A clip is any library entry whose parent directory is named exactly
                        // "audio"; for example "/sdcard/app/audio/a.mp3" splits into [...,
                        // "audio", "a.mp3"] and matches.
                        for (int i = 0; i < mAudioList.size(); i++) {
                            String[] split = mAudioList.get(i).getUrl().split("/");
                            if (split[split.length - 2].equals("audio")) {
                                mClipAudio.add(mAudioList.get(i));
                            }
                        }
                        // Both fragments are created only here, so tapping their tabs before this
                        // message is handled has nothing to show; the recording tab checks for
                        // null, the clip tab does not.
                        mSoundRecordingFragment = new SoundRecordingFragment();
                        mSoundRecordingFragment.setArguments(AudioPickerActivity.this, isMultiSelect, isThree, isStereoMerge);
                        mSoundRecordingFragment.setVisibility(AudioPickerActivity.this);
                        mSoundRecordingFragment.addListAudio(mSoundRecordingAudio);
                        mClipFragment = new ClipFragment();
                        mClipFragment.setArguments(isMultiSelect, isThree, isStereoMerge);
                        mClipFragment.setVisibility(AudioPickerActivity.this);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Wires every tab, panel and button to onClick and starts with the library tab highlighted,
     * matching positionId 1.
     */
    private void initTv() {
        initPopWindowAudio();
        tvMediaLibrary = (TextView) findViewById(R.id.tv_media_library);
        tvSoundRecording = (TextView) findViewById(R.id.tv_sound_recording);
        tvClip = (TextView) findViewById(R.id.tv_clip);
        tvFile = (TextView) findViewById(R.id.tv_file);

        fabNext = (CardView) findViewById(R.id.fab_next);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvMediaLibrary.setOnClickListener(this);
        tvMediaLibrary.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
        positionId = 1;
        tvSoundRecording.setOnClickListener(this);
        tvClip.setOnClickListener(this);
        tvFile.setOnClickListener(this);
        fabNext.setOnClickListener(this);
        llConversionFormat = (LinearLayout) findViewById(R.id.llConversionFormat);
        mAnimationUtil = new AnimationUtil();
        // Lets the format panel be laid out once to learn its height, then hides it; the listener
        // removes itself so this runs on the first layout only.
        llConversionFormat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llConversionFormat.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (height == -1) {
                    height = llConversionFormat.getMeasuredHeight();
                    llConversionFormat.setVisibility(View.GONE);
                }
            }
        });
        tvMP3 = (TextView) findViewById(R.id.tvMP3);
        tvAAC = (TextView) findViewById(R.id.tvAAC);
        tvM4A = (TextView) findViewById(R.id.tvM4A);
        tvFLAC = (TextView) findViewById(R.id.tvFLAC);
        tvWMA = (TextView) findViewById(R.id.tvWMA);
        tvWAV = (TextView) findViewById(R.id.tvWAV);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvMP3.setOnClickListener(this);
        tvAAC.setOnClickListener(this);
        tvM4A.setOnClickListener(this);
        tvFLAC.setOnClickListener(this);
        tvWMA.setOnClickListener(this);
        tvWAV.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        llVoiceMerger = (LinearLayout) findViewById(R.id.llVoiceMerger);
        cvVoiceMerger = (CardView) findViewById(R.id.cvVoiceMerger);
        llSwitch = (LinearLayout) findViewById(R.id.llSwitch);
        tvLeftChannel = (TextView) findViewById(R.id.tvLeftChannel);
        tvRightChannel = (TextView) findViewById(R.id.tvRightChannel);
        llDetermine = (LinearLayout) findViewById(R.id.llDetermine);
        vGongA = findViewById(R.id.vGongA);
        vGongB = findViewById(R.id.vGongB);
        tvCancal = (TextView) findViewById(R.id.tvCancal);
        tvCancal.setOnClickListener(this);
        vGongA.setOnClickListener(this);
        vGongB.setOnClickListener(this);
        llDetermine.setOnClickListener(this);
        llVoiceMerger.setOnClickListener(this);
        llSwitch.setOnClickListener(this);
    }

    /**
     * Sets up the toolbar as action bar with its own title text instead of the default title.
     */
    private void initView() {
        ContextUtl.init(this);
        view = findViewById(R.id.view_space_line);
        mToolbar = (Toolbar) findViewById(R.id.audioToolbar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setNavigationIcon(R.drawable.icon_back);
        // finish() does not return from this method, so with an empty query the search-closing
        // branch below can still run.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchText.equals("")) {
                    finish();
                }
                // Clears the query and calls SearchView's private onCloseClicked through
                // reflection to collapse the field, then shows the title again; any reflection
                // failure is only printed.
                if (mSearchAutoComplete.isShown()) {
                    try {
                        mSearchAutoComplete.setText("");
                        Method method = mSearchView.getClass().getDeclaredMethod("onCloseClicked");
                        method.setAccessible(true);
                        method.invoke(mSearchView);
                        tvTitle.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads the mode from the "AUDIO" extra (0 when absent) and sets flags and button text; modes
     * not listed keep the defaults, for example single selection.
     */
    private void modifyTitle() {
        Intent intent = getIntent();
        int AUDIO = intent.getIntExtra("AUDIO", 0);
        switch (AUDIO) {
            case 801://截取
                isMultiSelect = false;
                tvTitle.setText(R.string.crop);
                break;
            case 802://合并
                isMultiSelect = true;
                tvTitle.setText(R.string.merge);
                break;
            case 803://提取音乐
                tvNext.setText(R.string.extract_music);
                tvTitle.setText(R.string.audio_extraction);
                break;
            case 804://混音
                isThree = true;
                isMultiSelect = true;
                tvTitle.setText(R.string.mixing);
                break;
            case 805://格式转化
                isMultiSelect = false;
                ivNext.setBackgroundResource(R.drawable.btn_switch);
                tvNext.setText(R.string.transformation);
                tvTitle.setText(R.string.format_conversion);
                break;
            case 806: //编辑声音

                isMultiSelect = false;
                tvTitle.setText(R.string.stereo);
                break;
            case 807:
                tvTitle.setText(R.string.ringtones);
                break;
            case 808:
                isMultiSelect = false;
                tvTitle.setText(R.string.tone_sandhi);
                break;
            case 809: {
                tvTitle.setText(R.string.my_audio);
                break;
            }
            case 1001:
                tvNext.setText(R.string.stereo_separation);
                tvTitle.setText(R.string.stereo_separation);
                break;
            case 1002:
                isMultiSelect = true;
                isStereoMerge = true;
                tvNext.setText(R.string.stereo_synthesis);
                tvTitle.setText(R.string.stereo_synthesis);
                break;
            case 1003:
                tvNext.setText(R.string.stereo_surround);
                tvTitle.setText(R.string.stereo_surround);
                break;
            case 8002:
                isMultiSelect = true;
                tvTitle.setText(R.string.merge);
                // The loop keeps the last match, so with display names [a, b, a] and name a,
                // editPosition becomes 2; entries with empty names are skipped.
                name = ((Audio) getIntent().getParcelableExtra("MERGE")).getDisplay_name();
                for (int i = 0; i < mAudioList.size(); i++) {
                    if (!TextUtils.isEmpty(mAudioList.get(i).getDisplay_name())) {
                        if (mAudioList.get(i).getDisplay_name().equals(name)) {
                            editPosition = i;
                        }
                    }
                }
                break;
            case 8004://混音
                isThree = true;
                isMultiSelect = true;
                tvTitle.setText(R.string.mixing);
                name = ((Audio) getIntent().getParcelableExtra("MIXING")).getDisplay_name();
                for (int i = 0; i < mAudioList.size(); i++) {
                    if (!TextUtils.isEmpty(mAudioList.get(i).getDisplay_name())) {
                        if (mAudioList.get(i).getDisplay_name().equals(name)) {
                            editPosition = i;
                        }
                    }
                }
                break;
            case 8005://格式转化
                isMultiSelect = false;
                ivNext.setBackgroundResource(R.drawable.btn_switch);
                tvNext.setText(R.string.transformation);
                tvTitle.setText(R.string.format_conversion);
                name = ((Audio) getIntent().getParcelableExtra("ZHUANHUAN")).getDisplay_name();
                for (int i = 0; i < mAudioList.size(); i++) {
                    if (!TextUtils.isEmpty(mAudioList.get(i).getDisplay_name())) {
                        if (mAudioList.get(i).getDisplay_name().equals(name)) {
                            editPosition = i;
                        }
                    }
                }
                isMyAudioZH = true;
                break;
            default:
                break;
        }

        // The library fragment is built after the switch so it gets the final flags, and it
        // preselects editPosition when a match was found.
        mMediaLibraryFragment = new MediaLibraryFragment();
        mMediaLibraryFragment.setArguments(AudioPickerActivity.this, isMultiSelect, isThree, isStereoMerge);
        mMediaLibraryFragment.setVisibility(AudioPickerActivity.this);
        mMediaLibraryFragment.addListAudio(mAudioList);
        if (editPosition != -1) {
            mMediaLibraryFragment.setP(editPosition);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_audio, mMediaLibraryFragment).commitAllowingStateLoss();

        // The file fragment is created now but receives no list here and is shown only when its
        // tab is tapped.
        mFileFragment = new FileFragment();
        mFileFragment.setArguments(AudioPickerActivity.this, isMultiSelect, isThree, isStereoMerge);
    }

    /**
     * Called by fragments through SetNextVisibility to hide the next button.
     */
    @Override
    public void setNextGone() {
        fabNext.setVisibility(View.GONE);
    }

    @Override
    public void setNextSo() {
        fabNext.setVisibility(View.VISIBLE);
    }

    /**
     * Resets all four tab labels to grey so that exactly one can be highlighted after it.
     */
    private void onTextColor() {
        tvMediaLibrary.setTextColor(getResources().getColor(R.color.md_grey_900_color_code));
        tvSoundRecording.setTextColor(getResources().getColor(R.color.md_grey_900_color_code));
        tvClip.setTextColor(getResources().getColor(R.color.md_grey_900_color_code));
        tvFile.setTextColor(getResources().getColor(R.color.md_grey_900_color_code));
    }

    /**
     * Handles every click in the screen: tabs swap the fragment in fl_audio, the next button acts
     * on the mode, and the panel buttons drive conversion and channel merge.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_media_library) {
            onTextColor();
            positionId = 1;
            tvMediaLibrary.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_audio, mMediaLibraryFragment).commitAllowingStateLoss();
        } else if (id == R.id.tv_sound_recording) {
            onTextColor();
            positionId = 3;
            tvSoundRecording.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
            // The recording fragment exists only after the SCREEN message ran, so an early tap
            // only recolors the label.
            if (mSoundRecordingFragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_audio, mSoundRecordingFragment).commitAllowingStateLoss();
            }
        } else if (id == R.id.tv_clip) {
            onTextColor();
            positionId = 4;
            tvClip.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_audio, mClipFragment).commitAllowingStateLoss();
        } else if (id == R.id.tv_file) {
            onTextColor();
            positionId = 5;
            tvFile.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_audio, mFileFragment).commitAllowingStateLoss();
        } else if (id == R.id.fab_next) {
            // Must run first so position, positions and, for the file tab, mAudioList describe the
            // visible tab.
            getPositio();
            // The new list is replaced by the visible tab's list; the selection indices below
            // index into that list, so the two must come from the same tab.
            ArrayList<Audio> mA = new ArrayList<>();
            if (positionId == 1) {
                mA.clear();
                mA = mAudioList;
            }
            if (positionId == 3) {
                mA.clear();
                mA = mSoundRecordingAudio;
            }
            if (positionId == 4) {
                mA.clear();
                mA = mClipAudio;
            }
            if (positionId == 5) {
                mA.clear();
                mA = mAudioList;
            }
            // Stops playback before any follow-up screen or export starts.
            mVirtualAudio.stop();
            // With an empty list nothing happens and no toast is shown.
            if (mA.size() > 0) {
                if (position == -1 && positions.size() <= 0) {
                    onToast(R.string.choosemuisc);
                } else {
                    // In multi-select modes position stays -1, so audio keeps its earlier value.
                    if (position != -1) {
                        audio = mA.get(position);
                    }
                    // Dispatches on the same mode extra that modifyTitle used to configure the
                    // screen.
                    switch (getIntent().getIntExtra("AUDIO", 0)) {
                        case 804://混音
                            // Mixing needs at least two selected items; the whole list is sent
                            // together with the selected indices.
                            if (positions.size() > 1) {
                                Intent intent = new Intent(AudioPickerActivity.this, MixingActivity.class);
                                intent.putExtra("MIXING", mA);
                                intent.putIntegerArrayListExtra("MIXINGS", positions);
                                startActivityForResult(intent, 804);
                            } else {
                                onToast(R.string.limit_2_music);
                            }
                            break;
                        case 801://截取
                            Intent intent = new Intent(AudioPickerActivity.this, CropActivity.class);
                            intent.putExtra("CROP", audio);
                            startActivityForResult(intent, 801);
                            break;
                        case 802://合并
                            if (positions.size() > 1) {
                                intent = new Intent(AudioPickerActivity.this, MergeActivity.class);
                                intent.putExtra("MERGE", mA);
                                intent.putIntegerArrayListExtra("MERGES", positions);
                                startActivityForResult(intent, 802);
                            } else {
                                onToast(R.string.limit_2_music);
                            }
                            break;
                        case 805://格式转化
                            // Opening the panel hides the next button; this closing path only
                            // animates the panel away, while hiddenFormat also shows the button
                            // again.
                            if (llConversionFormat.getVisibility() == View.GONE) {
                                fabNext.setVisibility(View.GONE);
                                mAnimationUtil.show(llConversionFormat, height);
                            } else {
                                mAnimationUtil.dismiss(llConversionFormat, height);
                            }
                            break;
                        case 806: {//页面编辑声音

                            break;
                        }
                        case 807://铃声

                            break;
                        case 808://变音
                            intent = new Intent(AudioPickerActivity.this, ToneSandhiActivity.class);
                            intent.putExtra("TONESANDHI", audio);
                            startActivityForResult(intent, 808);
                            break;
                        case 8002://合并
                            if (positions.size() > 1) {
                                intent = new Intent(AudioPickerActivity.this, MergeActivity.class);
                                intent.putExtra("MERGE", mA);
                                intent.putIntegerArrayListExtra("MERGES", positions);
                                // Uses request code 802 like mode 802, so a successful merge
                                // result is forwarded and this screen closes.
                                startActivityForResult(intent, 802);
                            } else {
                                onToast(R.string.limit_2_music);
                            }
                            break;
                        case 809:
                            break;
                        case 8004://混音
                            if (positions.size() > 1) {
                                intent = new Intent(AudioPickerActivity.this, MixingActivity.class);
                                intent.putExtra("MIXING", mA);
                                intent.putIntegerArrayListExtra("MIXINGS", positions);
                                // Request code 669 makes onActivityResult reload the library and
                                // keep this screen open instead of finishing.
                                startActivityForResult(intent, 669);
                            } else {
                                onToast(R.string.limit_2_music);
                            }
                            break;
                        // Both passes read the same file. With isMerge true, the right pass is
                        // followed by the left pass, whose output opens in the audition screen.
                        case 1001: //页面声道分离
                            titleName = getString(R.string.stereo_separation);
                            messgeName = getString(R.string.stereo_split_lr);
                            rPath = audio.getUrl();
                            lPath = audio.getUrl();
                            stereoSeparationR();
                            break;
                        case 1002: //声道合成
                            // Opens the merge panel and copies the selected items in selection
                            // order; the first two become the left and right source files and
                            // their names are shown.
                            if (positions.size() > 1) {
                                llVoiceMerger.setVisibility(View.VISIBLE);
                                audioListTo.clear();
                                for (int i = 0; i < positions.size(); i++) {
                                    audioListTo.add(mA.get(positions.get(i)));
                                }
                                Lname = audioListTo.get(0).getDisplay_name();
                                Rname = audioListTo.get(1).getDisplay_name();
                                lPath = audioListTo.get(0).getUrl();
                                rPath = audioListTo.get(1).getUrl();
                                tvLeftChannel.setText(Lname);
                                tvRightChannel.setText(Rname);
                                titleName = getString(R.string.stereo_synthesis);
                                messgeName = getString(R.string.stereo_merge_lr);
                            } else {
                                onToast(R.string.limit_2_music);
                            }
                            break;
                        case 1003:
                            onToast(R.string.stereo_surround);
                            break;
                        case 8005:
                            if (llConversionFormat.getVisibility() == View.GONE) {
                                fabNext.setVisibility(View.GONE);
                                mAnimationUtil.show(llConversionFormat, height);
                            } else {
                                mAnimationUtil.dismiss(llConversionFormat, height);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (id == R.id.tvMP3) {
            // Each format button sets the dialog title, output extension, message and file prefix,
            // then converts the single selected audio.
            titleName = getString(R.string.type_mp3);
            format = "mp3";
            messgeName = audio.getTilte() + getString(R.string.change_mp3);
            audioName = "audio_mp3";
            onTransformation();
        } else if (id == R.id.tvAAC) {
            titleName = getString(R.string.type_aac);
            messgeName = audio.getTilte() + getString(R.string.change_aac);
            format = "aac";
            audioName = "audio_aac";
            onTransformation();
        } else if (id == R.id.tvM4A) {
            titleName = getString(R.string.type_m4a);
            messgeName = audio.getTilte() + getString(R.string.change_m4a);
            format = "m4a";
            audioName = "audio_m4a";
            onTransformation();
        } else if (id == R.id.tvFLAC) {
            titleName = getString(R.string.type_flac);
            messgeName = audio.getTilte() + getString(R.string.change_flac);
            format = "flac";
            audioName = "audio_flac";
            onTransformation();
        } else if (id == R.id.tvWMA) {
            titleName = getString(R.string.type_wma);
            messgeName = audio.getTilte() + getString(R.string.change_wma);
            format = "wma";
            audioName = "audio_wma";
            onTransformation();
        } else if (id == R.id.tvWAV) {
            titleName = getString(R.string.type_wav);
            messgeName = audio.getTilte() + getString(R.string.change_wav);
            format = "wav";
            audioName = "audio_wav";
            onTransformation();
        } else if (id == R.id.tvCancel) {
            hiddenFormat();
        } else if (id == R.id.vGongB) {
            llVoiceMerger.setVisibility(View.GONE);
        } else if (id == R.id.vGongA) {
            llVoiceMerger.setVisibility(View.GONE);
        } else if (id == R.id.tvCancal) {
            llVoiceMerger.setVisibility(View.GONE);
        } else if (id == R.id.llSwitch) {
            // switchs is true while the first selected file is on the left; for example the first
            // tap puts the second file's URL in lPath and swaps the two labels.
            if (switchs) {
                lPath = audioListTo.get(1).getUrl();
                rPath = audioListTo.get(0).getUrl();
                tvLeftChannel.setText(Rname);
                tvRightChannel.setText(Lname);
                switchs = false;
            } else {
                lPath = audioListTo.get(0).getUrl();
                rPath = audioListTo.get(1).getUrl();
                tvLeftChannel.setText(Lname);
                tvRightChannel.setText(Rname);
                switchs = true;
            }
        } else if (id == R.id.llDetermine) {
            // Confirms the merge: isMerge false sends the chain through mergeLR, and lrPath is
            // emptied so only the two new pass outputs get mixed.
            isMerge = false;
            lrPath.clear();
            stereoSeparationR();
        }
    }

    /**
     * Last progress amount reported by the running export; the failure toast is shown only when it
     * is still 0.
     */
    private int exportProgress = 0;

    //获取当前位置是第几个
    private void getPositio() {
        // After a library sort change, or after the file tab was used, the library is reloaded
        // with the library's sort so mAudioList follows its order. The reload also reposts SCREEN,
        // which leaves the recording and clip tabs as they were built.
        if (sort != FileSortHelper.SortMethod.date || isPositionID) {
            fileSortHelper.setSortMethog(sort);
            mAudioList = AudioUtils.getAllSongs(AudioPickerActivity.this, fileSortHelper);
            Message msg = Message.obtain();
            msg.what = SCREEN;
            mHandler.sendMessage(msg);
        }
        // Copies the visible tab fragment's public selection fields; positions becomes that
        // fragment's list object itself.
        if (positionId == 1) {
            position = mMediaLibraryFragment.currentSelectionPosition;
            positions = mMediaLibraryFragment.cuurentSelectionPositions;
        }
        if (positionId == 3) {
            position = mSoundRecordingFragment.currentSelectionPosition;
            positions = mSoundRecordingFragment.cuurentSelectionPositions;
        }
        if (positionId == 4) {
            position = mClipFragment.currentSelectionPosition;
            positions = mClipFragment.cuurentSelectionPositions;
        }
        // On the file tab mAudioList becomes the file fragment's list, and isPositionID forces a
        // library reload at the start of the next call.
        if (positionId == 5) {
            position = mFileFragment.currentSelectionPosition;
            positions = mFileFragment.cuurentSelectionPositions;
            mAudioList = mFileFragment.mAudioList;
            isPositionID = true;
        }
    }

    /**
     * Set once the file tab has been used, so the library list is reloaded on every later next
     * tap.
     */
    private boolean isPositionID = false;
    /**
     * Items chosen for channel merge, in selection order; index 0 and 1 feed the left and right
     * labels and paths.
     */
    private List<Audio> audioListTo = new ArrayList<>();
    private String Lname;
    private String Rname;

    /*********************************分离合并******************************/
    private List<String> lrPath = new ArrayList<>();
    /**
     * Chooses how the separation chain ends: true opens the audition screen after the left pass,
     * false runs mergeLR; it starts true and the merge confirm sets it false.
     */
    private boolean isMerge = true;

    /*******************************分离右声道*****************************/
    private void stereoSeparationR() {
        channel = 2;
        channelPlacement = 1;
        onPlayerPause();
        // Every export in this class uses the same encoding parameters and writes to a fresh temp
        // file.
        mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_L", "mp3");
        audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(2, 44100, 128000);
        title = ProgressDialogTitle(titleName);
        mVirtualAudio.reset(); // 重要的一步，原list也没有了
        try {
            // On InvalidArgumentException the trace is only printed and the export below still
            // runs with whatever was added.
            Music music = VirtualVideo.createMusic(rPath);
            music.selectChannel(channel);
            music.setChannelPlacement(channelPlacement);
            mVirtualAudio.addMusic(music);
            mVirtualAudio.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // This pass creates the progress dialog that the left pass keeps updating, so the left
        // pass relies on running after it.
        mVirtualAudio.export(this, mOutFilePath, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                exportProgress = 0;
                horizontalProgressDialog = new ProgressDialog(AudioPickerActivity.this);
                horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                horizontalProgressDialog.setCustomTitle(title);
                horizontalProgressDialog.setTitle("");
                horizontalProgressDialog.setMessage(messgeName);
                horizontalProgressDialog.setMax(100);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);
                horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVirtualAudio.cancelExport();
                    }
                });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int amount, int total) {
                exportProgress = amount;
                horizontalProgressDialog.setMax(total);
                // 右声道占前一半进度
                horizontalProgressDialog.setProgress(amount / 2);
                return true;
            }

            @Override
            public void onExportEnd(int result) {
                AudioPickerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // 低于此结果值为失败
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    // On success the output is kept and added to lrPath; preservation(false) does
                    // nothing, so both branches go on to the left pass.
                    rOutPath = mOutFilePath;
                    lrPath.add(mOutFilePath);
                    if (isMerge) {
                        preservation(false);
                        stereoSeparationL();
                    } else {
                        stereoSeparationL();
                    }
                } else {
                    // On failure the dialog is closed, a toast appears only if no progress was
                    // reported, and the partial output file is deleted.
                    if (horizontalProgressDialog != null)
                        horizontalProgressDialog.dismiss();
                    if (exportProgress == 0)
                        onToast(titleName + getString(R.string.failed));
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }
        });
    }
    /*******************************分离左声道*****************************/

    private void stereoSeparationL() {
        channel = 1;
        channelPlacement = 2;
        onPlayerPause();
        mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_R", "mp3");
        audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(2, 44100, 128000);
        mVirtualAudio.reset(); // 重要的一步，原list也没有了
        try {
            Music music = VirtualVideo.createMusic(lPath);
            music.selectChannel(channel);
            music.setChannelPlacement(channelPlacement);
            mVirtualAudio.addMusic(music);
            mVirtualAudio.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mVirtualAudio.export(this, mOutFilePath, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                exportProgress = 0;
            }

            @Override
            public boolean onExporting(int amount, int total) {
                exportProgress = amount;
                // Fills the second half: with total 100 and amount 40 the bar shows 50 + 20 = 70,
                // and the dialog closes when amount reaches total.
                horizontalProgressDialog.setProgress(total / 2 + amount / 2);
                if (total == amount) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

            @Override
            public void onExportEnd(int result) {
                AudioPickerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // 低于此结果值为失败
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    lOutPath = mOutFilePath;
                    lrPath.add(mOutFilePath);
                    // With isMerge true the left-pass output opens in the audition screen;
                    // otherwise both pass outputs are mixed by mergeLR.
                    if (isMerge) {
                        preservation(true);
                    } else {
                        mergeLR();
                    }
                } else {
                    if (horizontalProgressDialog != null)
                        horizontalProgressDialog.dismiss();
                    if (exportProgress == 0)
                        onToast(titleName + getString(R.string.failed));
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }
        });
    }

    /*********************************合并******************************/
    private boolean switchs = true;

    /**
     * Mixes every path in lrPath into one temp mp3, showing its own progress dialog, and opens the
     * result in the audition screen.
     */
    private void mergeLR() {
        mVirtualAudio.stop();
        onPlayerPause();
        mOutFilePath = FileUtils.getTempFileNameForSdcard("audio_LRmerge", "mp3");
        AudioConfig config = new AudioConfig();
        config.setAudioEncodingParameters(2, 44100, 128000);
        titleName = getString(R.string.stereo_synthesis);
        messgeName = getString(R.string.stereo_mix);
        title = ProgressDialogTitle(titleName);
        mVirtualAudio.reset();
        // Every path collected in lrPath is mixed, each at factor 50. Both separation passes
        // append to this list, which is cleared when a merge is started.
        for (int i = 0; i < lrPath.size(); i++) {
            try {
                Music music = VirtualVideo.createMusic(lrPath.get(i));
                music.setMixFactor(50);
                // A speed of 0 is replaced with 1 before the full-length timeline range is set
                // from the duration.
                if (music.getSpeed() == 0) {
                    music.setSpeed(1);
                }
                music.setTimelineRange(0, music.getDuration());
                mVirtualAudio.addMusic(music);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // A new dialog replaces the one left by the separation passes, and progress is shown as
        // the raw amount out of total.
        mVirtualAudio.export(this, mOutFilePath, config, new ExportListener() {
            @Override
            public void onExportStart() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                exportProgress = 0;
                horizontalProgressDialog = new ProgressDialog(AudioPickerActivity.this);
                horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                horizontalProgressDialog.setCustomTitle(title);
                horizontalProgressDialog.setTitle("");
                horizontalProgressDialog.setMessage(messgeName);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);
                horizontalProgressDialog.setMax(100);
                horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVirtualAudio.cancelExport();
                    }
                });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int amount, int total) {
                exportProgress = amount;
                horizontalProgressDialog.setMax(total);
                horizontalProgressDialog.setProgress(amount);
                if (amount == total) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

            @Override
            public void onExportEnd(int result) {
                AudioPickerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // 低于此结果值为失败
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    // Opens the mixed file held in mOutFilePath.
                    preservation(true);
                } else {
                    if (horizontalProgressDialog != null)
                        horizontalProgressDialog.dismiss();
                    if (exportProgress == 0)
                        onToast(titleName + getString(R.string.failed));
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }
        });
    }

    /**
     * Requires a single selection; it hides the format panel, then gets a Music from the selected
     * file's URL before transformation resets the audio list.
     */
    private void onTransformation() {
        if (position != -1) {
            hiddenFormat();
            try {
                mMusic = mVirtualAudio.addMusic(audio.getUrl());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            transformation();
        } else {
            onToast(R.string.choosemuisc);
        }
    }

    /**
     * Converts mMusic into a temp file whose name uses audioName and format, for example prefix
     * "audio_mp3" with extension "mp3".
     */
    private void transformation() {
        mVirtualAudio.stop();
        onPlayerPause();
        mOutFilePath = FileUtils.getTempFileNameForSdcard(audioName, format);
        AudioConfig config = new AudioConfig();
        config.setAudioEncodingParameters(2, 44100, 128000);
        title = ProgressDialogTitle(titleName);
        // The Music created in onTransformation is kept in mMusic, so it can be added again after
        // this reset.
        mVirtualAudio.reset(); // 重要的一步，原list也没有了
        try {
            mVirtualAudio.addMusic(mMusic);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mVirtualAudio.export(this, mOutFilePath, config, new ExportListener() {
            @Override
            public void onExportStart() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                exportProgress = 0;
                horizontalProgressDialog = new ProgressDialog(AudioPickerActivity.this);
                horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                horizontalProgressDialog.setCustomTitle(title);
                horizontalProgressDialog.setTitle("");
                horizontalProgressDialog.setMessage(messgeName);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);
                horizontalProgressDialog.setMax(100);
                horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVirtualAudio.cancelExport();
                    }
                });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int amount, int total) {
                exportProgress = amount;
                horizontalProgressDialog.setMax(total);
                horizontalProgressDialog.setProgress(amount);
                if (amount == total) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

            @Override
            public void onExportEnd(int result) {
                AudioPickerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // 低于此结果值为失败
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    // Opens the converted file in the audition screen with request code 805, whose
                    // OK result is forwarded by onActivityResult.
                    preservation(true);
                } else {
                    if (horizontalProgressDialog != null)
                        horizontalProgressDialog.dismiss();
                    if (exportProgress == 0)
                        onToast(titleName + getString(R.string.failed));
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(mOutFilePath);
                }
            }
        });
    }

    /**
     * 为true时跳转到试听界面
     */
    private void preservation(boolean islr) {
        // Uses whatever mOutFilePath the latest successful export stored.
        if (islr) {
            AuditionActivity.gotoPlay(this, mOutFilePath, 805);
        }
    }

    /**
     * Brings back the next button and animates the format panel closed using the height measured
     * at layout.
     */
    private void hiddenFormat() {
        fabNext.setVisibility(View.VISIBLE);
        mAnimationUtil.dismiss(llConversionFormat, height);

    }

    /**
     * Filters only the library, recording and clip tabs; the file tab's search is handled in
     * onQueryTextChange, and IsQuery is not read.
     */
    private void setSearchAudio(String searchNmae, boolean IsQuery) {
        if (positionId == 1) {
            mMediaLibraryFragment.setSearchC(searchNmae);
        }
        if (positionId == 3) {
            mSoundRecordingFragment.setSearchC(searchNmae);
        }
        if (positionId == 4) {
            mClipFragment.setSearchC(searchNmae);
        }
    }

    /**
     * Only the library tab changes sort; a sort chosen on another tab does not trigger the library
     * reload in getPositio().
     */
    private void sortSize() {
        if (positionId == 1) {
            mMediaLibraryFragment.refreshdata(FileSortHelper.SortMethod.size);
            sort = FileSortHelper.SortMethod.size;
        }
        if (positionId == 3) {
            mSoundRecordingFragment.refreshdata(FileSortHelper.SortMethod.size);
        }
        if (positionId == 4) {
            mClipFragment.refreshdata(FileSortHelper.SortMethod.size);
        }
        if (positionId == 5) {
            // The file tab gets false here, while clearing the search passes true to the same
            // call.
            mFileFragment.refreshdata(FileSortHelper.SortMethod.size,false);
        }
    }

    /**
     * Same pattern as sortSize: only the library tab records its sort in the sort field.
     */
    private void sortName() {
        if (positionId == 1) {
            mMediaLibraryFragment.refreshdata(FileSortHelper.SortMethod.name);
            sort = FileSortHelper.SortMethod.name;
        }
        if (positionId == 3) {
            mSoundRecordingFragment.refreshdata(FileSortHelper.SortMethod.name);
        }
        if (positionId == 4) {
            mClipFragment.refreshdata(FileSortHelper.SortMethod.name);
        }
        if (positionId == 5) {
            mFileFragment.refreshdata(FileSortHelper.SortMethod.name,false);
        }
    }

    /**
     * Choosing date on the library puts sort back to date, so getPositio stops reloading unless
     * the file tab was used.
     */
    private void sortData() {
        if (positionId == 1) {
            mMediaLibraryFragment.refreshdata(FileSortHelper.SortMethod.date);
            sort = FileSortHelper.SortMethod.date;
        }
        if (positionId == 3) {
            mSoundRecordingFragment.refreshdata(FileSortHelper.SortMethod.date);
        }
        if (positionId == 4) {
            mClipFragment.refreshdata(FileSortHelper.SortMethod.date);
        }
        if (positionId == 5) {
            mFileFragment.refreshdata(FileSortHelper.SortMethod.date,false);
        }
    }

    /**
     * Reads SearchView's private mSearchPlate field by reflection and gives it a transparent
     * background; if the field is missing or inaccessible, only the stack trace is printed.
     */
    private void setUnderLinetransparent(SearchView searchView) {
        try {
            Class<?> argClass = searchView.getClass();
            Field ownField = argClass.getDeclaredField("mSearchPlate");
            ownField.setAccessible(true);
            View mView = (View) ownField.get(searchView);
            mView.setBackgroundColor(Color.TRANSPARENT);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the toolbar search view, hides its plate background, colors the text white and routes
     * every query change to the visible tab.
     */
    @Override
    @SuppressLint("CutPasteId")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        MenuItem item = menu.findItem(R.id.item_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);//找到item_search的视图
        mSearchView.setQueryHint(getString(R.string.search_hint));//设置搜索框的提示
        mSearchView.onActionViewExpanded();//设置搜索框展开
        mSearchView.setIconified(true);
        mSearchView.setSubmitButtonEnabled(true);//设置是否显示搜索按钮
        ImageView searchButton = (ImageView) mSearchView.findViewById(R.id.search_go_btn);//搜索按钮
        setUnderLinetransparent(mSearchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting is consumed and does nothing, because filtering already happens on
                // each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                tvTitle.setVisibility(View.GONE);
                searchText = s;
                // A non-empty query on the file tab triggers a scan; clearing it there refreshes
                // that tab sorted by name. Other tabs get the text, empty included, through
                // setSearchAudio.
                if (!s.equals("")) {
                    if (positionId == 5) {
                        mFileFragment.loadScanMusics(s);
                    } else {
                        setSearchAudio(s, false);
                    }
                } else {
                    if (positionId == 5) {
                        mFileFragment.refreshdata(FileSortHelper.SortMethod.name,true);
                    } else {
                        setSearchAudio(s, false);
                    }
                }
                return true;
            }
        });
        // Kept so the toolbar back arrow can check whether the search field is showing and clear
        // it.
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView
                .findViewById(R.id.search_src_text);
        mSearchAutoComplete.setHintTextColor(getResources().getColor(R.color.md_white_color_code));
        mSearchAutoComplete.setTextColor(getResources().getColor(R.color.md_white_color_code));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Logs every result. A successful 669 (mixing from an edit) reloads the library by date and
     * shows it again; any other OK result is handed to this screen's caller, which then closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + requestCode + ">" + resultCode + " >" + data);
        if (requestCode == 669) {
            if (resultCode == RESULT_OK) {
                mAudioList = new ArrayList<>();
                // initDate also resets sort to date, so afterwards getPositio reloads only if the
                // file tab was used.
                initDate(FileSortHelper.SortMethod.date);
                mMediaLibraryFragment = new MediaLibraryFragment();
                mMediaLibraryFragment.setArguments(AudioPickerActivity.this, isMultiSelect, isThree, isStereoMerge);
                mMediaLibraryFragment.setVisibility(AudioPickerActivity.this);
                mMediaLibraryFragment.addListAudio(mAudioList);
                onTextColor();
                positionId = 1;
                tvMediaLibrary.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_audio, mMediaLibraryFragment).commitAllowingStateLoss();
            }
        } else {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Builds the centered title view for a progress dialog; it is created before each export
     * starts and attached when the dialog opens.
     */
    private TextView ProgressDialogTitle(String str) {
        TextView attrTV = new TextView(this);
        attrTV.setText(str);
        attrTV.setPadding(10, 10, 10, 10);
        attrTV.setGravity(Gravity.CENTER);
        attrTV.setTextColor(getResources().getColor(R.color.md_black_color_code));
        attrTV.setTextSize(18);
        return attrTV;
    }

    /**
     * The sort item opens the popup anchored on the space line view; the method returns false for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_sort) {
            popWindowAudio.showPopupWindow(view);
        }
        return false;
    }

    /**
     * Created in onCreate before any export or pause can run, and released in onDestroy.
     */
    private VirtualAudio mVirtualAudio;

    /**
     * Null-safe pause, used before each export and whenever the activity pauses.
     */
    private void onPlayerPause() {
        if (mVirtualAudio != null) {
            mVirtualAudio.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops playback and releases the audio engine when the activity goes away.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.cleanUp();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the channel merge panel if it is showing, and only otherwise leaves
        // the screen.
        if (llVoiceMerger.getVisibility() == View.VISIBLE) {
            llVoiceMerger.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses any playback so audio stops while the screen is not in front.
        onPlayerPause();

    }
}
