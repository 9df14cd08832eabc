/*
 * Base for single-choice lists that share their click plumbing. Subclasses keep the checked row in
 * lastCheck, call mOnItemClickListener from their row listeners and check enableRepeatClick. It
 * holds no data itself; item count, holder creation and binding are left to subclasses.
 */
package com.fenvavan.adapter;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.interfaces.OnItemClickListener;

/**
 * A single-choice list: lastCheck is the checked row (-1 for none) and mOnItemClickListener hears
 * the taps. A tap on the checked row counts only when enableRepeatClick is set.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected int lastCheck = -1;
    protected OnItemClickListener mOnItemClickListener;
    protected boolean enableRepeatClick = false;

    public void setEnableRepeatClick(boolean enableRepeatClick) {
        this.enableRepeatClick = enableRepeatClick;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Shorthand for itemView.findViewById in subclasses' holders; it returns null when the id is
     * absent.
     */
    protected View $(View itemView, @IdRes int id) {
        return itemView.findViewById(id);
    }

    /**
     * A row's click listener; binding sets the row it stands for.
     */
    public abstract static class BaseItemClickListener implements View.OnClickListener {
        /**
         * Holds the last value passed to setPosition, and 0 before any call.
         */
        protected int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
