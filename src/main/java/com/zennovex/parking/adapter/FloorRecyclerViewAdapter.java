package com.zennovex.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennovex.parking.R;
import com.zennovex.parking.adapter.listener.SectionDataChangedListener;

import java.util.ArrayList;

/**
 * Shows the floors, marks the selected one, and reports each tap to the listener. The data list is
 * held by reference, so the owner fills it and then calls notifyDataSetChanged.
 */
public class FloorRecyclerViewAdapter extends RecyclerView.Adapter<FloorRecyclerViewAdapter.ViewHolder> {
    private ArrayList<String> data = null;
    private SectionDataChangedListener listener = null;
    private String selectedData = null;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView = null;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textViewInfo);
        }

    }

    public FloorRecyclerViewAdapter(ArrayList<String> data,
                                    SectionDataChangedListener listener) {
        this.data = data;
        this.listener = listener;
    }

    /**
     * Marks the floor shown as selected; null marks none. The owner calls notifyDataSetChanged.
     */
    public void setSelectedData(String selectedData) {
        this.selectedData = selectedData;
    }

    @Override
    public FloorRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_floor, parent, false);

        return new FloorRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String item = data.get(position);

        holder.textView.setText(item);
        holder.itemView.setSelected(item.equals(selectedData));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedData = data.get(position);
                if (listener != null) {
                    listener.onClickItem(v, position, selectedData);
                }

                // Rebinds every cell, so the mark moves to the tapped floor.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
