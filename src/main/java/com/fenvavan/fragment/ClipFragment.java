/*
 * Lists the audio files stored under the app's default audio folder, lets the user pick one or
 * several of them, and plays a preview of each picked item. onCreateView loads and filters the
 * list, and onViewCreated builds the adapter and the scroll listener on top of it. Each tap
 * arrives in onItemClick, which maps search-result rows back to full-list indexes, scrolls the row
 * into view, toggles playback and shows the host's next control. setSearchC and refreshdata swap
 * or reorder the adapter's list while keeping the selection by full-list index. The host must call
 * setArguments and setVisibility before the view is created.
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
import com.fenvavan.util.AudioUtils;
import com.fenvavan.util.FileSortHelper;
import com.fenvavan.util.FileUtils;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClipFragment extends Fragment implements AudioPickerAdapter.OnItemClickListener {
    private String TAG = "ClipFragment";
    private View mainView;
    private Context mContext;
    /**
     * The full, filtered list; every stored selection index points into this list, even while a
     * search is shown.
     */
    public ArrayList<Audio> mAudioList = new ArrayList<Audio>();
    private AudioPickerAdapter mAudioPickerItem;
    /**
     * Single-select choice as an index into mAudioList, or -1 when nothing is picked.
     */
    public int currentSelectionPosition=-1;
    /**
     * Multi-select choices as indexes into mAudioList. After a plain click this may be the very
     * list object the adapter passed in.
     */
    public ArrayList<Integer> cuurentSelectionPositions = new ArrayList<>();
    private SetNextVisibility mVisibility;
    private List<String> audioName = new ArrayList<String>();
    private FileSortHelper fileSortHelper;
    private RecyclerView rvAudio;
    private RelativeLayout rlSearchResult;
    private TextView tvSearchResult;
    private ArrayList<Audio> mSearchAudio = new ArrayList<>();
    /**
     * Maps each search-result row to its index in mAudioList. Example: names Ocean, Rain, Train
     * and search "rain" give rows Rain and Train, and this list holds 1 and 2.
     */
    private List<Integer> positiopSearch=new ArrayList<>();
    private boolean isSearch=false;
    /**
     * Row of the last started track, counted in whichever list was shown at the time; -1 forces
     * the next click to build a new player.
     */
    private int playPosition =-1;
    private boolean isMultiSelect,isThree,isStereoMerge;
    /**
     * Returns this so the call can be chained. The callback is used without a null check on scroll
     * and click, so it must be set first.
     */
    public ClipFragment setVisibility(SetNextVisibility visibility) {
        mVisibility = visibility;
        return this;
    }

    /**
     * Keeps only songs whose local path starts with the default audio path, sorted by date. audioName is
     * rebuilt in the same order, because setSearchC matches names by index into mAudioList.
     */
    private void addListAudio(){
        fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(FileSortHelper.SortMethod.date);
        List<Audio> audioListAll =  AudioUtils.getAllSongs(getContext(),fileSortHelper);

        String pathDefault = FileUtils.getAudioPath();

        mAudioList.clear();
        for (int i = 0; i < audioListAll.size(); i++) {
            Audio audio = audioListAll.get(i);
            if (!TextUtils.isEmpty(audio.getLocalPath()) && audio.getLocalPath().startsWith(pathDefault)) {
                mAudioList.add(audio);
            }
        }
        audioName.clear();
        for(int i=0;i<mAudioList.size();i++){
            audioName.add(mAudioList.get(i).getDisplay_name());
        }
    }
    /**
     * Read only by setSearchC, where it allows the multi-select marks to be cleared for the result
     * list.
     */
    private boolean keepSelection=true;
    private void initView() {
        isSearch=false;
        fileSortHelper = new FileSortHelper();
        mVirtualAudio = new VirtualAudio(mContext);
        rvAudio = (RecyclerView) mainView.findViewById(R.id.rvAudio);
        LinearLayoutManager mManager = new LinearLayoutManager(mContext);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAudio.setLayoutManager(mManager);

        mAudioPickerItem = new AudioPickerAdapter(mContext,isMultiSelect,isThree,isStereoMerge,false);
        mAudioPickerItem.addAudioList(mAudioList);
        mAudioPickerItem.setOnItemClickListener(this);
        rvAudio.setAdapter(mAudioPickerItem);
        rlSearchResult=mainView.findViewById(R.id.rlSearchResult);
        tvSearchResult=mainView.findViewById(R.id.tvSearchResult);
    }

    /**
     * When dy is positive (the content moves up), the next control is hidden; any other value,
     * including the 0 sent on layout, shows it.
     */
    private void initializeOnScrollForRecyclerView() {
        rvAudio.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    mVisibility.setNextGone();
                } else {
                    mVisibility.setNextSo();
                }
            }
        });
    }
    /**
     * Built in initView and rebuilt for each new track, because a built player is given its single
     * music path before build and start.
     */
    private VirtualAudio mVirtualAudio;

    /**
     * Playback toggle. The same row pauses when playing and resumes when paused, a different row
     * tears down the player and builds a new one for its URL, and -1 stops. position indexes
     * mSearchAudio during a search and mAudioList otherwise.
     */
    private void onItemPlayAudio(int position,ArrayList<Integer> selc) {
        if(mVirtualAudio == null){
            mVirtualAudio = new VirtualAudio(mContext);
        }
        if (position != -1) {
            Audio audio;
            if (isSearch ) {
                 audio = mSearchAudio.get(position);
            }  else {
                 audio = mAudioList.get(position);
            }
            String path = audio.getUrl();
            if (mVirtualAudio.isPlaying()) {
                if (playPosition == position) {
                    mVirtualAudio.pause();
                } else {
                    try {
                        mVirtualAudio.cleanUp();
                        mVirtualAudio = null;
                        mVirtualAudio = new VirtualAudio(mContext);
                        mVirtualAudio.addMusic(path);
                        mVirtualAudio.build();
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                if (playPosition == position) {
                    mVirtualAudio.start();
                } else {
                    try {
                        mVirtualAudio.cleanUp();
                        mVirtualAudio = null;
                        mVirtualAudio = new VirtualAudio(mContext);
                        mVirtualAudio.addMusic(path);
                        mVirtualAudio.build();
                        mVirtualAudio.start();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Stored after any branch, so a later click on this row is treated as pause or resume.
            playPosition = position;

        } else {
            mVirtualAudio.stop();
        }
    }

    /**
     * Scrolls a tapped row that lies near the bottom of the screen up toward the middle. Example:
     * a screen of 2000 by 1000 px gives a target of 2000/2 - 1000*0.25 = 750. A 100 px row counts
     * as near the bottom when its top is below 2000 - 150 = 1850, and it is then animated from its
     * current offset to 850 over 500 ms.
     */
    private void onItemSlide(int position, View v) {
        if(position!=-1){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Screen position minus the status bar height, which puts it close to the offset that
            // scrollToPositionWithOffset expects.
            int itemY=location[1] - FileUtils.getStatusBarHeight(mContext);
            int itemY_center=(int)(height/2-width*0.5/2);
            RecyclerView.LayoutManager layoutManager = rvAudio.getLayoutManager();
            if (height - v.getHeight() * 1.5 < location[1] && layoutManager != null) {
                if (layoutManager instanceof LinearLayoutManager) {
                    final LinearLayoutManager mLayoutManager = ((LinearLayoutManager) layoutManager);
                    if (itemY_center != itemY) {
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(itemY, itemY_center + v.getHeight());
                        valueAnimator.setDuration(500);
                        valueAnimator.setInterpolator(new LinearInterpolator());
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                // Each frame places the row at the animated offset from the top of
                                // the list, so the list slides instead of jumping.
                                mLayoutManager.scrollToPositionWithOffset(position, value);
                            }
                        });
                        valueAnimator.start();
                    }
                }
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is loaded here, before onViewCreated runs initView, so the adapter is built
        // with the items already in mAudioList.
        mainView = inflater.inflate(R.layout.fragment_clip, container, false);
        mContext = getContext();
        addListAudio();
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainView = null;
    }
    @Override
    public void onItemClick(int position,ArrayList<Integer> selc,View v) {
        if(isSearch&& positiopSearch.size()>0){
            // Entries outside the results stay; the adapter's own list holds result rows only.
            if(cuurentSelectionPositions==selc){
                cuurentSelectionPositions=new ArrayList<>();
            }
            if(position !=-1 ){
                currentSelectionPosition=positiopSearch.get(position);
                cuurentSelectionPositions.removeAll(positiopSearch);
                for(int i=0;i<selc.size();i++){
                    cuurentSelectionPositions.add(positiopSearch.get(selc.get(i)));
                }

            }else{
                currentSelectionPosition=-1;
                cuurentSelectionPositions.removeAll(positiopSearch);
                for(int i=0;i<selc.size();i++){
                    cuurentSelectionPositions.add(positiopSearch.get(selc.get(i)));
                }

            }
        }else{
            currentSelectionPosition = position;
            cuurentSelectionPositions=selc;
        }

        if(position!=-1){
            onItemSlide(position, v);
        }

        onItemPlayAudio(position,selc);

        // Multi-select shows the next control only once more than one item is chosen;
        // single-select shows it on every click, including a deselect.
        if(isMultiSelect){
            if(cuurentSelectionPositions.size()>1) {
                mVisibility.setNextSo();
            }
        }else{
            mVisibility.setNextSo();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
        }
    }

    /**
     * Works only after initView has made fileSortHelper. Sorts mAudioList in place, then leaves
     * search mode and shows the full list again. Example: list A, B, C with C selected at 2
     * becomes C, A, B, and indexOf moves the selection to 0.
     */
    public void refreshdata(FileSortHelper.SortMethod method){
        if(fileSortHelper!=null){
            fileSortHelper.setSortMethog(method);
            // The selection is kept by item: the selected items' indexes are looked up again in
            // the new order, here and in the adapter.
            Audio current=currentSelectionPosition!=-1?mAudioList.get(currentSelectionPosition):null;
            ArrayList<Audio> selected=new ArrayList<>();
            for(int i=0;i<cuurentSelectionPositions.size();i++){
                selected.add(mAudioList.get(cuurentSelectionPositions.get(i)));
            }
            Collections.sort(mAudioList,fileSortHelper.getComparator());
            currentSelectionPosition=current!=null?mAudioList.indexOf(current):-1;
            for(int i=0;i<selected.size();i++){
                cuurentSelectionPositions.set(i,mAudioList.indexOf(selected.get(i)));
            }
            // These must run after the sort, because the adapter marks rows by index.
            mAudioPickerItem.setP(currentSelectionPosition);
            mAudioPickerItem.setPosition(cuurentSelectionPositions,false);
            // Rebuilt after the sort so that setSearchC still pairs each name with its item by
            // index.
            audioName.clear();
            for(int i=0;i<mAudioList.size();i++){
                audioName.add(mAudioList.get(i).getDisplay_name());
            }
            isSearch=false;
            // The old play index named a row in the previous order; -1 makes the next click load
            // its track afresh.
            playPosition=-1;
            rlSearchResult.setVisibility(View.GONE);
            mAudioPickerItem.addAudioList(mAudioList);
            mAudioPickerItem.setOnItemClickListener(this);
            rvAudio.setAdapter(mAudioPickerItem);
        }

    }

    /**
     * Must come before onViewCreated, because initView passes these flags to the adapter's
     * constructor.
     */
    public void setArguments(boolean isMultiSelect,boolean isThree,boolean isStereoMerge){
        this.isThree=isThree;
        this.isStereoMerge=isStereoMerge;
        this.isMultiSelect=isMultiSelect;
    }
    /**
     * Matches case-insensitively on any part of the display name. A non-empty text shows the hits,
     * or the not-found message with the text filled in; an empty text restores the full list and
     * the stored selection. st must not be null.
     */
    public void setSearchC(String st) {
        // Rows are about to change meaning, so the next click must not be read as a pause or
        // resume.
        playPosition=-1;
        if(!st.equals(""))
        {
            mSearchAudio.clear();
            positiopSearch.clear();
            isSearch = true;
            for(int i=0;i<audioName.size();i++)
            {
                if(audioName.get(i).toUpperCase().indexOf(st.toUpperCase()) != -1){
                    mSearchAudio.add(mAudioList.get(i));
                    positiopSearch.add(i);

                }
            }
            if(mSearchAudio.size()>0){
                // Single-select clears the adapter's selection, since the full-list index would
                // point at the wrong row of the result list; the index is kept for the restore.
                if(!isMultiSelect){
                    mAudioPickerItem.setP(-1);
                }else{
                    if(cuurentSelectionPositions.size()>0&&keepSelection){
                        mAudioPickerItem.setPosition(null,false);
                    }
                }
                rlSearchResult.setVisibility(View.GONE);

                mAudioPickerItem.addAudioList(mSearchAudio);
                mAudioPickerItem.setOnItemClickListener(this);
                rvAudio.setAdapter(mAudioPickerItem);
            }else{
                mAudioPickerItem.addAudioList(mSearchAudio);
                mAudioPickerItem.setOnItemClickListener(this);
                rlSearchResult.setVisibility(View.VISIBLE);
                tvSearchResult.setText(getResources().getString(R.string.not_found,st));
                rvAudio.setAdapter(mAudioPickerItem);

            }



        }else{
            rlSearchResult.setVisibility(View.GONE);
            isSearch=false;
            // Stored indexes are full-list indexes, so they are handed back as they are before the
            // full list is loaded.
            if(isMultiSelect){
                if(cuurentSelectionPositions.size()!=0){
                    mAudioPickerItem.setPosition(cuurentSelectionPositions,false);
                }
            }else{
                if(currentSelectionPosition !=-1){
                    mAudioPickerItem.setP(currentSelectionPosition);
                }
            }
            mAudioPickerItem.addAudioList(mAudioList);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initializeOnScrollForRecyclerView();
    }
}
