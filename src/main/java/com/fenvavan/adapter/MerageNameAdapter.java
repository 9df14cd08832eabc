/*
 * Shows each string of a caller-supplied list as a single text row in a RecyclerView.
 */
package com.fenvavan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvavan.R;

import java.util.ArrayList;
import java.util.List;

public class MerageNameAdapter extends RecyclerView.Adapter<MerageNameAdapter.ViewHolder> {
    private String TAG = "MerageNameAdapter";


    private Context mContext;
    private List<String> nameList;


    /**
     * The caller's list is stored by reference, so later changes to it appear on the next notify;
     * a null list makes getItemCount throw.
     */
    public MerageNameAdapter(Context context, List<String> strings) {
        ArrayList<String> nameList = new ArrayList<>();
        this.mContext = context;
        this.nameList = strings;

    }


    @Override
    public int getItemCount() {
        return nameList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each row shows the string at its position, and the row count equals the list size.
        holder.tvMerageName.setText(nameList.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_merage_name_item, parent, false));
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMerageName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMerageName = itemView.findViewById(R.id.tvMerageName);
        }
    }
}
