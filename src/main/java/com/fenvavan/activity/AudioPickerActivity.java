/*
 * Lets the user pick audio from four tabs (media library, recordings, clips and a file browser),
 * then acts on the pick according to the int "AUDIO" intent extra. Depending on that extra it
 * returns the pick, opens a follow-up screen, or runs an export through the VirtualAudio engine.
 * onCreate loads the library list, binds views, configures the fragments in modifyTitle and queues
 * a SCREEN message whose handler builds the recording and clip fragments. The shown tab is tracked
 * in positionId, and the next button reads the selection from that tab's fragment through
 * getPositio before dispatching. Stereo separation and channel merge chain export callbacks: a
 * right pass, a left pass and, for a merge, mergeLR, with mRLList collecting each pass's output
 * and isSeparate choosing what follows each pass.
 */
package com.fenvavan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.fenvavan.data.SDMusicData;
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
import com.fenvavan.util.FileSortHelper;
import com.fenvavan.util.FileUtils;
import com.fenvavan.util.MusicHelper;
import com.fenvavan.util.ReverseHandler;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Display mobile phone music
 */

public class AudioPickerActivity extends BaseActivity implements View.OnClickListener, SetNextVisibility {

    /**
     * The views are bound in initView and initTv; modifyTitle writes to tvTitle, tvNext and
     * ivNext, so both of those must run first.
     */
    private TextView tvTitle, tvNext, tvMediaLibrary, tvSoundRecording, tvClip, tvFile;
    private Toolbar mToolbar;
    private SearchView mSearchView;
    private FileSortHelper fileSortHelper;
    /**
     * Media library list; initDate loads it, getPositio may reload it or point it at the file
     * tab's list, and fab_next indexes it with the fragment's selection.
     */
    private ArrayList<Audio> mAudioList = new ArrayList<>();
    /**
     * Recording list, replaced on each SCREEN message by the items MusicItems loads from
     * soundsPath.
     */
    private ArrayList<Audio> mSoundRecordingAudio = new ArrayList<>();
    /**
     * Items whose file sits directly in a folder named "audio"; the SCREEN handler fills it from
     * the list it was given.
     */
    private ArrayList<Audio> mClipAudio = new ArrayList<>();
    /**
     * Index of the single selection, copied from the shown fragment by getPositio; -1 means
     * nothing is picked, which blocks onTransformation and, when selectedlist is also empty, the
     * next button.
     */
    private int position = -1;
    private MediaLibraryFragment mMediaLibraryFragment;
    private SoundRecordingFragment mSoundRecordingFragment;
    private ClipFragment mClipFragment;
    private boolean isMultiSelect;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private ImageView ivNext;
    private CardView fabNext;
    /**
     * format, audioName, messgeName and titleName are set just before an export and read by its
     * callbacks and dialog; name holds the display name of an audio handed in by the caller, used
     * to find its index.
     */
    private String format, audioName, messgeName, titleName, name = "";
    /**
     * Measured height of the conversion panel, taken once after the first layout; AnimationUtil
     * uses it to slide the panel in and out.
     */
    private int height = -1;
    private LinearLayout llConversionFormat;
    private AnimationUtil mAnimationUtil;
    private TextView tvMP3, tvAAC, tvM4A, tvFLAC, tvWMA, tvWAV, tvCancel;
    private Audio audio;
    /**
     * Handed to every fragment; only the mixing modes 804 and 8004 set it.
     */
    private boolean isThree = false;
    private MusicItems m_alLocalMusicItems;
    /**
     * Index in mAudioList of the audio named by the caller for modes 8002, 8004 and 8005; stays -1
     * when no name matches.
     */
    private int editPosition = -1;
    /**
     * Last sort picked from the popup for tabs 1, 3 and 4; any value other than date makes
     * getPositio reload mAudioList in that order.
     */
    private FileSortHelper.SortMethod sort;
    private ProgressDialog horizontalProgressDialog;
    /**
     * Folders scanned for recordings; onCreate adds FileUtils.getFilePath() when it is not null.
     */
    private ArrayList<String> soundsPath = new ArrayList<>();
    private boolean isStereoMerge = false;
    private String TAG = "AudioPickerActivity";
    private LinearLayout llVoiceMerger, llSwitch;
    /**
     * lPath and rPath are the sources of the left and right passes; separation sets both to the
     * same file, a merge sets them to the first two selections and llSwitch swaps them.
     */
    private String Lname, Rname, lPath, rPath;
    private TextView tvLeftChannel, tvRightChannel, tvCancal;
    private LinearLayout llDetermine;
    private View vGongA, vGongB, view;
    private CirclePopupWindow popWindowAudio;
    /**
     * Indexes of the multi-selection, copied from the shown fragment's cuurentSelectionPositions
     * by getPositio.
     */
    private ArrayList<Integer> selectedlist;
    /**
     * Handles a row of the sort popup: the popup closes, the shown tab is re-sorted, and the popup
     * is told which row was chosen.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWindowAudio.dismiss();
            int i = v.getId();
            if (i == R.id.rl_name) {
                sortName();
                popWindowAudio.onClickName();
            } else if (i == R.id.rl_size) {
                sortSize();
                popWindowAudio.onClickSize();
            } else if (i == R.id.rl_date) {
                sortData();
                popWindowAudio.onClickDate();
            }
        }
    };
    /**
     * Shown tab: 1 media library, 3 recordings, 4 clips, 5 files; initTv and onActivityResult set
     * 1, and the tab clicks set the rest.
     */
    private int positionId = -1;
    private Handler mHandler;
    /**
     * true while the left label and lPath hold the first merge selection; each tap on llSwitch
     * flips it.
     */
    private boolean switchs = true;
    /**
     * Progress of the running export; a failure reported while it is still 0 shows the failed
     * toast, a later failure shows none.
     */
    private int exportProgress = 0;
    /**
     * The merge selections in selection order; only the first two become left and right.
     */
    private List<Audio> audioListTo = new ArrayList<>();
    private FileFragment mFileFragment;
    /**
     * Outputs of the channel passes in the order they finish, right first; mergeLR mixes these
     * paths, and separation stores the album paths returned by preservation.
     */
    private List<String> mRLList = new ArrayList<>();
    /**
     * Picks the branch at the end of each channel pass: true saves each output, false feeds the
     * merge; llDetermine sets it to false.
     */
    private boolean isSeparate = true;
    /**
     * Set once the next button is pressed on the file tab, after which getPositio reloads the
     * library on every press.
     */
    private boolean isPositionID = false;
    /**
     * What value of the handler message that builds the recording and clip fragments.
     */
    private final int SCREEN = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initDate fills mAudioList before modifyTitle searches it, and
        // initView and initTv bind views that modifyTitle writes to.
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        SDMusicData.getInstance().initilize(this);
        setContentView(R.layout.activity_audio_picker);
        initDate(FileSortHelper.SortMethod.date);
        initView();
        initTv();
        modifyTitle();
        // The handler keeps the list passed here and filters that list for clips on each SCREEN
        // message.
        initHander(mAudioList);
        Message message = Message.obtain();
        message.what = SCREEN;
        // A Handler made without a Looper uses the main thread's queue here, so this message runs
        // only after onCreate returns; the soundsPath entry added below is therefore already
        // present when the recordings are loaded.
        mHandler.sendMessage(message);
        if (FileUtils.getFilePath() != null) {
            soundsPath.add(FileUtils.getFilePath());
        }
        // Forces left-to-right layout whatever the device language.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Builds the handler whose SCREEN message reloads recordings, collects clips and makes new
     * recording and clip fragments; getPositio sends the message again after a reload.
     */
    private void initHander(final ArrayList<Audio> audioList) {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SCREEN) {
                    // Clearing empties the old list objects before the fields are replaced, so a
                    // fragment still holding an old list sees it empty.
                    mSoundRecordingAudio.clear();
                    mClipAudio.clear();
                    mSoundRecordingAudio = m_alLocalMusicItems.loadMusicItems(3, soundsPath, "Sounds");
                    for (int i = 0; i < audioList.size(); i++) {
                        // Splitting the url on "/" and taking the second-to-last part gives the
                        // parent folder name; for "/sdcard/x/audio/a.mp3" that is "audio", so the
                        // item counts as a clip.
                        String[] strings = audioList.get(i).getUrl().split("/");
                        if (strings[strings.length - 2].equals("audio")) {
                            mClipAudio.add(audioList.get(i));
                        }
                    }
                    // Each message makes fresh fragments, so a tab that is already shown keeps its
                    // old instance until its tab is clicked again.
                    mSoundRecordingFragment = new SoundRecordingFragment();
                    mSoundRecordingFragment.setArguments(AudioPickerActivity.this, isMultiSelect, isThree, isStereoMerge);
                    mSoundRecordingFragment.setVisibility(AudioPickerActivity.this);
                    mSoundRecordingFragment.addListAudio(mSoundRecordingAudio);
                    mClipFragment = new ClipFragment();
                    mClipFragment.setArguments(isMultiSelect, isThree, isStereoMerge);
                    mClipFragment.setVisibility(AudioPickerActivity.this);

                }
            }
        };
    }

    /**
     * Loads every song through AudioUtils in the given order and records that order in sort;
     * MusicItems is created here because the SCREEN handler uses it.
     */
    private void initDate(FileSortHelper.SortMethod sm) {
        m_alLocalMusicItems = new MusicItems(this);
        sort = sm;
        // The list object handed out earlier, to the handler and the media library fragment, is
        // left as it is; the field points at the freshly loaded one.
        fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(sm);
        mAudioList = AudioUtils.getAllSongs(this, fileSortHelper);
    }

    /**
     * Creates the sort popup only once, with itemsOnClick as its row handler.
     */
    private void initPopWindowAudio() {
        if (popWindowAudio == null) {
            popWindowAudio = new CirclePopupWindow(this, itemsOnClick);
        }
    }

    /**
     * Resets all four tab labels to grey; each caller then colours the chosen tab red.
     */
    private void onTextColor() {
        tvMediaLibrary.setTextColor(getResources().getColor(R.color.md_grey_900_color_code));
        tvSoundRecording.setTextColor(getResources().getColor(R.color.md_grey_900_color_code));
        tvClip.setTextColor(getResources().getColor(R.color.md_grey_900_color_code));
        tvFile.setTextColor(getResources().getColor(R.color.md_grey_900_color_code));
    }

    /**
     * Binds the tabs, next button, conversion panel and merge panel; the media library tab starts
     * selected, with positionId set to 1.
     */
    private void initTv() {
        initPopWindowAudio();
        tvMediaLibrary = findViewById(R.id.tv_media_library);
        tvSoundRecording = findViewById(R.id.tv_sound_recording);
        tvClip = findViewById(R.id.tv_clip);
        tvFile = findViewById(R.id.tv_file);

        fabNext = findViewById(R.id.fab_next);
        ivNext = findViewById(R.id.ivNext);
        tvNext = findViewById(R.id.tvNext);

        tvMediaLibrary.setOnClickListener(this);
        tvMediaLibrary.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
        positionId = 1;
        tvSoundRecording.setOnClickListener(this);
        tvClip.setOnClickListener(this);
        tvFile.setOnClickListener(this);
        fabNext.setOnClickListener(this);

        llConversionFormat = findViewById(R.id.llConversionFormat);

        mAnimationUtil = new AnimationUtil();

        // The panel must be laid out once to be measured, so it is hidden only after its first
        // layout; the listener removes itself, so the height is read a single time.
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

        tvMP3 = findViewById(R.id.tvMP3);
        tvAAC = findViewById(R.id.tvAAC);
        tvM4A = findViewById(R.id.tvM4A);
        tvFLAC = findViewById(R.id.tvFLAC);
        tvWMA = findViewById(R.id.tvWMA);
        tvWAV = findViewById(R.id.tvWAV);
        tvCancel = findViewById(R.id.tvCancel);
        tvMP3.setOnClickListener(this);
        tvAAC.setOnClickListener(this);
        tvM4A.setOnClickListener(this);
        tvFLAC.setOnClickListener(this);
        tvWMA.setOnClickListener(this);
        tvWAV.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        llVoiceMerger = findViewById(R.id.llVoiceMerger);
        llSwitch = findViewById(R.id.llSwitch);
        tvLeftChannel = findViewById(R.id.tvLeftChannel);
        tvRightChannel = findViewById(R.id.tvRightChannel);
        llDetermine = findViewById(R.id.llDetermine);
        vGongA = findViewById(R.id.vGongA);
        vGongB = findViewById(R.id.vGongB);
        tvCancal = findViewById(R.id.tvCancal);
        tvCancal.setOnClickListener(this);
        vGongA.setOnClickListener(this);
        vGongB.setOnClickListener(this);

        llDetermine.setOnClickListener(this);
        llVoiceMerger.setOnClickListener(this);
        llSwitch.setOnClickListener(this);
    }

    /**
     * Reads the "AUDIO" extra to set the title, the button text and the selection flags; 0, the
     * default, and any value without a case leave the defaults in place.
     */
    private void modifyTitle() {
        Intent intent = getIntent();
        int intExtra = intent.getIntExtra("AUDIO", 0);
        switch (intExtra) {
            case 910:
                isMultiSelect = false;
                tvNext.setText(R.string.next);
                tvTitle.setText(R.string.pick_audio);
                break;
            case 801:
                tvTitle.setText(R.string.crop);
                isMultiSelect = false;
                break;
            case 802:
                isMultiSelect = true;
                tvTitle.setText(R.string.merge);
                break;
            case 8002:
                isMultiSelect = true;
                tvTitle.setText(R.string.merge);
                // The parcelable extra must be present for this mode. The loop does not break, so
                // the last match wins: with "a.mp3" at indexes 2 and 7, editPosition becomes 7.
                name = ((Audio) getIntent().getParcelableExtra("MERGE")).getDisplay_name();
                for (int i = 0; i < mAudioList.size(); i++) {
                    if (!TextUtils.isEmpty(mAudioList.get(i).getDisplay_name()) && mAudioList.get(i).getDisplay_name().equals(name)) {
                        editPosition = i;
                    }
                }
                break;
            case 803:
                tvNext.setText(R.string.extract_music);
                tvTitle.setText(R.string.audio_extraction);
                break;
            case 804:
                isThree = true;
                isMultiSelect = true;
                tvTitle.setText(R.string.mixing);
                break;
            case 8004:
                isThree = true;
                isMultiSelect = true;
                tvTitle.setText(R.string.mixing);
                name = ((Audio) getIntent().getParcelableExtra("MIXING")).getDisplay_name();
                for (int i = 0; i < mAudioList.size(); i++) {
                    if (!TextUtils.isEmpty(mAudioList.get(i).getDisplay_name()) && mAudioList.get(i).getDisplay_name().equals(name)) {
                        editPosition = i;
                    }
                }
                break;
            case 805:
                isMultiSelect = false;
                ivNext.setBackgroundResource(R.drawable.btn_switch);
                tvNext.setText(R.string.transformation);
                tvTitle.setText(R.string.format_conversion);
                break;
            case 8005:
                isMultiSelect = false;
                ivNext.setBackgroundResource(R.drawable.btn_switch);
                tvNext.setText(R.string.transformation);
                tvTitle.setText(R.string.format_conversion);
                name = ((Audio) getIntent().getParcelableExtra("ZHUANHUAN")).getDisplay_name();
                for (int i = 0; i < mAudioList.size(); i++) {
                    if (!TextUtils.isEmpty(mAudioList.get(i).getDisplay_name()) && mAudioList.get(i).getDisplay_name().equals(name)) {
                        editPosition = i;
                    }
                }
                break;
            case 806:
                isMultiSelect = false;
                tvTitle.setText(R.string.stereo);
                break;
            case 809:
                tvTitle.setText(R.string.my_audio);
                break;
            case 807:
                tvTitle.setText(R.string.ringtones);
                break;
            case 808:
                isMultiSelect = false;
                tvTitle.setText(R.string.tone_sandhi);
                break;
            case 1004:
                tvTitle.setText(R.string.audio_reverse);
                isMultiSelect = false;
                break;
            case 1005:
                tvTitle.setText(R.string.surround_sound);
                isMultiSelect = false;
                break;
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
        }
        // The fragment is built after the switch, because it takes the flags the switch set; setP
        // preselects the matched item.
        mMediaLibraryFragment = new MediaLibraryFragment();
        mMediaLibraryFragment.setArguments(this, isMultiSelect, isThree, isStereoMerge);
        mMediaLibraryFragment.setVisibility(this);
        mMediaLibraryFragment.addListAudio(mAudioList);
        if (editPosition != -1) {
            mMediaLibraryFragment.setP(editPosition);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_audio, mMediaLibraryFragment).commitAllowingStateLoss();
        // The file fragment gets the same flags but is shown only when the file tab is clicked.
        mFileFragment = new FileFragment();
        mFileFragment.setArguments(this, isMultiSelect, isThree, isStereoMerge);
    }

    /**
     * Binds the toolbar and title, hides the built-in title and sets the back arrow.
     */
    private void initView() {
        view = findViewById(R.id.view_space_line);
        mToolbar = findViewById(R.id.audioToolbar);
        tvTitle = findViewById(R.id.tv_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(R.drawable.icon_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty search text the arrow closes the screen; otherwise it clears the
                // query and closes the search box.
                if (searchText.equals("")) {
                    finish();
                }
                if (mSearchAutoComplete.isShown()) {
                    try {
                        // Clearing the text first fires onQueryTextChange with "", which resets
                        // the shown tab's filter and hides the title; the title is shown again
                        // below.
                        mSearchAutoComplete.setText("");
                        // 得到类的对象
                        Class<?> mClass = mSearchView.getClass();
                        // 包括私有方法都能得到
                        Method m = mClass.getDeclaredMethod("onCloseClicked");
                        // 打开私有访问
                        m.setAccessible(true);
                        // 调用方法
                        m.invoke(mSearchView);
                        tvTitle.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Request 669 with RESULT_OK rebuilds the library tab from a fresh date-sorted load; any other
     * request with RESULT_OK hands its data to the caller and closes this screen; other result
     * codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + requestCode + ">" + resultCode + " >" + data);
        if (requestCode == 669) {
            if (resultCode == Activity.RESULT_OK) {
                // Reloading replaces mAudioList, and the new fragment below gets the new list.
                initDate(FileSortHelper.SortMethod.date);
                mMediaLibraryFragment = new MediaLibraryFragment();
                mMediaLibraryFragment.setArguments(this, isMultiSelect, isThree, isStereoMerge);
                mMediaLibraryFragment.setVisibility(this);
                mMediaLibraryFragment.addListAudio(mAudioList);
                onTextColor();
                positionId = 1;
                tvMediaLibrary.setTextColor(getResources().getColor(R.color.md_red_a200_color_code));
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_audio, mMediaLibraryFragment).commitAllowingStateLoss();
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hide the channel merge panel first; only leave when it is not shown
        if (llVoiceMerger.getVisibility() == View.VISIBLE) {
            llVoiceMerger.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            // finish is called after the default back handling.
            finish();
        }
    }

    /**
     * Sets up the search view in the toolbar; each query change is routed to the shown tab, and
     * the file tab searches on its own.
     */
    @SuppressLint("CutPasteId")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        final MenuItem searchItem = menu.findItem(R.id.item_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        // The view is expanded and then set iconified, so it starts collapsed to its icon.
        mSearchView.onActionViewExpanded();
        mSearchView.setIconified(true);
        mSearchView.setSubmitButtonEnabled(true);
        setUnderLinetransparent(mSearchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is consumed with no action, because filtering already happens on every
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                tvTitle.setVisibility(View.GONE);
                // Stored for the back arrow, which closes the screen only when this is empty.
                searchText = newText;
                if (!newText.equals("")) {
                    if (positionId == 5) {
                        mFileFragment.loadScanMusics(newText);
                    } else {
                        setSearchAudio(newText);
                    }
                } else {
                    if (positionId == 5) {
                        // An empty query on the file tab reloads that list sorted by name; other
                        // tabs get the empty text to reset their filter.
                        mFileFragment.refreshdata(FileSortHelper.SortMethod.name,true);
                    } else {
                        setSearchAudio(newText);
                    }
                }
                return true;
            }
        });
        // The inner text field of the search view, used to colour its text and by the back arrow
        // to clear and check it.
        mSearchAutoComplete = mSearchView
                .findViewById(androidx.appcompat.R.id.search_src_text);
        mSearchAutoComplete.setHintTextColor(getResources().getColor(R.color.md_white_color_code));
        mSearchAutoComplete.setTextColor(getResources().getColor(R.color.md_white_color_code));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Last search text; it starts empty, so before any search the back arrow closes the screen.
     */
    private String searchText = "";

    /**
     * Reads the search view's private mSearchPlate through reflection and clears its background;
     * if the field is missing or cannot be read, the stack trace is printed and the default look
     * stays.
     */
    private void setUnderLinetransparent(SearchView searchView) {
        try {
            Field field = searchView.getClass().getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View mSearchPlate = (View) field.get(searchView);
            mSearchPlate.setBackgroundColor(Color.TRANSPARENT);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sort popup is anchored to the divider view bound in initView.
        if (item.getItemId() == R.id.item_sort) {
            popWindowAudio.showPopupWindow(view);
        }
        return false;
    }

    /**
     * Passes the query to the fragment of tab 1, 3 or 4; the file tab is handled by the caller.
     */
    private void setSearchAudio(String newText) {
        if (positionId == 1) {
            mMediaLibraryFragment.setSearchC(newText);
        }
        if (positionId == 3) {
            mSoundRecordingFragment.setSearchC(newText);
        }
        if (positionId == 4) {
            mClipFragment.setSearchC(newText);
        }
    }

    /**
     * Dispatches every click: tab switches, the next button, format buttons, and the merge panel's
     * close, swap and confirm controls.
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
            // The recording fragment exists only after the first SCREEN message, so a click before
            // that leaves the tab highlighted but shows nothing new.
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
            // Refreshes position and selectedlist from the shown fragment, and on the file tab
            // points mAudioList at that tab's list.
            getPositio();
            ArrayList<Audio> aduioList = new ArrayList<>();
            // Picks the list the fragment's indexes refer to; the file tab uses mAudioList, which
            // getPositio has just pointed at the file fragment's list.
            if (positionId == 1) {
                aduioList.clear();
                aduioList = mAudioList;
            }
            if (positionId == 3) {
                aduioList.clear();
                aduioList = mSoundRecordingAudio;
            }
            if (positionId == 4) {
                aduioList.clear();
                aduioList = mClipFragment.mAudioList;
            }
            if (positionId == 5) {
                aduioList.clear();
                aduioList = mAudioList;
            }
            // An empty list ends the click without a toast; a non-empty list with no selection
            // shows the choose-music toast.
            if (aduioList.size() > 0) {
                if (position != -1 || selectedlist.size() > 0) {
                    if (position != -1) {
                        // Only single selection sets audio here; in multi-select modes audio keeps
                        // whatever it held before.
                        audio = aduioList.get(position);
                    }
                    Intent intent;
                    // The same "AUDIO" extra read in modifyTitle chooses the action.
                    switch (getIntent().getIntExtra("AUDIO", 0)) {
                        // Returns the picked audio to the caller under "PICK_RESULT" and closes.
                        case 910:
                            intent = new Intent();
                            intent.putExtra("PICK_RESULT", audio);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        case 801:
                            intent = new Intent(this, CropActivity.class);
                            intent.putExtra("CROP", audio);
                            startActivityForResult(intent, 801);
                            break;
                        // Merge needs at least two selections; the whole list and the chosen
                        // indexes are sent, and a RESULT_OK from request 802 is passed back to the
                        // caller.
                        case 802:
                        case 8002:
                            if (selectedlist.size() > 1) {
                                intent = new Intent(this, MergeActivity.class);
                                intent.putExtra("MERGE", aduioList);
                                intent.putIntegerArrayListExtra("MERGES", selectedlist);
                                startActivityForResult(intent, 802);
                            } else {
                                onToast(R.string.limit_2_music);
                            }
                            break;
                        case 803:
                            break;
                        case 804:
                            if (selectedlist.size() > 1) {
                                intent = new Intent(this, MixingActivity.class);
                                intent.putExtra("MIXING", aduioList);
                                intent.putIntegerArrayListExtra("MIXINGS", selectedlist);
                                startActivityForResult(intent, 804);
                            } else {
                                onToast(R.string.limit_2_music);
                            }
                            break;
                        // Same as 804, but with request 669, so a RESULT_OK reloads the library
                        // here instead of closing.
                        case 8004:
                            if (selectedlist.size() > 1) {
                                intent = new Intent(this, MixingActivity.class);
                                intent.putExtra("MIXING", aduioList);
                                intent.putIntegerArrayListExtra("MIXINGS", selectedlist);
                                startActivityForResult(intent, 669);
                            } else {
                                onToast(R.string.limit_2_music);
                            }
                            break;
                        // Toggles the format panel; the next button hides while the panel shows,
                        // and hiddenFormat brings it back.
                        case 805:
                        case 8005:
                            if (llConversionFormat.getVisibility() == View.GONE) {
                                fabNext.setVisibility(View.GONE);
                                mAnimationUtil.show(llConversionFormat, height);
                            } else {
                                mAnimationUtil.dismiss(llConversionFormat, height);
                            }
                            break;
                        case 806:
                            break;
                        case 808:
                            intent = new Intent(this, ToneSandhiActivity.class);
                            intent.putExtra("TONESANDHI", audio);
                            startActivityForResult(intent, 669);
                            break;
                        // Hands the file and the current messgeName to ReverseHandler.
                        case 1004:
                            reverse(audio.getUrl());
                            break;
                        case 807:
                            break;
                        case 1005:
                            MusicEffectActivity.onMusicEffect(this, audio.getUrl());
                            finish();
                            break;
                        // A stereo file is split in two passes; a file reported as having fewer
                        // than two channels stops with a toast, and when the info query returns 0
                        // or less the split still runs.
                        case 1001: {
                            AudioConfig audioConfigs = new AudioConfig();
                            int r;
                            if (VirtualAudio.getMediaInfo(audio.getUrl(), audioConfigs) > 0) {
                                r = audioConfigs.getAudioNumChannels();
                                if (r < 2) {
                                    onToast(R.string.separate_single_channel);
                                    return;
                                }
                            }
                            titleName = getString(R.string.stereo_separation);
                            messgeName = getString(R.string.stereo_split_lr);
                            mRLList.clear();
                            // Separation reads both channels from the same file; isSeparate is
                            // still true here unless a merge was confirmed earlier.
                            rPath = audio.getUrl();
                            lPath = audio.getUrl();
                            stereoSeparationR();
                            break;
                        }
                        // Shows the merge panel with the first two selections as left and right;
                        // with selections [4, 1], item 4 is left and item 1 is right, and any
                        // further selections are not used.
                        case 1002:
                            if (selectedlist.size() > 1) {
                                llVoiceMerger.setVisibility(View.VISIBLE);
                                audioListTo.clear();
                                for (int i = 0; i < selectedlist.size(); i++) {
                                    audioListTo.add(aduioList.get(selectedlist.get(i)));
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
                        // This mode only shows a toast.
                        case 1003:
                            onToast(R.string.stereo_surround);
                            break;
                    }
                } else {
                    onToast(R.string.choosemuisc);
                }
            }
        } else if (id == R.id.tvMP3) {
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
            isSeparate = false;
            mRLList.clear();
            onPreMergeR(rPath);
        }
    }

    /**
     * Called by the fragments to show the next button.
     */
    @Override
    public void setNextSo() {
        fabNext.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the fragments to hide the next button.
     */
    @Override
    public void setNextGone() {
        fabNext.setVisibility(View.GONE);
    }

    /**
     * Copies the shown fragment's selection into position and selectedlist; before that, it
     * reloads mAudioList when a non-date sort was picked or the file tab was used, so the list
     * follows the last sort chosen from the popup.
     */
    private void getPositio() {
        if (sort != FileSortHelper.SortMethod.date || isPositionID) {
            fileSortHelper.setSortMethog(sort);
            mAudioList = AudioUtils.getAllSongs(this, fileSortHelper);
            Message message = Message.obtain();
            message.what = SCREEN;
            // Rebuilding the recording and clip fragments is queued, so this click still reads the
            // selection from the current fragments below. It is skipped while one of them is shown.
            if (positionId != 3 && positionId != 4) {
                mHandler.sendMessage(message);
            }
        }
        if (positionId == 1) {
            position = mMediaLibraryFragment.currentSelectionPosition;
            selectedlist = mMediaLibraryFragment.cuurentSelectionPositions;
        }
        if (positionId == 3) {
            position = mSoundRecordingFragment.currentSelectionPosition;
            selectedlist = mSoundRecordingFragment.cuurentSelectionPositions;
        }
        if (positionId == 4) {
            position = mClipFragment.currentSelectionPosition;
            selectedlist = mClipFragment.cuurentSelectionPositions;
        }
        if (positionId == 5) {
            position = mFileFragment.currentSelectionPosition;
            selectedlist = mFileFragment.cuurentSelectionPositions;
            // The file tab's list replaces mAudioList, so the next button and later tabs index the
            // file list until a reload above replaces it.
            mAudioList = mFileFragment.mAudioList;
            isPositionID = true;
        }

    }

    /**
     * Re-sorts the shown tab by name; tabs 1, 3 and 4 also record the sort for getPositio, while
     * the file tab gets the false flag and leaves sort as it was.
     */
    private void sortName() {
        if (positionId == 1) {
            mMediaLibraryFragment.refreshdata(FileSortHelper.SortMethod.name);
            sort = FileSortHelper.SortMethod.name;
        }
        if (positionId == 3) {
            mSoundRecordingFragment.refreshdata(FileSortHelper.SortMethod.name);
            sort = FileSortHelper.SortMethod.name;
        }
        if (positionId == 4) {
            mClipFragment.refreshdata(FileSortHelper.SortMethod.name);
            sort = FileSortHelper.SortMethod.name;
        }
        if (positionId == 5) {
            mFileFragment.refreshdata(FileSortHelper.SortMethod.name,false);
        }
    }

    /**
     * Same as sortName with size order.
     */
    private void sortSize() {
        if (positionId == 1) {
            mMediaLibraryFragment.refreshdata(FileSortHelper.SortMethod.size);
            sort = FileSortHelper.SortMethod.size;
        }
        if (positionId == 3) {
            mSoundRecordingFragment.refreshdata(FileSortHelper.SortMethod.size);
            sort = FileSortHelper.SortMethod.size;
        }
        if (positionId == 4) {
            mClipFragment.refreshdata(FileSortHelper.SortMethod.size);
            sort = FileSortHelper.SortMethod.size;
        }
        if (positionId == 5) {
            mFileFragment.refreshdata(FileSortHelper.SortMethod.size,false);
        }
    }

    /**
     * Same as sortName with date order; picking date again stops getPositio's reload only while
     * the file tab has never been used.
     */
    private void sortData() {
        if (positionId == 1) {
            mMediaLibraryFragment.refreshdata(FileSortHelper.SortMethod.date);
            sort = FileSortHelper.SortMethod.date;
        }
        if (positionId == 3) {
            mSoundRecordingFragment.refreshdata(FileSortHelper.SortMethod.date);
            sort = FileSortHelper.SortMethod.date;
        }
        if (positionId == 4) {
            mClipFragment.refreshdata(FileSortHelper.SortMethod.date);
            sort = FileSortHelper.SortMethod.date;
        }
        if (positionId == 5) {
            mFileFragment.refreshdata(FileSortHelper.SortMethod.date,false);
        }
    }

    /**
     * Conversion needs a single selection; with one it closes the panel and exports, otherwise it
     * shows the choose-music toast.
     */
    private void onTransformation() {
        if (position != -1) {
            hiddenFormat();
            transformation();
        } else {
            onToast(R.string.choosemuisc);
        }
    }

    /**
     * Shows the next button and slides the format panel out by the measured height.
     */
    private void hiddenFormat() {
        fabNext.setVisibility(View.VISIBLE);
        mAnimationUtil.dismiss(llConversionFormat, height);
    }

    /**
     * Mixes the files in mRLList into one stereo mp3 at 44100 Hz and 128 kbps, then saves it to
     * the album and opens playback.
     */
    private void mergeLR() {
        String path = FileUtils.getTempFileNameForSdcard("audio_LRmerge", "mp3");
        final AudioConfig audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(2, 44100, 128 * 1000);
        titleName = getString(R.string.stereo_synthesis);
        messgeName = getString(R.string.stereo_mix);
        TextView title = ProgressDialogTitle(titleName);
        final VirtualAudio virtualAudio = new VirtualAudio(this);
        for (int j = 0; j < mRLList.size(); j++) {
            try {
                // Each source is mixed at factor 50, with speed 1.0 when it reports 0 and its full
                // duration; a file that cannot be opened is printed and skipped.
                Music vVideo = BaseVirtual.createMusic(mRLList.get(j));
                vVideo.setMixFactor(50);
                if (vVideo.getSpeed() == 0.0f) {
                    vVideo.setSpeed(1.0f);
                }
                vVideo.setTimelineRange(0, vVideo.getDuration());
                // With two files, the first, from the right pass, gets placement 2 and the second,
                // from the left pass, gets 1, the same numbers that stereoSeparationR and
                // stereoSeparationL pass to selectChannel.
                if (mRLList.size() > 1) {
                    if (j == 0) {
                        vVideo.setChannelPlacement(2);
                    } else {
                        vVideo.setChannelPlacement(1);
                    }
                }
                virtualAudio.addMusic(vVideo);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // Unlike the other exports, this dialog is built and shown before export starts; its
        // cancel button stops the export.
        exportProgress = 0;
        horizontalProgressDialog = new ProgressDialog(AudioPickerActivity.this);
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setCustomTitle(title);
        horizontalProgressDialog.setTitle("");
        horizontalProgressDialog.setMessage(messgeName);
        horizontalProgressDialog.setCancelable(false);
        horizontalProgressDialog.setCanceledOnTouchOutside(false);
        horizontalProgressDialog.setMax(100);
        horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        virtualAudio.cancelExport();
                    }
                });
        horizontalProgressDialog.show();
        virtualAudio.export(this, path, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public boolean onExporting(int i, int progress) {
                exportProgress = i;
                // The second value is the total, so the bar is rescaled on each report.
                horizontalProgressDialog.setMax(progress);
                horizontalProgressDialog.setProgress(i);
                return true;
            }

            @Override
            public void onExportEnd(int resultCode, int subRetCode, String msg) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (horizontalProgressDialog != null) {
                    horizontalProgressDialog.dismiss();
                }
                virtualAudio.cleanUp();
                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                    preservation(true, path);
                } else {
                    if (exportProgress == 0) {
                        onToast(titleName + getString(R.string.failed));
                    }
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(path);
                }
            }
        });
    }

    /**
     * Hands the file to ReverseHandler together with the current messgeName.
     */
    private void reverse(String s) {
        ReverseHandler reverseHandler = new ReverseHandler(this);
        reverseHandler.reverse(s, messgeName);
    }

    /**
     * Re-encodes the picked audio into format as a stereo file at 44100 Hz and 128 kbps, named
     * with the audioName prefix.
     */
    private void transformation() {
        String path = FileUtils.getTempFileNameForSdcard(audioName, format);
        final AudioConfig audioConfig;
        audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(2, 44100, 128 * 1000);
        TextView title = ProgressDialogTitle(titleName);
        final VirtualAudio virtualAudio = new VirtualAudio(this);
        try {
            virtualAudio.addMusic(virtualAudio.addMusic(audio.getUrl()));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        virtualAudio.export(this, path, audioConfig, new ExportListener() {
            // The dialog is built when the engine reports start and is kept in the field, so the
            // other callbacks can update and close it.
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
                horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                virtualAudio.cancelExport();
                            }
                        });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int progress, int totalTime) {
                exportProgress = progress;
                horizontalProgressDialog.setMax(totalTime);
                horizontalProgressDialog.setProgress(progress);
                // The dialog closes when progress reaches the total, before onExportEnd.
                if (progress == totalTime) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

            @Override
            public void onExportEnd(int resultCode, int subRetCode, String msg) {
                // The engine is reset before the result is handled.
                virtualAudio.reset();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                    preservation(true, path);
                } else {
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.dismiss();
                    }
                    if (exportProgress == 0) {
                        onToast(titleName + getString(R.string.failed));
                    }
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(path);
                }

            }
        });
    }

    /**
     * Inserts the file into the album through MusicHelper and returns the path it gives back; with
     * b true it also opens playback of that path.
     */
    private String preservation(boolean b, String path) {
        String savePath = MusicHelper.insertToAlbum(this, path);

        Log.e(TAG, "preservation: " + savePath + " >" + path);
        if (b) {
            jump(savePath);
        }
        return savePath;
    }

    /**
     * Opens AuditionActivity for the saved path with code 805.
     */
    private void jump(String path) {
        AuditionActivity.gotoPlay(this, path, 805);
    }

    //R channel audio processing
    private void stereoSeparationR() {
        // Writes a mono mp3 at 44100 Hz and 128 kbps holding the channel selected as 2 from rPath;
        // this pass fills the first half of the bar.
        String path = FileUtils.getTempFileNameForSdcard("audio_R", "mp3");
        final AudioConfig audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(1, 44100, 128 * 1000);
        final TextView title = ProgressDialogTitle(titleName);

        final VirtualAudio virtualAudio = new VirtualAudio(this);
        try {
            Music vVideo = BaseVirtual.createMusic(rPath);
            vVideo.selectChannel(2);
            virtualAudio.addMusic(vVideo);
            // build runs before export; a source that cannot be opened is printed and the export
            // still starts.
            virtualAudio.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        virtualAudio.export(this, path, audioConfig, new ExportListener() {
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
                horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                virtualAudio.cancelExport();
                            }
                        });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int i, int progress) {
                exportProgress = i;
                horizontalProgressDialog.setMax(progress);
                // Halving keeps this pass in the first half: with a total of 1000 and i = 400, the
                // bar shows 200.
                horizontalProgressDialog.setProgress(i / 2);
                return true;
            }

            @Override
            public void onExportEnd(int resultCode, int subRetCode, String msg) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                virtualAudio.reset();
                // The dialog stays open for the left pass. Separation saves the right output
                // without playback and starts the left pass; a merge keeps the temp path and
                // checks the left source.
                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                    if (isSeparate) {
                        mRLList.add(preservation(false, path));
                        stereoSeparationL();
                    } else {
                        mRLList.add(path);
                        onPreMergeL(lPath);
                    }
                } else {
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.dismiss();
                    }
                    if (exportProgress == 0) {
                        onToast(titleName + getString(R.string.failed));
                    }
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(path);
                }
            }
        });
    }

    //L channel audio processing
    private void stereoSeparationL() {
        // Writes a mono mp3 from lPath with channel 1 selected, completing a separation or
        // preparing the left input of a merge.
        final String path = FileUtils.getTempFileNameForSdcard("audio_L", "mp3");
        final AudioConfig audioConfig = new AudioConfig();
        audioConfig.setAudioEncodingParameters(1, 44100, 128 * 1000);

        final VirtualAudio virtualAudio = new VirtualAudio(this);
        try {
            Music vVideo = BaseVirtual.createMusic(lPath);
            vVideo.selectChannel(1);
            virtualAudio.addMusic(vVideo);
            virtualAudio.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        virtualAudio.export(this, path, audioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                exportProgress = 0;
                if (horizontalProgressDialog == null || !horizontalProgressDialog.isShowing()) {
                    horizontalProgressDialog = new ProgressDialog(AudioPickerActivity.this);
                    horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    horizontalProgressDialog.setCustomTitle(ProgressDialogTitle(titleName));
                    horizontalProgressDialog.setTitle("");
                    horizontalProgressDialog.setMessage(messgeName);
                    horizontalProgressDialog.setMax(100);
                    horizontalProgressDialog.setCancelable(false);
                    horizontalProgressDialog.setCanceledOnTouchOutside(false);
                    horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    virtualAudio.cancelExport();
                                }
                            });
                    horizontalProgressDialog.show();
                }
            }

            @Override
            public boolean onExporting(int i, int progress) {
                exportProgress = i;
                // The left pass reuses the dialog of the right pass when it is still shown, and
                // creates one otherwise; it fills the second half of the bar. With a total of 1000
                // and i = 400, the bar shows 500 + 200 = 700.
                horizontalProgressDialog.setMax(progress);
                horizontalProgressDialog.setProgress(progress / 2 + i / 2);
                // The pass is finished when the reported progress reaches the total, so the dialog
                // closes.
                if (progress == i) {
                    horizontalProgressDialog.dismiss();
                }
                return true;
            }

            @Override
            public void onExportEnd(int resultCode, int subRetCode, String msg) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Separation saves the left output and opens its playback; a merge appends the
                // temp path after the right one and mixes both.
                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                    if (isSeparate) {
                        mRLList.add(preservation(true, path));
                    } else {
                        mRLList.add(path);
                        mergeLR();
                    }
                    Log.e(TAG, "onExportEnd: " + mRLList);
                } else {
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.dismiss();
                    }
                    if (exportProgress == 0) {
                        onToast(titleName + getString(R.string.failed));
                    }
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(path);
                }
            }
        });
    }

    /**
     * Builds the centred, padded, 18-size black title view used by the progress dialogs.
     */
    private TextView ProgressDialogTitle(String titleName) {
        TextView title = new TextView(this);
        title.setText(titleName);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.md_black_color_code));
        title.setTextSize(18);
        return title;
    }

    /**
     * A left source with two or more channels goes through stereoSeparationL; a mono one is added
     * as is and the merge runs; when the info query returns 0 or less, no further step runs.
     */
    private void onPreMergeL(String lPath) {
        AudioConfig audioConfig = new AudioConfig();
        if (VirtualAudio.getMediaInfo(lPath, audioConfig) > 0) {
            int r = audioConfig.getAudioNumChannels();
            if (r >= 2) {
                stereoSeparationL();
            } else {
                mRLList.add(lPath);
                mergeLR();
            }
        }
    }

    /**
     * Handles the right source first, so mRLList starts with it. With a stereo right and a mono
     * left, the right pass adds its temp output, then onPreMergeL adds lPath and mergeLR mixes the
     * two.
     */
    private void onPreMergeR(String rPath) {
        AudioConfig audioConfig = new AudioConfig();
        if (VirtualAudio.getMediaInfo(rPath, audioConfig) > 0) {
            int r = audioConfig.getAudioNumChannels();
            if (r >= 2) {
                stereoSeparationR();
            } else {
                mRLList.add(rPath);
                onPreMergeL(lPath);
            }
        }
    }
}
