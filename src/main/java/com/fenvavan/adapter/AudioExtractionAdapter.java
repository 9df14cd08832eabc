/*
 * Holds its own copy of the videos and the index of the picked row. Each bind colours the row red
 * when it is the picked one and grey otherwise, and installs a tap handler that flips the pick and
 * redraws every row. The listener hears every change of the pick, from taps and from setPosition
 * alike, so the screen can keep its chosen video in step.
 */
package com.fenvavan.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.entity.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The video list of the extraction screens, single select: a tap picks a row, a second tap on it
 * drops it.
 */
public class AudioExtractionAdapter extends RecyclerView.Adapter<AudioExtractionAdapter.ViewHolder> {
    /**
     * Hears the picked row, -1 when the pick was dropped.
     */
    public interface OnItemClickListener {
        void onItemPosition(int position);
    }

    private final Context mContext;
    private final List<Video> mVideos = new ArrayList<>();
    /**
     * An index into mVideos, with -1 meaning none. Only taps and setPosition change it; replacing
     * the list leaves it as it was.
     */
    private int mPosition = -1;
    private OnItemClickListener mOnItemClickListener;

    public AudioExtractionAdapter(Context context) {
        mContext = context;
    }

    /**
     * Shows a copy of the list; the picked row is kept.
     */
    public void addAllShowFileNames(List<Video> videos, boolean isNotify) {
        mVideos.clear();
        // A null list is treated as empty.
        if (videos != null) {
            mVideos.addAll(videos);
        }
        // With isNotify false, the rows keep showing the old data until the caller triggers a
        // refresh.
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * The picked row, -1 for none; drawn at the next refresh. The listener hears it as it hears a tap.
     */
    public void setPosition(int position) {
        mPosition = position;
        // The listener is told even when the value equals the current pick, and it receives -1 as
        // given.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemPosition(mPosition);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Video video = mVideos.get(position);
        holder.ivVideo.setImageBitmap(video.getThumbnail());
        holder.tvName.setText(video.getName());
        holder.tvDuration.setText(video.getDurationStr());
        // formatFileSize turns the byte count into a short string with a unit, formatted for the
        // context's locale.
        holder.tvSize.setText(Formatter.formatFileSize(mContext, video.getSize()));
        // Every bind sets the colour explicitly to red or grey, so a recycled holder never keeps
        // the colour of its previous row.
        int color = ContextCompat.getColor(mContext,
                position == mPosition ? R.color.md_red_a200_color_code : R.color.md_grey_900_color_code);
        holder.tvName.setTextColor(color);
        holder.tvDuration.setTextColor(color);
        holder.tvSize.setTextColor(color);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time instead of using the bind-time position, which can
            // be stale after rows move. It is NO_POSITION while the row is being removed.
            int tapped = holder.getAdapterPosition();
            // Example: if row 2 is picked, tapping 2 gives -1 and tapping 4 gives 4.
            mPosition = mPosition == tapped ? -1 : tapped;
            // The whole list is refreshed because both the old and the new picked row need
            // recolouring.
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemPosition(mPosition);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_extraction_item, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivVideo;
        final TextView tvName;
        final TextView tvDuration;
        final TextView tvSize;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivVideo = itemView.findViewById(R.id.ivVideo);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvSize = itemView.findViewById(R.id.tv_size);
        }
    }
}
