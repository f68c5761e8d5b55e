/*
 * Shows a list of strings as tappable cards in a RecyclerView, with at most one card highlighted.
 * The Name string given to the constructor picks the row layout and some extra styling when rows
 * are bound. The type of the context can also pick the layout. A tap stores the row's adapter
 * position in selectedPosition and rebinds every row, so onBindViewHolder repaints all the cards
 * from that one shared field.
 */
package com.ats.fnb.pos.ats_bill.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ats.fnb.pos.ats_bill.PrinterGroupActivity;
import com.ats.fnb.pos.ats_bill.PrinterList;
import com.ats.fnb.pos.ats_bill.R;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentView>{
    private List<String> list;
    private String Name;
    private int i=0;
    private int selectedPosition=-1;
    private int lastPosition=-1;
    private Context mContext;
    private List<String> helperList;

    public PaymentAdapter(Context context, String Name, List<String> list, List<String> helperList) {
        this.list = list;
        this.Name=Name;
        this.helperList = helperList;
        this.mContext=context;
        notifyDataSetChanged();
    }

    @Override
    public PaymentAdapter.PaymentView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=null;
        // The checks run in order, so a matching Name wins over the context tests below.
        // "Discount", "SaleType" and "PaymentActivity" all inflate the same discount item layout.
        if(Name.equals("Discount")){
             itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.discount_item_layout, parent, false);
        }else if(Name.equals("SaleType")){
             itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.discount_item_layout, parent, false);
        }
        else if(Name.equals("PaymentActivity")){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.discount_item_layout, parent, false);
        }
        else if((mContext instanceof PrinterGroupActivity) || (mContext instanceof PrinterList) || (Name.equals("SearchFragment"))) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.printer_layout, parent, false);
        }
        else {
             itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.horizontal_item, parent, false);
        }
        return new PaymentAdapter.PaymentView(itemView);
    }

    @Override
    public void onBindViewHolder(final PaymentView holder, final int position) {
        holder.textView.setText(list.get(position));
        if(Name.equals("SaleType")){
            if(position==0){
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.cardview_selected));
            }
        }
        // selectedPosition starts at -1, which matches no position, so every card gets the
        // unselected colour until the first tap. Both branches set the colour because holders are
        // recycled: a reused card would otherwise keep its earlier highlight.
        if (selectedPosition == position){
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.cardview_selected));

        }else{
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.color_notification_back));
        }
        // For "PaymentActivity" the label always gets the button background and white text,
        // whether or not the row is selected, on top of the card colour set above.
        if(Name.equalsIgnoreCase("PaymentActivity")){
            holder.textView.setBackgroundColor(mContext.getResources().getColor(R.color.button_background));
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.white));

        }
    }


    @Override
    public int getItemCount() {

        // The list is stored as given, so changes the caller makes to it show up here once the
        // adapter is notified.
        return list.size();
    }



    /**
     * Every layout picked in onCreateViewHolder has to contain textview1 and cardview.
     * onBindViewHolder uses both, so a missing id leaves a null field and binding throws.
     */
    public class PaymentView extends RecyclerView.ViewHolder {
        public TextView textView;
        public CardView cardView;

        private SparseBooleanArray selectedItems = new SparseBooleanArray();

        public PaymentView(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textview1);

            cardView = itemView.findViewById(R.id.cardview);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the adapter is being
                    // updated, and then no row matches. The full rebind is needed because only
                    // this holder sees the tap, and the previously highlighted row must be
                    // repainted too.
                    selectedPosition=getAdapterPosition();
                    notifyDataSetChanged();

                }
            });


        }

    }
}
