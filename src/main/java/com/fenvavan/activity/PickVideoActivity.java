/*
 * Lets the user pick one video from the device and passes it on to DubbingVideoActivity. A
 * background DataTask loads every video into `videos`, and the list is shown through
 * AudioExtractionAdapter. A toolbar SearchView filters the names into `mVideos` on every
 * keystroke, and `issearchMode` records which of the two lists is on screen. The adapter reports
 * taps through onItemPosition, which stores the index and name and recolours the next button.
 * Tapping next opens the dubbing screen with request code 0. When that screen returns RESULT_OK,
 * this activity finishes too.
 */
package com.fenvavan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.fenvavan.util.VideoUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PickVideoActivity extends BaseActivity implements AudioExtractionAdapter.OnItemClickListener {

    private String         TAG             = "AudioExtractionActivity";

    private RecyclerView   rvVideo;
    private RelativeLayout rlSearchResult;
    private TextView       tvSearchResult;

    private Toolbar                    extractionToolbar;
    private AudioExtractionAdapter     mAdapter;
    /**
     * Index of the selected row, or -1 for none. It points into `mVideos` while searching and into
     * `videos` otherwise, so it is only meaningful together with `issearchMode`.
     */
    private int                        position        = -1;
    /**
     * `videos` is the full list and its reference is replaced when DataTask finishes; `mVideos` is
     * the filtered subset, cleared and rebuilt for each non-empty query.
     */
    private List<Video>                videos          = new ArrayList<>();
    private List<Video>                mVideos         = new ArrayList<>();

    private String                     searchText      = "";
    private boolean                    issearchMode    = false;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    /**
     * `name` is the last selected video's name, kept so the selection can be found again when the
     * query is cleared; `positionTo` is the index recovered from it.
     */
    private String                        name         ="";
    private int                           positionTo   = -1;
    private SearchView                    mSearchView;
    private TextView tvTitle;
    private CardView cvNext;

    /**
     * Hands `result` back to the caller under the "edit_result" extra with RESULT_OK, then closes.
     */
    private void gotoNext(String result){
        Intent intent = new Intent();
        intent.putExtra("edit_result", result);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void initDate() {
        // The scan runs off the main thread; its result reaches the screen in
        // DataTask.onPostExecute.
        new DataTask().execute();
    }

    private TextView initProgressDialogTitle() {
        TextView textView = new TextView(this);
        textView.setText(R.string.audio_extraction);
        textView.setPadding(10, 10, 10, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setTextSize(18);
        return textView;
    }

    private void initTitle(){
        extractionToolbar = (Toolbar) findViewById(R.id.extractionToolbar);
        setSupportActionBar(extractionToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        extractionToolbar.setNavigationIcon(R.drawable.icon_audio_back);
        extractionToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no query the activity finishes; the search-field check below still runs
                // afterwards.
                if (searchText.equals("")) {
                    finish();
                }
                if (mSearchAutoComplete.isShown()) {
                     try {
                       // Clearing the text fires onQueryTextChange with an empty string, which
                       // brings the full list back before the field is closed.
                       mSearchAutoComplete.setText("");
                       // SearchView has no public way to close itself, so call its private handler
                       Method method = mSearchView.getClass().getDeclaredMethod("onCloseClicked");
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
        rlSearchResult = (RelativeLayout) findViewById(R.id.rlSearchResult);
        tvSearchResult = (TextView) findViewById(R.id.tvSearchResult);

        rvVideo = (RecyclerView) findViewById(R.id.rvVideo);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideo.setLayoutManager(manager);
        mAdapter = new AudioExtractionAdapter(this);
        mAdapter.setOnItemClickListener(this);
        rvVideo.setAdapter(mAdapter);

        cvNext = (CardView) findViewById(R.id.cv_next);
        cvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(position != -1){
                    // Read from the list the adapter is showing, so that `position` matches the
                    // row the user tapped.
                    Video selected = issearchMode ? mVideos.get(position) : videos.get(position);
                    // Request code 0 is the one onActivityResult checks before closing this
                    // picker.
                    startActivityForResult(DubbingVideoActivity.getIntent(PickVideoActivity.this, selected),0);
                }else{
                    onToast(getString(R.string.please_select_a_video));
                }
            }
        });
    }

    private void setUnderLinetransparent(SearchView searchView) {
        try {
            // Reaches SearchView's private `mSearchPlate` to hide its underline; on failure the
            // error is only logged and the default underline stays.
            Field mDrawable = searchView.getClass().getDeclaredField("mSearchPlate");
            mDrawable.setAccessible(true);
            View view = (View) mDrawable.get(searchView);
            view.setBackgroundColor(Color.TRANSPARENT);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the dubbing screen closes the picker; a cancel returns the
        // user here to choose again.
        if(requestCode == 0 && resultCode == RESULT_OK){
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_video);
        // Forces left-to-right layout even under right-to-left locales.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tvTitle = findViewById(R.id.tvVideoType);
        // The task's onPostExecute runs on the main thread after onCreate returns, so initView has
        // created `mAdapter` by then.
        initDate();
        initTitle();
        initView();
    }

    @SuppressLint("CutPasteId")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.extraction_menu_toolbar, menu);
        MenuItem item = menu.findItem(R.id.item_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        mSearchView.onActionViewExpanded();
        mSearchView.setIconified(true);
        mSearchView.setSubmitButtonEnabled(true);
        setUnderLinetransparent(mSearchView);
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is hidden while the search field is open and shown again in onClose
                // below.
                tvTitle.setVisibility(View.GONE);
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tvTitle.setVisibility(View.VISIBLE);
                // Returning false lets SearchView carry out its default collapse.
                return false;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextSubmit(String queryText) {
                // Submit is consumed without further action because filtering already happens on
                // each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                PickVideoActivity.this.searchText = searchText;
                if(!searchText.equals("")){
                    issearchMode = true;
                    // The old selection is dropped because its index referred to the previous
                    // list.
                    mAdapter.setPosition(-1);
                    mVideos.clear();
                    for (int i = 0; i < videos.size(); i++) {
                        Video video = videos.get(i);
                        // Case-insensitive substring match: the query "cat" matches "My_Cat.mp4"
                        // because "MY_CAT.MP4" contains "CAT".
                        if (video.getName().toUpperCase().indexOf(searchText.toUpperCase()) != -1) {
                            mVideos.add(video);
                        }
                    }
                    if (mVideos.size() > 0) {
                        rvVideo.setVisibility(View.VISIBLE);
                        rlSearchResult.setVisibility(View.GONE);
                        mAdapter.addAllShowFileNames(mVideos,true);
                    } else {
                        rlSearchResult.setVisibility(View.VISIBLE);
                        rvVideo.setVisibility(View.GONE);
                        // The empty list is still passed to the adapter so that rows from the
                        // previous query are cleared.
                        mAdapter.addAllShowFileNames(mVideos,true);
                        tvSearchResult.setText(getString(R.string.not_found,searchText));
                    }
                }else{
                    issearchMode = false;
                    if (videos.size() > 0) {
                        // Finds the previous selection in the full list by name. The check is a
                        // case-sensitive substring test over every entry, and the last matching
                        // index is kept. With an empty `name`, `positionTo` keeps its earlier
                        // value.
                        if(!name.equals("")) {
                            for (int i = 0; i < videos.size(); i++) {
                                if (videos.get(i).getName().indexOf(name) != -1) {
                                    positionTo = i;
                                }
                            }
                        }
                        rvVideo.setVisibility(View.VISIBLE);
                        rlSearchResult.setVisibility(View.GONE);
                        // The restored position is given to the adapter before the list, so the
                        // row is highlighted when the list is redrawn.
                        mAdapter.setPosition(positionTo);
                        mAdapter.addAllShowFileNames(videos,true);
                    }
                }
                return true;
            }
        });
        // Finds the SearchView's inner text field by the appcompat id to colour its hint and text;
        // the navigation click handler also uses it.
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
        mSearchAutoComplete.setHintTextColor(getResources().getColor(R.color.md_white_color_code));
        mSearchAutoComplete.setTextColor(getResources().getColor(R.color.md_white_color_code));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the device's videos on a worker thread. The `loaded` field carries the result from
     * doInBackground to onPostExecute on the main thread.
     */
    private final class DataTask extends AsyncTask<Void, Void, Void> {

        private List<Video> loaded;

        protected Void doInBackground(Void[] voidArr) {
            loaded = VideoUtils.getVideos(PickVideoActivity.this);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            // The list reference is swapped, so later filtering and selection use the new list.
            videos = loaded;
            if (mAdapter != null) {
                mAdapter.addAllShowFileNames(videos,true);
            }
        }
    }

    /**
     * Adapter callback. -1 means nothing is selected: the name is cleared and the next button
     * turns grey. Otherwise the name is taken from whichever list is shown and the button turns
     * red.
     */
    public void onItemPosition(int position) {
        this.position = position;
        if(position == -1){
            name = "";
            cvNext.setCardBackgroundColor(getResources().getColor(R.color.md_grey_400_color_code));
        }else{
            if(issearchMode)
                name = mVideos.get(position).getName();
            else
                name = videos.get(position).getName();
            cvNext.setCardBackgroundColor(getResources().getColor(R.color.md_red_a200_color_code));
        }
    }
}
