/*
 * Lists a set of Audio items in a vertical RecyclerView through an AudioPickerAdapter, and plays
 * or pauses the tapped item with a VirtualAudio player that is built on the first tap. A
 * case-insensitive name search gives the adapter only the matching items, and positiopSearch maps
 * result rows back to full-list indices for the selection fields; playPosition, however, counts
 * rows of the list on screen and is cleared whenever the search or the sort order changes.
 * refreshdata sorts mAudioList in place and looks the selected items up again in the new order.
 * The flags from setArguments are read in init, setVisibility must come before the list is
 * scrolled or tapped, and setSearchC needs the adapter and views that init makes.
 */
package com.fenvavan.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.adapter.AudioPickerAdapter;
import com.fenvavan.entity.Audio;
import com.fenvavan.interfaces.SetNextVisibility;
import com.fenvavan.util.FileSortHelper;
import com.fenvavan.util.FileUtils;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 录音fragment
 *
 */
public class SoundRecordingFragment extends Fragment implements AudioPickerAdapter.OnItemClickListener {
    private String TAG = "SoundRecordingFragment";
    private View mainView;
    private Context mContext;
    private RecyclerView rvSoundRecording;
    private ArrayList<Audio> mAudioList = new ArrayList<>();
    private AudioPickerAdapter mAudioPickerItem;
    /**
     * Request code passed to startActivityForResult by startRecord, so the recorder's result can
     * be told apart from other results.
     */
    private static final int VOICE_RESULT_CODE = 101;
    private SetNextVisibility mVisibility;
    public int currentSelectionPosition = -1;
    /**
     * Full-list indices of the selected items; outside a search this is the same list object the
     * adapter passed to onItemClick.
     */
    public ArrayList<Integer> cuurentSelectionPositions = new ArrayList<>();
    private VirtualAudio mVirtualAudio;
    private boolean isThree;
    private boolean isStereoMerge;
    private boolean isMultiSelect;
    /**
     * Display names parallel to mAudioList, so name i belongs to item i; it is rebuilt on every
     * replace or sort so that search indices match the list.
     */
    private List<String> audioName = new ArrayList<>();
    private FileSortHelper fileSortHelper;
    private RelativeLayout rlSearchResult;
    private TextView tvSearchResult;
    /**
     * Parallel to positiopSearch: result row r shows this list's item r, which is mAudioList item
     * positiopSearch.get(r).
     */
    private ArrayList<Audio> mSearchAudio = new ArrayList<>();
    private List<Integer> positiopSearch = new ArrayList<>();
    private boolean isSearch = false;
    /**
     * Row index, in the list on screen, of the item last played; -1 before the first play and
     * after any search or sort change.
     */
    private int playPosition = -1;
    private boolean tu = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_sound_recording, container, false);
        mContext = getContext();
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        /**
         * 设置Recyclerview view跟着变动
         */
        initializeOnScrollForRecyclerView();
    }

    private void init() {
        isSearch = false;
        fileSortHelper = new FileSortHelper();
        rvSoundRecording = (RecyclerView) mainView.findViewById(R.id.rv_sound_recording);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvSoundRecording.setLayoutManager(layoutManager);
        // The adapter gets the mode flags only here, so setArguments must be called before the
        // view is created.
        mAudioPickerItem = new AudioPickerAdapter(mContext, isMultiSelect, isThree, isStereoMerge, false);
        mAudioPickerItem.addAudioList(mAudioList);
        mAudioPickerItem.setOnItemClickListener(this);
        rvSoundRecording.setAdapter(mAudioPickerItem);
        rlSearchResult = (RelativeLayout) mainView.findViewById(R.id.rlSearchResult);
        tvSearchResult = (TextView) mainView.findViewById(R.id.tvSearchResult);
    }

    /**
     * 根据Recyclerview滚动方向显示和隐藏下一步控件
     */
    private void initializeOnScrollForRecyclerView() {
        rvSoundRecording.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means the list scrolled toward its end; zero or negative shows the
                // control. mVisibility is used without a check.
                if (dy > 0) {
                    //下滑  //隐藏
                    mVisibility.setNextGone();
                } else {
                    //上滑
                    mVisibility.setNextSo();
                }
            }
        });

    }

    public void addListAudio(ArrayList<Audio> mAudio) {
        // Keeps the caller's list object itself, so the in-place sort in refreshdata reorders the
        // caller's list too; the adapter is not given this list here.
        this.mAudioList = mAudio;
        audioName.clear();
        for (int i = 0; i < this.mAudioList.size(); i++) {
            audioName.add(this.mAudioList.get(i).getDisplay_name());
        }
    }

    /**
     * Item选中回调
     *
     * @param curPos    点击的item实际position
     * @param positions 选中item的positions集合
     * @param view
     */
    @Override
    public void onItemClick(int curPos, final ArrayList<Integer> positions, View view) {
        // During a search with results, curPos and positions are result-row indices mapped through
        // positiopSearch: with results at items 2 and 4, tapping row 0 sets
        // currentSelectionPosition to 2.
        if (isSearch && positiopSearch.size() > 0) {
            // Entries outside the results stay; the adapter's own list holds result rows only.
            if (cuurentSelectionPositions == positions) {
                cuurentSelectionPositions = new ArrayList<>();
            }
            if (curPos != -1) {
                currentSelectionPosition = positiopSearch.get(curPos);
                // Result items are removed and re-added from positions, so a deselected result row
                // also loses its full-list index.
                cuurentSelectionPositions.removeAll(positiopSearch);
                for (int i = 0; i < positions.size(); i++) {
                    cuurentSelectionPositions.add(positiopSearch.get(positions.get(i)));
                }
            } else {
                currentSelectionPosition = -1;
                cuurentSelectionPositions.removeAll(positiopSearch);
                for (int i = 0; i < positions.size(); i++) {
                    cuurentSelectionPositions.add(positiopSearch.get(positions.get(i)));
                }
            }
        } else {
            currentSelectionPosition = curPos;
            // Outside a search the adapter's indices already are full-list indices, and its list
            // is kept by reference.
            cuurentSelectionPositions = positions;
        }
        if (curPos != -1) {
            //尽可能保证item居于中间位置,外边界限制
            onItemSlide(curPos, view);
        }
        onItemPlayAudio(curPos, positions);
        // In multi-select mode the next control appears only once at least two items are selected;
        // in single-select mode every tap shows it.
        if(isMultiSelect){
            if(cuurentSelectionPositions.size()>1){
                mVisibility.setNextSo();
            }
        }else {
            mVisibility.setNextSo();
        }
    }

    /**
     * 控制item播放与暂停
     *
     * @param curPos
     * @param positions
     */
    private void onItemPlayAudio(int curPos, ArrayList<Integer> positions) {
        // The player is created lazily on the first tap.
        if (mVirtualAudio == null) {
            mVirtualAudio = new VirtualAudio(mContext);
        }
        if (curPos != -1) {
            // Unlike the selection, the comparison below uses curPos, a row of the list on screen;
            // setSearchC and refreshdata clear playPosition, so a row index is never compared with
            // one from another list.
            String url = isSearch ? mSearchAudio.get(curPos).getUrl() : mAudioList.get(curPos).getUrl();
            // Tapping the same row pauses it or, if it is not playing, calls start on it; another
            // row has the current player released and a new one built on its url and started.
            if (mVirtualAudio.isPlaying()) {
                // 在播放过程中，并且点击的就是当前位置
                if (playPosition == curPos) {
                    mVirtualAudio.pause();
                } else {
                    try {
                        mVirtualAudio.cleanUp();
                        mVirtualAudio = null;
                        mVirtualAudio = new VirtualAudio(mContext);
                        mVirtualAudio.addMusic(url);
                        mVirtualAudio.build();
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 停止播放过程中，并且点击的就是当前位置
                if (playPosition == curPos) {
                    mVirtualAudio.start();
                } else {
                    try {
                        mVirtualAudio.cleanUp();
                        mVirtualAudio = null;
                        mVirtualAudio = new VirtualAudio(mContext);
                        mVirtualAudio.addMusic(url);
                        mVirtualAudio.build();
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            playPosition = curPos;
        } else {
            // A cleared selection stops playback but keeps playPosition, so tapping that row again
            // calls start instead of building a new player.
            mVirtualAudio.stop();
        }
    }

    /**
     * 尽可能保证item居于中间位置
     *
     * @param curPos
     * @param view
     */
    private void onItemSlide(int curPos, View view) {
        if (curPos != -1) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int ScreenHeight = dm.heightPixels;
            int ScreenWidth = dm.widthPixels;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            //获取控件距离可视的位置总和

            int offser = location[1] - FileUtils.getStatusBarHeight(mContext);
            //获取滑动到中间位置时对应y值

            int halfOffset = (int) ((int) ScreenHeight / 2 - (ScreenWidth * 0.5) / 2);
            RecyclerView.LayoutManager manager = rvSoundRecording.getLayoutManager();
            // 当item靠近屏幕底部时才滑动
            if (ScreenHeight - (view.getHeight() * 1.5) < location[1]) {
                if (manager != null && manager instanceof LinearLayoutManager) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) manager;

                    if (halfOffset != offser) {
                        // Over 500 ms the row's offset slides from offser to halfOffset plus one
                        // row height, 890 in the example above.
                        final ValueAnimator ani = ValueAnimator.ofInt(offser, halfOffset + view.getHeight());
                        ani.setDuration(500);//设置动画的持续时间为500毫秒，默认是300毫秒
                        ani.setInterpolator(new LinearInterpolator());//设置动画插值器为线性插值器，动画为匀速运动
                        ani.addUpdateListener(
                                new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        // 滑动到目标位置
                                        int value = (int) animation.getAnimatedValue();
                                        // curPos is an adapter position, which during a search is
                                        // a result row.
                                        layoutManager.scrollToPositionWithOffset(curPos, value);
                                    }
                                }
                        );
                        ani.start();//开始执行
                    }

                }

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null until the first tap, because the player is built only in onItemPlayAudio.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
        }
    }

    /**
     * 录音跳转
     */
    private void startRecord() {
        // Starts an activity that handles the sound-recording action, using VOICE_RESULT_CODE as
        // the request code.
        Intent intent = new Intent();
        intent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, VOICE_RESULT_CODE);

    }


    /**
     * Does nothing before init has created the sort helper and the adapter.
     */
    public void refreshdata(FileSortHelper.SortMethod sortMethog) {
        //刷新列表顺序
        if (fileSortHelper != null && mAudioPickerItem != null) {
            fileSortHelper.setSortMethog(sortMethog);
            isSearch = false;
            playPosition = -1;
            // The selection is kept by item: the selected items' indices are looked up again in
            // the new order, here and in the adapter.
            Audio current = currentSelectionPosition != -1 ? mAudioList.get(currentSelectionPosition) : null;
            ArrayList<Audio> selected = new ArrayList<>();
            for (int i = 0; i < cuurentSelectionPositions.size(); i++) {
                selected.add(mAudioList.get(cuurentSelectionPositions.get(i)));
            }
            Collections.sort(mAudioList, fileSortHelper.getComparator());
            currentSelectionPosition = current != null ? mAudioList.indexOf(current) : -1;
            for (int i = 0; i < selected.size(); i++) {
                cuurentSelectionPositions.set(i, mAudioList.indexOf(selected.get(i)));
            }
            mAudioPickerItem.setP(currentSelectionPosition);
            mAudioPickerItem.setPosition(cuurentSelectionPositions, false);
            audioName.clear();
            for (int i = 0; i < mAudioList.size(); i++) {
                audioName.add(mAudioList.get(i).getDisplay_name());
            }
            mAudioPickerItem.addAudioList(mAudioList);
            mAudioPickerItem.setOnItemClickListener(this);
            rvSoundRecording.setAdapter(mAudioPickerItem);
        }
    }

    /**
     * isMultiSelect is also read on each tap and each search; the other flags reach the adapter
     * only in init.
     */
    public void setArguments(Context context, boolean isMultiSelect, boolean isThree, boolean isStereoMerge) {
        this.isThree = isThree;
        this.isStereoMerge = isStereoMerge;
        this.isMultiSelect = isMultiSelect;
    }

    /**
     * Returns this for chaining; it must be set before the list scrolls or is tapped.
     */
    public SoundRecordingFragment setVisibility(SetNextVisibility isVisibility) {
        this.mVisibility = isVisibility;
        return this;
    }

    public void setSearchC(String sivString) {
        // Cleared because row indices change with the list on screen, so the next tap always
        // builds a new player.
        playPosition = -1;
        // sivString must not be null, since equals is called on it.
        if (!sivString.equals("")) {
            mSearchAudio.clear();
            positiopSearch.clear();
            isSearch = true;
            for (int i = 0; i < audioName.size(); i++) {
                // Case-insensitive substring test: with names Rain, Brain, Sun the text "ra"
                // matches items 0 and 1, so positiopSearch becomes [0, 1].
                if (audioName.get(i).toUpperCase().indexOf(sivString.toUpperCase()) != -1) {
                    mSearchAudio.add(mAudioList.get(i));
                    positiopSearch.add(Integer.valueOf(i));  //记住原始顺序
                }
            }
            if (mSearchAudio.size() > 0) {
                if (!isMultiSelect) {
                    // The adapter's selection is cleared because its indices would now point at
                    // result rows; the fragment keeps its full-list selection for when the search
                    // is emptied.
                    mAudioPickerItem.setP(-1);
                } else {
                    if (cuurentSelectionPositions.size() > 0) {
                        if (tu)
                            mAudioPickerItem.setPosition(null, false);
                    }
                }

                rlSearchResult.setVisibility(View.GONE);
                mAudioPickerItem.addAudioList(mSearchAudio);
                mAudioPickerItem.setOnItemClickListener(this);
                rvSoundRecording.setAdapter(mAudioPickerItem);
            } else {
                // With no match the not-found text shows the query; the empty positiopSearch makes
                // onItemClick treat indices as full-list ones.
                mAudioPickerItem.addAudioList(mSearchAudio);
                mAudioPickerItem.setOnItemClickListener(this);
                rlSearchResult.setVisibility(View.VISIBLE);
                tvSearchResult.setText(getResources().getString(R.string.not_found, sivString));
                rvSoundRecording.setAdapter(mAudioPickerItem);
            }
        } else {
            // Emptied text ends the search and gives the adapter back the saved full-list
            // selection and the full list.
            rlSearchResult.setVisibility(View.GONE);
            isSearch = false;
            if (!isMultiSelect) {
                if (currentSelectionPosition != -1) {
                    mAudioPickerItem.setP(currentSelectionPosition);
                }
            } else {
                if (cuurentSelectionPositions.size() != 0) {
                    mAudioPickerItem.setPosition(cuurentSelectionPositions, false);
                }
            }
            mAudioPickerItem.addAudioList(mAudioList);
        }
    }
}
