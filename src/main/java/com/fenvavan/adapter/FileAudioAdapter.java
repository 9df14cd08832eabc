/*
 * Shows a folder's audio files and subfolders as RecyclerView rows and tracks which files the user
 * taps. Tapping a folder passes its url to the listener. Tapping a file updates two pieces of
 * state: a single position for single-select mode, and an ordered position list capped at 2 in
 * stereo-merge mode, 3 in isThree mode, and uncapped otherwise. After each file tap the listener
 * receives the live list and every row is rebound so onBindViewHolder can recolour it.
 * addAllShowFileNames must run first to load data and reset the selection, and a listener must be
 * set before any row is tapped.
 */
package com.fenvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.entity.Audio;
import com.fenvavan.view.CircularImageView;

import java.io.File;
import java.util.ArrayList;

public class FileAudioAdapter extends RecyclerView.Adapter<FileAudioAdapter.ViewHolder> {
    private String TAG = "FileAudioAdapter";
    private ArrayList<Audio> mAudioList;
    private Context mContext;
    /**
     * Chooses which selection state drives row colouring: cuurentSelectionPosition when false,
     * cuurentSelectionPositions when true.
     */
    private boolean isMultiSelect;
    private boolean isStereoMerge;
    /**
     * Holds only the item from the most recent bind; it is overwritten for every row drawn.
     */
    private Audio mAudio;
    /**
     * -1 means no file is selected in single-select mode.
     */
    private int cuurentSelectionPosition = -1;
    /**
     * Starts at -2, is reset to -2 on each load, and is set during binding to the position last
     * drawn as selected.
     */
    private int previousPosition = -2;
    /**
     * Positions in the order they were tapped; the size cap depends on isStereoMerge and isThree.
     */
    private ArrayList<Integer> cuurentSelectionPositions = new ArrayList<>();
    private OnItemClickLictener mOnItemClickLictener;
    private boolean isThree;
    private boolean isRootDirectory;

    public FileAudioAdapter(Context context, boolean isMultiSelect, boolean isThree, boolean isStereoMerge, boolean isConversionCapacity) {
        this.mContext = context;
        // The field has no initializer, so the list is created here and kept for the adapter's
        // life; later loads clear and refill this same instance.
        if (mAudioList == null) {
            mAudioList = new ArrayList<>();
        }
        this.isMultiSelect = isMultiSelect;
        this.isStereoMerge = isStereoMerge;
        this.isThree = isThree;
    }


    /**
     * The parameter shadows the field. Selection state is cleared before new rows arrive so old
     * positions cannot point into the new list. The items are copied by reference into the
     * adapter's own list, so a null or empty argument simply leaves it empty.
     */
    public void addAllShowFileNames(ArrayList<Audio> mAudioList, boolean isNotify, boolean isRootDirectory) {
        this.mAudioList.clear();
        cuurentSelectionPosition = -1;
        previousPosition = -2;
        cuurentSelectionPositions.clear();
        if (mAudioList != null && mAudioList.size() > 0) {
            this.mAudioList.addAll(mAudioList);
        }
        this.isRootDirectory = isRootDirectory;
        // setSelectAllFile sets every item's flag so getSelectFile returns every url. It also
        // calls notifyDataSetChanged itself, so the rows redraw even when isNotify is false.
        setSelectAllFile(true);
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list only; selection positions and the displayed rows stay as they are until the
     * next notify.
     */
    public void clearUp() {
        if (mAudioList != null) {
            mAudioList.clear();
        }
    }

    public Audio getItem(int position) {
        // Throws for any position outside the list, including 0 when the list is empty.
        return mAudioList.get(position);
    }

    @Override
    public int getItemCount() {
        if (mAudioList.size() > 0) {
            return mAudioList.size();
        }
        // An empty folder still yields one row, so position 0 can show the back bar while the
        // audio part is hidden; with 4 items the count is 4, with 0 it is 1.
        return 1;
    }

    /**
     * Reads each item's own flag, not the tapped positions, so right after a load it returns every
     * url.
     */
    public ArrayList<String> getSelectFile() {
        ArrayList<String> selectFiles = new ArrayList<>();
        if (mAudioList != null) {
            for (Audio file : mAudioList) {
                if (file.getIsSelectFile()) {
                    selectFiles.add(file.getUrl());
                }
            }
        }
        return selectFiles;
    }


    public void setOnItemClickLictener(OnItemClickLictener mOnItemClickLictener) {
        this.mOnItemClickLictener = mOnItemClickLictener;
    }

    /**
     * onItemClickLictener reports folder taps with their url; onItemClick reports file taps with
     * the adapter's own position list, not a copy.
     */
    public interface OnItemClickLictener {
        void onItemClickLictener(int position, String url);

        void onItemClick(int position, ArrayList<Integer> positions);

        void onBackUpperStory();

        void onBackRootDirectory();
    }

    public void setSelectAllFile(boolean result) {
        if (mAudioList != null) {
            int size = mAudioList.size();
            for (int i = 0; i < size; i++) {
                mAudioList.get(i).setIsSelectFile(result);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The back bar appears only on the first row, and only when the folder is not the root.
        if (!isRootDirectory) {
            if (position == 0) {
                holder.llBack.setVisibility(View.VISIBLE);
            } else {
                holder.llBack.setVisibility(View.GONE);
            }
        } else {
            holder.llBack.setVisibility(View.GONE);
        }
        // Shows the trailing spacer only on the last row, and only when there are more than 5
        // items; with 6 items, position 5 shows it.
        if ( mAudioList.size() > 5 && (mAudioList.size() - 1) == position) {
            holder.view.setVisibility(View.VISIBLE);
        } else {
            holder.view.setVisibility(View.GONE);
        }
        // On the placeholder row of an empty list, the content is hidden and getItem is never
        // called.
        if (mAudioList.size() > 0) {
            holder.rlAudio.setVisibility(View.VISIBLE);
            mAudio = getItem(position);
            holder.tvName.setText(mAudio.getDisplay_name());
            holder.tvYear.setText(mAudio.getYear());
            holder.ivAudio.setBackground(mContext.getResources().getDrawable(mAudio.getImageRes()));
        } else {
            holder.rlAudio.setVisibility(View.GONE);
        }

        // A new listener is built on every bind and captures that bind's position.
        // notifyDataSetChanged rebinds every row, which keeps the captured position current.
        holder.rlAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // File.isDirectory returns false for a path that does not exist, so such entries
                // take the file branch.
                File file = new File(getItem(position).getUrl());
                if (file.isDirectory()) {
                    mOnItemClickLictener.onItemClickLictener(position, getItem(position).getUrl());
                } else {
                    // Updated on every file tap, in all modes. Single-select rendering reads it.
                    // In single-select mode a second tap on the selected file clears it.
                    if (!isMultiSelect && cuurentSelectionPosition == position) {
                        cuurentSelectionPosition = -1;
                    } else {
                        cuurentSelectionPosition = position;
                    }
                    // Stereo merge is checked before isThree, so it wins when both flags are set.
                    // With 2 entries already held, a tap on a third file only shows a toast; a tap
                    // on a held one removes it.
                    if (isStereoMerge) {
                        if (!cuurentSelectionPositions.contains(position)) {
                            if (cuurentSelectionPositions.size() < 2) {
                                cuurentSelectionPositions.add(position);
                            } else {
                                Toast.makeText(mContext, "立体声合并音乐最多只能选择2个", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The index is looked up first because remove(int) removes by index;
                            // passing the position itself would drop the wrong entry.
                            int positionIndex = cuurentSelectionPositions.indexOf(position);
                            cuurentSelectionPositions.remove(positionIndex);
                        }
                    } else {
                        // Same toggle as stereo merge but capped at 3; with positions [1, 4, 7]
                        // held, a tap on 9 is refused and a tap on 4 leaves [1, 7].
                        if (isThree) {
                            if (!cuurentSelectionPositions.contains(position)) {
                                if (cuurentSelectionPositions.size() < 3) {
                                    cuurentSelectionPositions.add(position);
                                } else {
                                    Toast.makeText(mContext, "最多只能选择三个音频", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                int positionIndex = cuurentSelectionPositions.indexOf(position);
                                cuurentSelectionPositions.remove(positionIndex);
                            }
                        } else {
                            // No cap here: any new file is appended and any held file is removed.
                            if (!cuurentSelectionPositions.contains(position)) {
                                cuurentSelectionPositions.add(position);
                            } else {
                                int positionIndex = cuurentSelectionPositions.indexOf(position);
                                cuurentSelectionPositions.remove(positionIndex);
                            }
                        }
                    }
                    // The listener must already be set or this throws. The list passed is the live
                    // field, so later taps change what the caller holds.
                    mOnItemClickLictener.onItemClick(position, cuurentSelectionPositions);
                    notifyDataSetChanged();
                }
            }
        });
        holder.llBackUpperStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLictener.onBackUpperStory();
            }
        });
        holder.llBackRootDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickLictener.onBackRootDirectory();
            }
        });
        // The toggle happens during the tap; binding only draws the row for
        // cuurentSelectionPosition.
        if (isMultiSelect != true) {
            // The position list is still updated in this mode, but only cuurentSelectionPosition
            // decides the row's colour and check state.
            if (cuurentSelectionPosition == position) {
                holder.checkbox.setChecked(true);
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.md_red_a200_color_code));
                holder.tvYear.setTextColor(mContext.getResources().getColor(R.color.md_red_a200_color_code));
                // Stores the last position bound as selected.
                previousPosition = cuurentSelectionPosition;
            } else {
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.md_grey_900_color_code));
                holder.tvYear.setTextColor(mContext.getResources().getColor(R.color.md_grey_900_color_code));
                holder.checkbox.setChecked(false);
            }

        }
        if (isMultiSelect) {
            // With nothing selected the loop below never runs, so reset the row here
            if (cuurentSelectionPositions.isEmpty()) {
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.md_grey_900_color_code));
                holder.tvYear.setTextColor(mContext.getResources().getColor(R.color.md_grey_900_color_code));
                holder.checkbox.setChecked(false);
            }
            // Each non-matching entry resets the row to grey until a match turns it red and stops
            // the loop. With [2, 5] bound at position 5, the row goes grey, then red.
            for (int i = 0; i < cuurentSelectionPositions.size(); i++) {
                // The Integer is unboxed before ==, so this compares values rather than object
                // identity.
                if (cuurentSelectionPositions.get(i) == position) {
                    holder.tvName.setTextColor(mContext.getResources().getColor(R.color.md_red_a200_color_code));
                    holder.tvYear.setTextColor(mContext.getResources().getColor(R.color.md_red_a200_color_code));
                    holder.checkbox.setChecked(true);
                    break;
                }
                holder.tvName.setTextColor(mContext.getResources().getColor(R.color.md_grey_900_color_code));
                holder.tvYear.setTextColor(mContext.getResources().getColor(R.color.md_grey_900_color_code));
                holder.checkbox.setChecked(false);
            }
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_aduio_adapter, parent, false));
    }


    /**
     * Looks up each row's views once, when the holder is created, so binding only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlAudio;
        CircularImageView ivAudio;
        TextView tvName;
        TextView tvYear;
        AppCompatCheckBox checkbox;
        View view;
        private LinearLayout llBack;
        private LinearLayout llBackUpperStory;
        private LinearLayout llBackRootDirectory;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rlAudio = itemView.findViewById(R.id.rl_audio);
            ivAudio = itemView.findViewById(R.id.iv_audio);
            tvName = itemView.findViewById(R.id.tv_name);
            tvYear = itemView.findViewById(R.id.tv_year);
            checkbox = itemView.findViewById(R.id.checkbox);
            view = itemView.findViewById(R.id.view);
            llBack = itemView.findViewById(R.id.llBack);
            llBackRootDirectory = itemView.findViewById(R.id.llBackRootDirectory);
            llBackUpperStory = itemView.findViewById(R.id.llBackUpperStory);
        }
    }

}
