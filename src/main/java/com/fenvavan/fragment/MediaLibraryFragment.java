/*
 * Shows a list of Audio items in a vertical RecyclerView through an AudioPickerAdapter, plays or
 * pauses the tapped item with a VirtualAudio player, and keeps the selection as indices into the
 * full list mAudio. A case-insensitive name search gives the adapter only the matching items, and
 * positiopSearch maps each result row back to its full-list index, so onItemClick, onItemPlayAudio
 * and the selection fields all work in full-list indices. refreshdata sorts mAudio in place and
 * looks the selected items up again in the new order. The flags from setArguments and the item
 * from setP are read in init, so they must be set before the view is created; setSearchC needs the
 * adapter and views that init makes, and refreshdata does nothing before init. Scrolling toward
 * the end of the list hides the caller's next control, and any other scroll shows it.
 */
package com.fenvavan.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 本地音频fragment
 *
 */
public class MediaLibraryFragment extends Fragment implements AudioPickerAdapter.OnItemClickListener {
    private String TAG = "MediaLibraryFragment";
    private View mainView;
    private Context mContext;
    private RecyclerView rvAudioPicker;
    private SetNextVisibility mVisibility;
    private ArrayList<Audio> mAudio = new ArrayList<>();
    private AudioPickerAdapter mAudioPickerItem;
    /**
     * Read when init builds the adapter, and again on each tap and each search, so the fragment
     * and the adapter agree on single or multi-select mode.
     */
    private boolean isMultiSelect;
    /**
     * Full-list index of the last tapped item, or -1 after a tap that cleared the selection or
     * before any tap.
     */
    public int currentSelectionPosition = -1;
    /**
     * Full-list indices of the selected items; outside a search this is the very list object the
     * adapter passed to onItemClick, not a copy.
     */
    public ArrayList<Integer> cuurentSelectionPositions = new ArrayList<>();
    private VirtualAudio mVirtualAudio;
    private boolean isThree;
    private boolean isStereoMerge;
    /**
     * Display names parallel to mAudio, so name i belongs to mAudio item i; setSearchC matches
     * against it, which is why it is rebuilt whenever mAudio is replaced or re-sorted.
     */
    private List<String> audioName = new ArrayList<>();
    private FileSortHelper fileSortHelper;
    /**
     * Together with positiopSearch it forms two parallel lists: result row r shows mSearchAudio
     * item r, which is mAudio item positiopSearch.get(r).
     */
    private ArrayList<Audio> mSearchAudio = new ArrayList<>();
    private List<Integer> positiopSearch = new ArrayList<>();
    private RelativeLayout rlSearchResult;
    private TextView tvSearchResult;
    private boolean isSearch = false;
    /**
     * Set by setP and consumed once by the next init, which marks againEdit as selected in the
     * newly built adapter.
     */
    private boolean isAgainEdit = false;
    private int againEdit = -1;
    private int searchPosition = -1;
    private boolean tu = true;
    /**
     * Index into mAudio of the item last played, even when it was tapped during a search; -1
     * before the first play.
     */
    private int playPosition = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_media_library, container, false);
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

    /**
     * Queues position as the item to preselect: init, which runs on every view creation, hands it
     * to the adapter as both the single and the multi selection, so a call made after the view
     * exists shows only once the view is created again.
     */
    public void setP(int position) {
        isSearch = false;//点击本列表的item时，不处于搜索状态
        isAgainEdit = true;//是否重新编辑
        againEdit = position;//再编辑位置
        currentSelectionPosition = position;//当前选中位置
    }

    private void init() {
        isSearch = false;
        fileSortHelper = new FileSortHelper();
        mVirtualAudio = new VirtualAudio(mContext);
        rvAudioPicker = (RecyclerView) mainView.findViewById(R.id.rvAudio);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvAudioPicker.setLayoutManager(layoutManager);
        // The adapter gets the mode flags only here, so a later setArguments does not change an
        // adapter that is already built.
        mAudioPickerItem = new AudioPickerAdapter(mContext, isMultiSelect, isThree, isStereoMerge, false);
        if (isAgainEdit) {
            isAgainEdit = false;
            mAudioPickerItem.setP(againEdit);
            cuurentSelectionPositions.add(againEdit);
            mAudioPickerItem.setPosition(cuurentSelectionPositions, false);
        }
        mAudioPickerItem.addAudioList(mAudio);
        mAudioPickerItem.setOnItemClickListener(this);
        rvAudioPicker.setAdapter(mAudioPickerItem);
        rlSearchResult = (RelativeLayout) mainView.findViewById(R.id.rlSearchResult);
        tvSearchResult = (TextView) mainView.findViewById(R.id.tvSearchResult);
    }

    /**
     * 根据Recyclerview滚动方向显示和隐藏下一步控件
     */
    private void initializeOnScrollForRecyclerView() {
        rvAudioPicker.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means the list scrolled toward its end; zero or negative shows the
                // control again. mVisibility is used without a check, so setVisibility must run
                // before the list can scroll.
                if (dy > 0) {
                    //下滑  //隐藏
                    mVisibility.setNextGone();
                } else {
                    //上滑 // 显示
                    mVisibility.setNextSo();
                }
            }
        });

    }

    /**
     * 设置音频列表
     *
     * @param mAudio
     */
    public void addListAudio(ArrayList<Audio> mAudio) {
        // Keeps the caller's list object itself, so the in-place sort in refreshdata reorders the
        // caller's list too; the adapter is not given this list here.
        this.mAudio = mAudio;
        audioName.clear();
        for (int i = 0; i < this.mAudio.size(); i++) {
            audioName.add(this.mAudio.get(i).getDisplay_name());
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
        // During a search with results, curPos and positions are result-row indices and are mapped
        // through positiopSearch. Example: five items, the search matched items 1 and 3, so
        // positiopSearch is [1, 3]; tapping result row 1 gives curPos 1 and
        // currentSelectionPosition 3. With no results positiopSearch is empty and indices are
        // taken as they are.
        if (isSearch && positiopSearch.size() > 0) {
            // Entries outside the results stay; the adapter's own list holds result rows only.
            if (cuurentSelectionPositions == positions) {
                cuurentSelectionPositions = new ArrayList<>();
            }
            if (curPos != -1) {
                //这个是搜到内容要取到原始列表的位置
                currentSelectionPosition = positiopSearch.get(curPos);
                // Every result item is removed and then re-added from positions, so a deselected
                // result row also loses its full-list index.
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
            // Outside a search the adapter's indices already are full-list indices, and the
            // adapter's list is kept by reference.
            currentSelectionPosition = curPos;
            cuurentSelectionPositions = positions;
        }
        if (curPos != -1) {
            //尽可能保证item居于中间位置,外边界限制
            onItemSlide(curPos, view);
        }
        onItemPlayAudio(curPos, positions);
        // In multi-select mode the next control appears only once at least two items are selected,
        // and it is never hidden here; in single-select mode any tap shows it, even one that
        // clears the selection.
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
        if (mVirtualAudio == null) {
            mVirtualAudio = new VirtualAudio(mContext);
        }
        if (curPos != -1) {
            // url comes from the list on screen, while fullPos is the full-list index. Example:
            // item 3 is started from the full list, then a search shows it as result row 1;
            // tapping row 1 gives fullPos 3, which equals playPosition, so it pauses instead of
            // restarting.
            String url = isSearch ? mSearchAudio.get(curPos).getUrl() : mAudio.get(curPos).getUrl();
            int fullPos = isSearch ? positiopSearch.get(curPos) : curPos;
            // Tapping the same item pauses it or, if it is not playing, calls start on it; a
            // different item has the current player released and a new one built on its url and
            // started.
            if (mVirtualAudio.isPlaying()) {
                // 在播放过程中，并且点击的就是当前位置
                if (playPosition == fullPos) {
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
                        // If the url is rejected nothing plays, but playPosition is still set to
                        // the tapped item below.
                        e.printStackTrace();
                    }
                }
            } else {
                // 停止播放过程中，并且点击的就是当前位置
                if (playPosition == fullPos) {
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
            playPosition = fullPos;
        } else {
            // A tap that clears the selection stops playback but keeps playPosition, so tapping
            // that item again takes the start branch instead of building a new player.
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
            RecyclerView.LayoutManager manager = rvAudioPicker.getLayoutManager();
            // 当item靠近屏幕底部时才滑动
            if (ScreenHeight - (view.getHeight() * 1.5) < location[1]) {
                if (manager != null && manager instanceof LinearLayoutManager) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) manager;

                    if (halfOffset != offser) {
                        // Over 500 ms the row's offset from the list top slides from offser to
                        // halfOffset plus one row height, 890 in the example above.
                        final ValueAnimator ani = ValueAnimator.ofInt(offser, halfOffset + view.getHeight());
                        ani.setDuration(500);//设置动画的持续时间为500毫秒，默认是300毫秒
                        ani.setInterpolator(new LinearInterpolator());//设置动画插值器为线性插值器，动画为匀速运动
                        ani.addUpdateListener(
                                new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        // 滑动到目标位置
                                        int value = (int) animation.getAnimatedValue();
                                        // curPos is an adapter position; during a search the
                                        // adapter holds only the results, so it is a result row
                                        // there.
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

    /**
     * fragment停止时
     */
    @Override
    public void onStop() {
        super.onStop();
        // playPosition is kept, so tapping the same item after the fragment returns calls start on
        // the existing player.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
        }
    }

    public void refreshdata(FileSortHelper.SortMethod sortMethog) {
        //刷新列表顺序
        if (fileSortHelper != null && mAudioPickerItem != null) {
            fileSortHelper.setSortMethog(sortMethog);
            // The selection is kept by item: the selected items' indices are looked up again in
            // the new order, here and in the adapter.
            Audio current = currentSelectionPosition != -1 ? mAudio.get(currentSelectionPosition) : null;
            ArrayList<Audio> selected = new ArrayList<>();
            for (int i = 0; i < cuurentSelectionPositions.size(); i++) {
                selected.add(mAudio.get(cuurentSelectionPositions.get(i)));
            }
            Collections.sort(mAudio, fileSortHelper.getComparator());
            currentSelectionPosition = current != null ? mAudio.indexOf(current) : -1;
            for (int i = 0; i < selected.size(); i++) {
                cuurentSelectionPositions.set(i, mAudio.indexOf(selected.get(i)));
            }
            mAudioPickerItem.setP(currentSelectionPosition);
            mAudioPickerItem.setPosition(cuurentSelectionPositions, false);
            // Names follow the new order, so that search indices match it.
            audioName.clear();
            for (int i = 0; i < mAudio.size(); i++) {
                audioName.add(mAudio.get(i).getDisplay_name());
            }
            // The search is ended and playPosition cleared because the old indices no longer match
            // the sorted order, and the full list is shown again.
            isSearch = false;
            playPosition = -1;
            mAudioPickerItem.addAudioList(mAudio);
            mAudioPickerItem.setOnItemClickListener(this);
            rvAudioPicker.setAdapter(mAudioPickerItem);
        }
    }

    /**
     * @param context          上下文
     * @param isMultiSelect    是否是多选
     * @param isThree
     * @param isStereoMerge    是否是立体声合并
     */
    public void setArguments(Context context, boolean isMultiSelect, boolean isThree, boolean isStereoMerge) {
        // The flags reach the adapter only in init; isMultiSelect is also read on each tap and
        // each search.
        this.isMultiSelect = isMultiSelect;
        this.isThree = isThree;
        this.isStereoMerge = isStereoMerge;
    }

    /**
     * Returns this for chaining; it must be set before the list scrolls or is tapped, as both use
     * mVisibility without a check.
     */
    public MediaLibraryFragment setVisibility(SetNextVisibility isVisibility) {
        this.mVisibility = isVisibility;
        return this;
    }

    public void setSearchC(String sivString) {
        // sivString must not be null, since equals is called on it. Matching is a case-insensitive
        // substring test on the display names, skipping empty names: with names Rain, Brain, Sun
        // the text "ra" matches items 0 and 1, so positiopSearch becomes [0, 1].
        if (!sivString.equals("")) {//searchet 的text是否是空的

            mSearchAudio.clear();
            positiopSearch.clear();
            isSearch = true;
            for (int i = 0; i < audioName.size(); i++) {
                if (TextUtils.isEmpty(audioName.get(i))) {
                    continue;
                }
                if (audioName.get(i).toUpperCase().indexOf(sivString.toUpperCase()) != -1) {
                    mSearchAudio.add(mAudio.get(i));
                    positiopSearch.add(Integer.valueOf(i));  //记住原始顺序
                }
            }

            if (mSearchAudio.size() > 0) {
                // The adapter's selection is cleared because its indices would now point at result
                // rows; the fragment's own full-list selection is kept so it can be restored when
                // the search text is emptied.
                if (!isMultiSelect) {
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
                rvAudioPicker.setAdapter(mAudioPickerItem);

            } else {
                // With no match the adapter gets the empty list and the not-found text shows the
                // query; isSearch stays true, but the empty positiopSearch makes onItemClick treat
                // indices as full-list ones.
                mAudioPickerItem.addAudioList(mSearchAudio);
                mAudioPickerItem.setOnItemClickListener(this);
                rlSearchResult.setVisibility(View.VISIBLE);
                tvSearchResult.setText(getResources().getString(R.string.not_found, sivString));
                rvAudioPicker.setAdapter(mAudioPickerItem);
            }
        } else {
            // Emptied text ends the search and gives the adapter back the saved full-list
            // selection and the full list.
            rlSearchResult.setVisibility(View.GONE);
            isSearch = false;
            if (!isMultiSelect) {//单选状态下
                if (currentSelectionPosition != -1) {
                    mAudioPickerItem.setP(currentSelectionPosition);
                }
            } else {
                if (cuurentSelectionPositions.size() != 0) {
                    mAudioPickerItem.setPosition(cuurentSelectionPositions, false);//多选状态下
                }
            }
            mAudioPickerItem.addAudioList(mAudio);
        }
    }
}
