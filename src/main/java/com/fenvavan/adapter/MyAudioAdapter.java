/*
 * Shows saved audio items sorted by date through FileSortHelper, each row giving the name, an m:ss
 * duration and a year-month-day date. Every row wires three clickable areas to the same listener
 * callback, which receives the tapped view so the caller can tell which area was hit. The listener
 * must be set before any tap.
 */
package com.fenvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.entity.Audio;
import com.fenvavan.util.FileSortHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MyAudioAdapter extends RecyclerView.Adapter<MyAudioAdapter.ViewHolder> {
    private String TAG = "MyAudioAdapter";


    private List<Audio> myListAudio = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;
    private FileSortHelper fileSortHelper;

    /**
     * Collections.sort reorders the caller's list in place, and the adapter then uses that same
     * list; update later swaps in a list without sorting it.
     */
    public MyAudioAdapter(Context context, List<Audio> list) {
        this.myListAudio = list;
        fileSortHelper = new FileSortHelper();
        fileSortHelper.setSortMethog(FileSortHelper.SortMethod.date);
        Collections.sort(list, fileSortHelper.getComparator());



    }

    /**
     * Treats the argument as seconds and scales it to milliseconds. UTC keeps the local offset
     * from shifting the result. The m pattern gives minutes within the hour, so 125 becomes 2:05
     * and 3725 also becomes 2:05.
     */
    private String times(float nansecond) {
        SimpleDateFormat format = new SimpleDateFormat("m:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date((long) (nansecond * 1000)));
    }

    @Override
    public int getItemCount() {
        return myListAudio.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void update(List<Audio> mData) {
        this.myListAudio = mData;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Audio audio = myListAudio.get(position);
        holder.tvName.setText(audio.getDisplay_name());
        long duration = audio.getDurations();
        // duration / 1000 is whole-number long division, so the remainder is dropped before
        // Math.round ever runs; 125900 becomes 125 and is shown as 2:05.
        float durationTime = Math.round(duration / 1000);
        holder.tvDuration.setText(times(durationTime));
        // getModifyTime must return at least three parts, in year, month, day order, or indexing
        // throws.
        String[] time = audio.getModifyTime();
        String year = time[0];
        String month = time[1];
        String day = time[2];
        String modifyTime = year + "-" + month + "-" + day;
        holder.tvdate.setText(modifyTime);
        // All three listeners capture this bind's position and forward the tapped view, so the
        // caller separates row, edit and more taps by view.
        holder.rlAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_audio_item, parent, false));
    }


    /**
     * Looks up the row's views once per holder so binding only fills them in.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlAudio;
        private TextView tvName;
        private TextView tvDuration;
        private TextView tvdate;
        private ImageView ivEdit;
        private ImageView ivMore;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rlAudio = itemView.findViewById(R.id.rl_audio);
            ivEdit = itemView.findViewById(R.id.ivEdit);
            ivMore = itemView.findViewById(R.id.ivMore);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvName = itemView.findViewById(R.id.tv_name);
            tvdate = itemView.findViewById(R.id.tvdate);
        }
    }
}
