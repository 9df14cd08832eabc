/*
 * Shows music effect names as single-choice rows, with lastCheck holding the checked index and
 * that row drawn with a highlighted border background. Each created view gets one
 * ViewClickListener, stored as its tag, whose position is refreshed on every bind. A tap sets
 * lastCheck, redraws all rows and tells the listener, except that a repeat tap on the checked row
 * is ignored unless enableRepeatClick is set.
 */
package com.fenvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;
import com.fenvavan.activity.MusicEffectActivity.MusicEffectInfo;
import com.fenvavan.interfaces.OnItemClickListener;
import com.fenvavan.view.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

public class MusicEffectAdapter extends BaseRVAdapter<MusicEffectAdapter.ViewHolder> {

    private Context mContext;

    private List<MusicEffectInfo> mList = new ArrayList<>();

    public MusicEffectAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the rows and sets the checked index without calling the listener; the list is
     * cleared first, so a null argument leaves it empty.
     */
    public void addData(ArrayList<MusicEffectInfo> data, int index){
        mList.clear();
        if (data != null){
            mList.addAll(data);
        }
        lastCheck = index;
        notifyDataSetChanged();
    }

    public MusicEffectInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Selects a row from code and, unlike addData, also fires the listener; a position outside
     * mList throws.
     */
    public void onItemChecked(int position){
        lastCheck = position;
        if (mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(position,mList.get(position));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MusicEffectAdapter.ViewHolder holder, int position) {
        // Recycled views keep the listener made in onCreateViewHolder, so its position must be
        // refreshed on every bind or a tap would report an older row.
        ViewClickListener listener = (ViewClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        MusicEffectInfo image = getItem(position);
        holder.mTvName.setText(image.getText());
        holder.mBorder.setSelected(lastCheck == position);
        // Both the selected state and the background colour follow lastCheck, so exactly the
        // checked row is highlighted on each redraw.
        if (lastCheck == position){
            holder.mBorder.setBackColor(ContextCompat.getColor(mContext, R.color.audio_fragment_titlebar_bg));
        }else {
            holder.mBorder.setBackColor(ContextCompat.getColor(mContext, R.color.audio_bg_gray));
        }

    }

    private LayoutInflater mLayoutInflater;

    @Override
    public MusicEffectAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The inflater is taken once from the first parent's context and reused for every later
        // row.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = mLayoutInflater.inflate(R.layout.audio_item_music_effect_layout, viewGroup, false);
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ExtListItemStyle mBorder;

        ViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) $(itemView,R.id.tv_name);
            mBorder = (ExtListItemStyle) $(itemView,R.id.item_border);
        }
    }

    class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            // Setting lastCheck before notifying lets the redraw and the listener see the same
            // checked row.
            if (lastCheck != position || enableRepeatClick) {
                lastCheck = position;
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position,mList.get(position));
                }
            }

        }
    }

}
