/*
 * Lists pending items in a fixed row layout: name, time, quantity, amount and modifier. Tapping a
 * row highlights that one row. The adapter gets no Context from its caller. Instead each
 * ViewHolder stores its item view's context in the adapter's mContext, and onBindViewHolder reads
 * that field for colour lookups. RecyclerView always creates a holder before binding it, so the
 * field is set before its first use. A tap stores the position in selectedPosition and rebinds all
 * rows.
 */
package com.ats.fnb.pos.ats_bill.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ats.fnb.pos.ats_bill.Model.PendingItem;
import com.ats.fnb.pos.ats_bill.R;

import java.util.List;

public class PendingKotAdapter extends RecyclerView.Adapter<PendingKotAdapter.ViewHolder> {
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private int selectedPosition=-1;
    List<PendingItem> data;
    Context mContext;

    public PendingKotAdapter(List<PendingItem> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public PendingKotAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pending_item_layout2,parent,false);
        return new PendingKotAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PendingKotAdapter.ViewHolder holder, int position) {

        holder.name.setText(data.get(position).getName());
        holder.time.setText(data.get(position).getTime());
        holder.qty.setText(data.get(position).getQuantity());
        holder.amount.setText(data.get(position).getAmount());
        holder.modifier.setText(data.get(position).getModifier());

        // Holders are recycled, so both branches set the background and all four text colours.
        // Without that, a reused row would keep the previous row's highlight. qty is not
        // recoloured, so it keeps the colour from the layout in both states.
        if (selectedPosition == position){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.cardview_selected));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.time.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.amount.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.modifier.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            // Unselected rows use a white background and the platform's tab indicator text colour.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
            holder.name.setTextColor(mContext.getResources().getColor(android.R.color.tab_indicator_text));
            holder.time.setTextColor(mContext.getResources().getColor(android.R.color.tab_indicator_text));
            holder.amount.setTextColor(mContext.getResources().getColor(android.R.color.tab_indicator_text));
            holder.modifier.setTextColor(mContext.getResources().getColor(android.R.color.tab_indicator_text));
        }

    }

    @Override
    public int getItemCount() {
        // The list is kept as passed in, so the row count tracks the caller's list after a notify
        // call.
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView name,time,qty,amount,modifier;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name_tv);
            time=itemView.findViewById(R.id.time_tv);
            modifier=itemView.findViewById(R.id.modifier_tv);
            qty=itemView.findViewById(R.id.qtv_tv);
            amount=itemView.findViewById(R.id.amount_tv);

            // mContext is filled here for onBindViewHolder. Every holder writes the same adapter
            // field, and each write replaces the one before.
            mContext=itemView.getContext();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be -1 (NO_POSITION) during an update, in which case
                    // no row shows as selected. notifyDataSetChanged repaints the old selection as
                    // well as the new one.
                    selectedPosition=getAdapterPosition();
                    notifyDataSetChanged();

                }
            });
        }
    }
}
