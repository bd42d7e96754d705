/*
 * Shows each SectionItem as a tappable text cell and passes each tap, with its position and title,
 * to a SectionDataChangedListener. The adapter keeps the caller's list by reference, so the owner
 * can refill that list and call notifyDataSetChanged to update the grid.
 */
package com.zennovex.parking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennovex.parking.R;
import com.zennovex.parking.adapter.listener.SectionDataChangedListener;
import com.zennovex.parking.model.SectionItem;

import java.util.ArrayList;

public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewAdapter.ViewHolder> {
    private ArrayList<SectionItem> data = null;
    private SectionDataChangedListener listener = null;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView = null;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textViewInfo);
        }

    }

    public SectionRecyclerViewAdapter(ArrayList<SectionItem> data,
                                      SectionDataChangedListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public SectionRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_section, parent, false);

        return new SectionRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SectionItem item = data.get(position);

        holder.textView.setText(item.getTitle());
        // getColorStateList needs the item's resource id to resolve to a color or color selector.
        holder.textView.setTextColor(holder.textView.getResources().getColorStateList(item.getTextColorRes()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read again at click time, so a refilled list yields whatever title
                // is now at the bound position.
                SectionItem item = data.get(position);
                if (listener != null) {
                    listener.onClickItem(v, position, item.getTitle());
                }

                // Rebinds every cell after each tap, whether or not a listener is set.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

}
