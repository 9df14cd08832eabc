package com.fenvavan.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.VideoConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 提取音乐界面
 */
public class AudioExtractionActivity extends BaseActivity implements
        AudioExtractionAdapter.OnItemClickListener {

    private String TAG = "AudioExtractionActivity";

    private RecyclerView rvVideo;
    private AudioExtractionAdapter mAdapter;
    private Toolbar extractionToolbar;
    private SearchView mSearchView;
    private TextView tvTitle;
    private TextView title;
    private RelativeLayout rlSearchResult;
    private TextView tvSearchResult;
    /**
     * -1 means no video is selected; otherwise an index into mVideos while searching, or into
     * videos when not.
     */
    private int position = -1;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private CardView cvNext;
    private List<Video> videos = new ArrayList<Video>();
    /**
     * Rebuilt from videos on every query change and holds only the matching entries.
     */
    private List<Video> mVideos = new ArrayList<Video>();
    private String searchText = "";
    private boolean issearchMode = false;
    /**
     * Name of the selected video, kept so the selection can be found again once the query is
     * cleared; empty when nothing is selected.
     */
    private String name = "";
    /**
     * Index in videos to preselect after a search is cleared; keeps its last value when no name
     * matches.
     */
    private int positionTo = -1;

    /**
     * Exports the audio of the selected video to a temporary mp3 file and, on success, hands its
     * path back to the caller.
     */
    private void audioExtaction() {
        final VirtualAudio audio = new VirtualAudio(this);
        try {
            // position must index the same list the adapter is showing, which is why the search
            // flag picks the list.
            Video video = issearchMode ? mVideos.get(position) : videos.get(position);
            audio.addMusic(BaseVirtual.createMusic(video.getPath()));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        final String audioPath = FileUtils.getTempFileNameForSdcard("audio_extraction", "mp3");
        AudioConfig config = new VideoConfig();
        config.setAudioEncodingParameters(2, 44100, 128000);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        title = initProgressDialogTitle();
        dialog.setCustomTitle(title);
        dialog.setMessage(getString(R.string.audio_extration));
        // Back presses and outside touches are ignored, so the cancel button is the only way out
        // while exporting.
        dialog.setCancelable(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // As with any dialog button, pressing it also dismisses the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                audio.cancelExport();
            }
        });
        // Shown before the export starts so the first progress callbacks already have a visible
        // bar.
        dialog.show();
        audio.export(this, audioPath, config, new ExportListener() {
            @Override
            public void onExportEnd(int i, int subCode, String s) {
                // Undoes the keep-screen-on flag set in onExportStart, whatever the result.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                dialog.dismiss();
                audio.cleanUp();
                // Codes at or above RESULT_SUCCESS count as success; any lower code deletes the
                // output file.
                if (i >= BaseVirtual.RESULT_SUCCESS) {
                    gotoNext(audioPath);
                    AuditionActivity.gotoPlay(AudioExtractionActivity.this, audioPath, 669);
                } else {
                    com.alvaza.base.lib.utils.FileUtils.deleteAll(audioPath);
                }
            }

            @Override
            public void onExportStart() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public boolean onExporting(int i, int i1) {
                // The total is reapplied on every callback, so the bar follows whatever range the
                // export reports.
                dialog.setMax(i1);
                dialog.setProgress(i);
                return true;
            }
        });
    }

    /**
     * The caller reads the extracted file path from the "edit_result" extra.
     */
    private void gotoNext(String path) {
        Intent intent = new Intent();
        intent.putExtra("edit_result", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initDate() {
        new DataTask().execute();
    }

    /**
     * 创建进度对话框的居中标题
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

    private void initTitle() {
        extractionToolbar = findViewById(R.id.extractionToolbar);
        setSupportActionBar(extractionToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        extractionToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        extractionToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no query the back arrow leaves the screen.
                if (searchText.equals("")) {
                    finish();
                }
                // Emptying the text fires onQueryTextChange with an empty query, which restores
                // the full list; onCloseClicked is private, so reflection is used to collapse the
                // search view.
                if (mSearchAutoComplete.isShown()) {
                    try {
                        mSearchAutoComplete.setText("");
                        Method method = mSearchView.getClass().getDeclaredMethod(
                                "onCloseClicked");
                        method.setAccessible(true);
                        method.invoke(mSearchView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initView() {
        rlSearchResult = findViewById(R.id.rlSearchResult);
        tvSearchResult = findViewById(R.id.tvSearchResult);
        rvVideo = (RecyclerView) findViewById(R.id.rvVideo);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideo.setLayoutManager(manager);
        mAdapter = new AudioExtractionAdapter(this);
        mAdapter.setOnItemClickListener(this);
        rvVideo.setAdapter(mAdapter);
        cvNext = findViewById(R.id.cv_next);
        cvNext.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (position != -1) {
                    audioExtaction();
                } else {
                    onToast(getString(R.string.please_select_a_video));
                }
            }
        });
    }

    /**
     * Makes the private search plate transparent to hide the field's underline; if the field
     * cannot be read, the default look stays.
     */
    private void setUnderLinetransparent(SearchView searchView) {
        try {
            Class<?> argClass = searchView.getClass();
            // mSearchPlate是SearchView的一个私有属性，所以需要.setAccessible(true)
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from a launched screen is passed straight back, closing this one too.
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_extraction);
        // Keeps the layout left-to-right even under right-to-left locales.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tvTitle = findViewById(R.id.tvVideoType);
        initDate();
        initTitle();
        initView();
    }

    @SuppressLint("CutPasteId")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.extraction_menu_toolbar, menu);
        MenuItem searchItem = menu.findItem(R.id.item_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        mSearchView.onActionViewExpanded();
        mSearchView.setIconified(true);
        mSearchView.setSubmitButtonEnabled(true);
        setUnderLinetransparent(mSearchView);
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvTitle.setVisibility(View.GONE);
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tvTitle.setVisibility(View.VISIBLE);
                // Returning false lets the search view run its own close handling.
                return false;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on every text change, so submitting does nothing more.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchText = newText;
                if (!searchText.equals("")) {
                    issearchMode = true;
                    mAdapter.setPosition(-1);
                    mVideos.clear();
                    // Case-insensitive substring match on the name, e.g. "abc" matches
                    // "My_ABC.mp4".
                    for (int i = 0; i < videos.size(); i++) {
                        Video video = videos.get(i);
                        String u = video.getName().toUpperCase();
                        if (u.indexOf(newText.toUpperCase()) != -1) {
                            mVideos.add(video);
                        }
                    }
                    if (mVideos.size() > 0) {
                        rvVideo.setVisibility(View.VISIBLE);
                        rlSearchResult.setVisibility(View.GONE);
                        mAdapter.addAllShowFileNames(mVideos, true);
                    } else {
                        rlSearchResult.setVisibility(View.VISIBLE);
                        rvVideo.setVisibility(View.GONE);
                        // The empty list is still handed to the adapter so rows from an earlier
                        // query disappear.
                        mAdapter.addAllShowFileNames(mVideos, true);
                        tvSearchResult.setText(getString(R.string.not_found, newText));
                    }
                } else {
                    issearchMode = false;
                    // With no videos loaded, the views stay as the last search left them.
                    if (videos.size() > 0) {
                        // Unlike the search, this match is case-sensitive, and the last video
                        // whose name contains name wins.
                        if (!name.equals("")) {
                            for (int i = 0; i < videos.size(); i++) {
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
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
        mSearchAutoComplete.setHintTextColor(getResources().getColor(R.color.md_white_color_code));
        mSearchAutoComplete.setTextColor(getResources().getColor(R.color.md_white_color_code));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemPosition(int postion) {
        this.position = postion;
        // -1 clears the selection and greys the next button.
        if (postion == -1) {
            name = "";
            cvNext.setCardBackgroundColor(getResources().getColor(R.color.md_grey_400_color_code));
        } else {
            // The index refers to the list currently shown, so the name comes from the filtered
            // list while searching.
            if (issearchMode) {
                name = mVideos.get(postion).getName();
            } else {
                name = videos.get(postion).getName();
            }
            cvNext.setCardBackgroundColor(getResources().getColor(R.color.md_red_a200_color_code));
        }
    }

    /**
     * The video list is loaded in doInBackground and handed to the list in onPostExecute, on the UI
     * thread.
     */
    private final class DataTask extends AsyncTask<Void, Void, Void> {

        private List<Video> loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            loaded = VideoUtils.getVideos(AudioExtractionActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            videos = loaded;
            // onCreate calls initDate before initView, hence the check on mAdapter.
            if (null != mAdapter) {
                mAdapter.addAllShowFileNames(videos, true);
            }
        }
    }

}
