/*
 * Keeps a copy of the audio list plus two selection states: currentPosition for single select and
 * selectedPositions for multi select. isMultiSelect, fixed at construction, decides which state
 * binding and taps use. Each bound row's click goes to onItemTap, which updates the active state,
 * refreshes all rows and reports the tap and the selection to the listener. The cap and its toast
 * message are chosen once, in the constructor.
 */
package com.fenvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.entity.Audio;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The audio list of the picker tabs. Single select: a tap picks the row, a second tap on it drops
 * it. Multi select: taps add and drop rows, up to 2 for a stereo merge, 3 for a mix, 10 else.
 */
public class AudioPickerAdapter extends RecyclerView.Adapter<AudioPickerAdapter.ViewHolder> {
    /**
     * curPos is the row the tap picked, or -1 when it dropped one; positions are the picked rows,
     * in the order picked. In multi select positions is the adapter's own list.
     */
    public interface OnItemClickListener {
        void onItemClick(int curPos, ArrayList<Integer> positions, View view);
    }

    private final Context mContext;
    private final boolean isMultiSelect;
    /**
     * Stereo merge takes precedence over isThree when both are set. isConversionCapacity does not
     * affect the cap.
     */
    private final int maxSelect;
    /**
     * String resource shown when a tap would go past maxSelect.
     */
    private final int maxSelectMessage;
    private final ArrayList<Audio> mAudioList = new ArrayList<>();
    private int currentPosition = -1;
    /**
     * Shared by reference: setPosition stores the caller's own list and taps edit it in place, so
     * the caller sees every change.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AudioPickerAdapter(Context context, boolean isMultiSelect, boolean isThree, boolean isStereoMerge,
                              boolean isConversionCapacity) {
        mContext = context;
        this.isMultiSelect = isMultiSelect;
        if (isStereoMerge) {
            maxSelect = 2;
            maxSelectMessage = R.string.max_2_sound;
        } else if (isThree) {
            maxSelect = 3;
            maxSelectMessage = R.string.max_3_sound;
        } else {
            maxSelect = 10;
            maxSelectMessage = R.string.max_10_sound;
        }
    }

    /**
     * Shows a copy of the list; the selection is kept.
     */
    public void addAudioList(ArrayList<Audio> audioList) {
        mAudioList.clear();
        // A null list is treated as empty.
        if (audioList != null) {
            mAudioList.addAll(audioList);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The single-select row, -1 for none; drawn at the next refresh.
     */
    public void setP(int position) {
        currentPosition = position;
    }

    /**
     * Takes the list itself as the multi-select rows (null: none).
     */
    public void setPosition(ArrayList<Integer> positions, boolean isNotify) {
        // null is replaced with a fresh empty list, so contains and indexOf never meet null.
        selectedPositions = positions != null ? positions : new ArrayList<>();
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mAudioList.size();
    }

    private boolean isSelected(int position) {
        // Only the active state counts. In multi select a value set by setP is ignored, and in
        // single select the list is ignored.
        return isMultiSelect ? selectedPositions.contains(position) : currentPosition == position;
    }

    private void onItemTap(int position, View view) {
        ArrayList<Integer> positions;
        int curPos;
        if (isMultiSelect) {
            // indexOf matches by value, and remove(int) then removes by index in the list.
            // Example: with [5, 2], tapping 2 finds index 1, leaves [5] and reports curPos -1.
            int index = selectedPositions.indexOf(position);
            if (index >= 0) {
                selectedPositions.remove(index);
                curPos = -1;
            } else if (selectedPositions.size() >= maxSelect) {
                Toast.makeText(mContext, maxSelectMessage, Toast.LENGTH_SHORT).show();
                return;
            } else {
                selectedPositions.add(position);
                curPos = position;
            }
            positions = selectedPositions;
        } else {
            // The same toggle as the extraction list. positions is a new list on every tap,
            // holding zero or one entry.
            currentPosition = currentPosition == position ? -1 : position;
            curPos = currentPosition;
            positions = new ArrayList<>();
            if (curPos != -1) {
                positions.add(curPos);
            }
        }
        // The refresh runs before the callback, so rows are redrawn even when no listener is set.
        notifyDataSetChanged();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(curPos, positions, view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Audio audio = mAudioList.get(position);
        holder.tvName.setText(audio.getDisplay_name());
        // The millisecond duration is cut to whole seconds. For example, 125900 ms becomes 125 s,
        // shown as 2:05. Minutes are not capped at 59, so 3725 s shows as 62:05.
        long seconds = audio.getDurations() / 1000;
        holder.tvDuration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        boolean selected = isSelected(position);
        int color = ContextCompat.getColor(mContext, selected ? R.color.md_red_a200_color_code : R.color.md_grey_900_color_code);
        holder.tvName.setTextColor(color);
        holder.tvDuration.setTextColor(color);
        // The checkbox follows the same selection test as the text colour.
        holder.checkbox.setChecked(selected);
        // The adapter position is read when the tap happens, not captured at bind time.
        holder.itemView.setOnClickListener(v -> onItemTap(holder.getAdapterPosition(), v));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_picker_item, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvDuration;
        final AppCompatCheckBox checkbox;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }
}
