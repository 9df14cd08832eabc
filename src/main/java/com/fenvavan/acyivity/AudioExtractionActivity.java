/*
 * Lists the device's videos, lets the user filter them by name from a toolbar search view, and
 * extracts the chosen video's audio to a temporary MP3 file. Videos load on a background thread
 * into the full list and then into the adapter. The adapter reports each selection through
 * onItemPosition, which enables the next button. Pressing that button exports the audio with
 * VirtualVideo behind a progress dialog, then opens a playback screen with request code 669. An OK
 * result from that screen is passed back to this activity's caller. While a query is active, the
 * selected position indexes the filtered list instead of the full one.
 */
package com.fenvavan.acyivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.adapter.AudioExtractionAdapter;
import com.fenvavan.api.BaseActivity;
import com.fenvavan.entity.Video;
import com.fenvavan.util.FileUtils;
import com.fenvavan.util.VideoUtils;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AudioExtractionActivity extends BaseActivity implements AudioExtractionAdapter.OnItemClickListener {
    private String TAG = AudioExtractionActivity.class.getSimpleName();
    private Toolbar extractionToolbar;
    private RecyclerView rvVideo;
    private AudioExtractionAdapter mAdapter;
    /**
     * Index of the selected row in the list currently shown, or -1 for none; only onItemPosition
     * changes it.
     */
    private int position = -1;
    /**
     * Full list; initDate replaces this reference with the background query's result rather than
     * filling it.
     */
    List<Video> videos = new ArrayList<>();
    /**
     * Filtered subset, cleared and rebuilt on every non-empty query.
     */
    List<Video> mVideos = new ArrayList<>();
    /**
     * Last query text; while it is empty the back icon closes the screen instead of closing the
     * search.
     */
    private String searchText = "";
    private boolean issearchMode = false;
    private SearchView mSearchView;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private RelativeLayout rlSearchResult;
    private TextView tvSearchResult, tvTitle;
    /**
     * Name of the selected video, kept so the same row can be found again in the full list after
     * the search is cleared.
     */
    private String name = "";
    /**
     * Row the adapter highlights when the query is cleared; it keeps its old value if no name
     * matches.
     */
    private int positionTo = -1;
    /**
     * Set in onDestroy so a video load that finishes late does not feed the adapter of a destroyed
     * screen.
     */
    private boolean exitThread = false;
    private ProgressDialog horizontalProgressDialog;
    private TextView title;
    private CardView cvNext;
    private Music mMusic;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is forwarded and ends this screen; any other result leaves it open so
        // another video can be picked.
        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_extraction);
        exitThread = false;
        // setLayoutDirection exists only from API 17, so older devices skip forcing left-to-right
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        tvTitle = (TextView) findViewById(R.id.tvVideoType);
        initTitle();
        initView();
        initDate();
    }

    private void initTitle() {
        extractionToolbar = (Toolbar)
                findViewById(R.id.extractionToolbar);
        setSupportActionBar(extractionToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        extractionToolbar.setNavigationIcon(R.drawable.icon_back);
        extractionToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty query the back icon finishes the activity; otherwise it clears the
                // text and collapses the search view below.
                if (searchText.equals("")) {
                    finish();
                }
                if (mSearchAutoComplete.isShown()) {
                    try {
                        mSearchAutoComplete.setText("");
                        // The collapse method is not public, so it is looked up by name and made
                        // accessible; any reflection failure is only logged.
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

    private void initView() {
        rlSearchResult = (RelativeLayout) findViewById(R.id.rlSearchResult);
        tvSearchResult = (TextView) findViewById(R.id.tvSearchResult);
        rvVideo = (RecyclerView) findViewById(R.id.rvVideo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideo.setLayoutManager(layoutManager);
        mAdapter = new AudioExtractionAdapter(this);
        mAdapter.setOnItemClickListener(this);
        rvVideo.setAdapter(mAdapter);
        cvNext = (CardView) findViewById(R.id.cv_next);
        // Stays disabled until onItemPosition reports a real selection.
        cvNext.setEnabled(false);
        cvNext.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                if (position != -1) {
                    audioExtaction();
                } else {
                    onToast(getString(R.string.please_select_a_video));
                }
            }
        });
    }

    private void audioExtaction() {
        final VirtualVideo exportVideo = new VirtualVideo();
        // position indexes the list being shown: mVideos in search mode, otherwise videos.
        mMusic = VirtualVideo.createMusic((issearchMode ? mVideos : videos).get(position).getPath());
        // A failure to add the track is only logged; the export call below still runs.
        try {
            exportVideo.addMusic(mMusic);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Temporary sdcard file with an "audio_extraction" prefix and an mp3 extension; failed or
        // cancelled exports delete it again.
        final String path = FileUtils.getTempFileNameForSdcard("audio_extraction", "mp3");
        VideoConfig config = new VideoConfig();
        // The three values read as channel count, sample rate in Hz and bit rate: stereo, 44100
        // Hz, 128000 bit/s.
        config.setAudioEncodingParameters(2, 44100, 128000);
        exportVideo.export(this, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
                // Keeps the screen awake during the export; onExportEnd clears the flag on every
                // result code.
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                horizontalProgressDialog = new ProgressDialog(AudioExtractionActivity.this);
                horizontalProgressDialog
                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                title = initProgressDialogTitle();
                horizontalProgressDialog.setCustomTitle(title);
                horizontalProgressDialog.setMessage(getString(R.string.audio_extration));
                // Back presses and outside touches cannot close the dialog, so its Cancel button
                // is the only way to stop the export.
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCancelable(false);
                horizontalProgressDialog.setCanceledOnTouchOutside(false);
                horizontalProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exportVideo.cancelExport();
                            }
                        });
                horizontalProgressDialog.show();
            }

            @Override
            public boolean onExporting(int progress, int max) {

                // The maximum is set again before each progress value, so the bar follows whatever
                // scale the exporter reports. For example, 50 of 100 shows half full.
                horizontalProgressDialog.setMax(max);
                horizontalProgressDialog.setProgress(progress);

                if (progress == max)
                    horizontalProgressDialog.dismiss();

                return true;
            }

            @Override
            public void onExportEnd(int resultCode) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Codes at or above the success constant count as success. The new file then opens
                // in AuditionActivity, and onActivityResult relays that screen's OK result.
                if (resultCode >= VirtualVideo.RESULT_SUCCESS) {
                    AuditionActivity.gotoPlay(AudioExtractionActivity.this, path, 669);
                } else {
                    // A user cancel ends without a toast. Any other failure shows the no-audio
                    // message. Either way the partial file is removed.
                    if (resultCode != VirtualVideo.RESULT_EXPORT_CANCEL) {
                        onToast(R.string.video_no_audio);
                    }
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(path);
                }
            }
        });

    }

    /**
     * Custom centered, black 18sp title for the progress dialog.
     */
    private TextView initProgressDialogTitle() {
        TextView tv = new TextView(this);
        tv.setText(R.string.audio_extraction);
        tv.setPadding(10, 10, 10, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.black));
        tv.setTextSize(18);
        return tv;
    }

    private void initDate() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Runs off the main thread; the assignment replaces the whole list, so onEnd must
                // use this same field.
                videos = VideoUtils.getVideos(AudioExtractionActivity.this);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Skips the update if the screen was destroyed while the load was running.
                if (mAdapter != null && !exitThread) {
                    mAdapter.addAllShowFileNames(videos, true);
                }
            }
        });
    }

    @Override
    @SuppressLint("CutPasteId")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.extraction_menu_toolbar, menu);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.item_search));
        mSearchView.setQueryHint(getString(R.string.search_hint));
        // Expanding and then iconifying leaves the search view collapsed to its icon at start.
        mSearchView.onActionViewExpanded();
        mSearchView.setIconified(true);
        mSearchView.setSubmitButtonEnabled(true);
        // The reflection helper clears the search field's underline background.
        setUnderLinetransparent(mSearchView);
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitle.setVisibility(View.GONE);
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tvTitle.setVisibility(View.VISIBLE);
                return false;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                tvTitle.setVisibility(View.GONE);
                searchText = newText;
                // A non-empty query is a case-insensitive substring match, done by upper-casing
                // both sides. For example, "cat" matches "My_CAT.mp4".
                if (!newText.equals("")) {
                    issearchMode = true;
                    mVideos.clear();
                    for (int i = 0; i < videos.size(); i++) {
                        if (videos.get(i).getName().toUpperCase().indexOf(newText.toUpperCase()) != -1) {
                            mVideos.add(videos.get(i));
                        }
                    }
                    if (mVideos.size() > 0) {
                        rvVideo.setVisibility(View.VISIBLE);
                        rlSearchResult.setVisibility(View.GONE);
                        mAdapter.addAllShowFileNames(mVideos, true);
                    } else {
                        rlSearchResult.setVisibility(View.VISIBLE);
                        rvVideo.setVisibility(View.GONE);
                        // The empty result list is still handed to the adapter, so no stale rows
                        // stay behind the not-found message.
                        mAdapter.addAllShowFileNames(mVideos, true);
                        tvSearchResult.setText(getString(R.string.not_found, newText));
                    }
                } else {
                    // Clearing the query shows the full list again. If it is empty, the adapter is
                    // left unchanged.
                    issearchMode = false;
                    if (videos.size() > 0) {
                        if (!name.equals("")) {
                            for (int i = 0; i < videos.size(); i++) {
                                // This match is case-sensitive and the loop does not stop, so the
                                // last match wins. For example, name "clip" over "clip1" and
                                // "clip2" gives positionTo 1.
                                if (videos.get(i).getName().indexOf(name) != -1) {
                                    positionTo = i;
                                }
                            }
                        }
                        rvVideo.setVisibility(View.VISIBLE);
                        rlSearchResult.setVisibility(View.GONE);
                        mAdapter.setPosition(positionTo);
                        mAdapter.addAllShowFileNames(videos, true);
                    }
                }
                return true;
            }
        });
        // The inner edit field is found by its id so that its text and hint can be colored white.
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        mSearchAutoComplete.setHintTextColor(getResources().getColor(R.color.md_white_color_code));
        mSearchAutoComplete.setTextColor(getResources().getColor(R.color.md_white_color_code));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Looks up the search plate field by name and makes its background transparent; a missing
     * field or denied access is only logged.
     */
    private void setUnderLinetransparent(SearchView searchView) {
        try {
            Class<?> argClass = searchView.getClass();
            // mSearchPlate是EditText布局的父布局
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

    @Override
    protected void onDestroy() {
        // Set before anything else so that a background load still running sees it when its onEnd
        // fires.
        exitThread = true;
        super.onDestroy();
        if (videos != null) {
            int lenght = videos.size();
            // Recycles each thumbnail bitmap that is still live before clearing the list. Null
            // entries and already recycled bitmaps are skipped.
            for (int i = 0; i < lenght; i++) {
                Video item = videos.get(i);
                if (item != null && item.getBitmap() != null && !item.getBitmap().isRecycled()) {
                    item.getBitmap().recycle();
                }
            }
            videos.clear();
        }
    }

    /**
     * Adapter callback; -1 means the selection was removed, which greys out and disables the next
     * button.
     */
    @Override
    public void onItemPosition(int position) {
        this.position = position;
        if (position == -1) {
            name = "";
            cvNext.setCardBackgroundColor(getResources().getColor(R.color.md_grey_400_color_code));
            cvNext.setEnabled(false);
        } else {
            // The name is read from whichever list is on screen, matching the index used by
            // audioExtaction.
            if (issearchMode) {
                name = mVideos.get(position).getName();
            } else {
                name = videos.get(position).getName();
            }
            cvNext.setCardBackgroundColor(getResources().getColor(R.color.md_red_a200_color_code));
            cvNext.setEnabled(true);
        }
    }
}
