/*
 * Shows a list of strings as tappable cards for several screens. The Name string and the context
 * type choose the row layout and the colouring rules. With "FirstFragment" the first row starts
 * selected. With "SecondFragment" the optional helperList marks which labels are filled tables. A
 * tap stores the row's position in the shared selectedPosition and rebinds every row, so
 * onBindViewHolder works out each card's colour from selectedPosition, Name and helperList
 * together.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ats.fnb.pos.ats_bill.ItemGroupListActivity;
import com.ats.fnb.pos.ats_bill.PrinterGroupActivity;
import com.ats.fnb.pos.ats_bill.PrinterList;
import com.ats.fnb.pos.ats_bill.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyView> {
    private List<String> list;
    private int i=0;
    private int selectedPosition=-1;
    private int lastPosition=-1;
    private String Name;
    private Context mContext;
    private List<String> helperList;

    public RecyclerViewAdapter(Context context, String Name,List<String> list, List<String> helperList) {
        this.list = list;
        this.Name=Name;
        this.helperList = helperList;
        this.mContext=context;
        // Only "FirstFragment" starts with row 0 highlighted. Every other Name starts at -1, so no
        // row is highlighted until the first tap.
        if(Name.equals("FirstFragment")){
            selectedPosition=0;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewAdapter.MyView onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView=null;
        // The order of the checks matters. "Discount" gets the discount layout first. A printer
        // activity as context, or Name "PaymentActivity" or "PrinterList", gets printer_layout.
        // "SecondFragment" gets table_item, and any other case gets horizontal_item.
        if(Name.equals("Discount")){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.discount_item_layout, parent, false);
        } else if((mContext instanceof PrinterGroupActivity) || (mContext instanceof PrinterList) ||
                (Name.equals("PaymentActivity")) || (Name.equals("PrinterList"))) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.printer_layout, parent, false);
        }else if(Name.equalsIgnoreCase("SecondFragment")){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.table_item, parent, false);
        }
        else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.horizontal_item, parent, false);
        }
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(final MyView holder, final int position) {
        holder.textView.setText(list.get(position));

        // Inside ItemGroupListActivity every card is painted white and all selection colouring
        // below is skipped, so a tap changes nothing on screen.
        if(mContext instanceof ItemGroupListActivity){
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
        }else{
        // This sets the base selected or unselected colour. The "SecondFragment" and
        // "filled_table" blocks below can overwrite it, and a rebind always runs the whole chain,
        // so a recycled card never keeps an old colour.
        if (selectedPosition == position){
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.cardview_selected));
        }else{
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext,R.color.cardview_unselected));
        }
        if(Name.equalsIgnoreCase("SecondFragment")) {
            // A label found in helperList counts as a filled table. Example: list ["T1","T2"],
            // helperList ["T2"], selectedPosition 0 gives T1 cardview_selected and T2
            // filled_table. After a tap on T2, T1 becomes empty_table and T2 becomes
            // selected_table.
            if(helperList!=null && helperList.size()>0 && helperList.contains(list.get(position))){
                if (selectedPosition == position) {
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.selected_table));
                } else {
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.filled_table));
                }
            }
            else {
                // Labels not in helperList (or any label, when helperList is null or empty) show
                // the normal selected colour when tapped and empty_table otherwise.
                if (selectedPosition == position) {
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.cardview_selected));
                    if (helperList != null && helperList.contains(list.get(position))) {
                        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.cardview_selected));
                    }
                } else {
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.empty_table));
                }
            }


        }
        // With Name "filled_table" every row shows filled_table, and the tapped row shows
        // selected_table.
        if(Name.equalsIgnoreCase("filled_table")){
            if (selectedPosition == position) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.selected_table));
            } else {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.filled_table));
            }
        }
    }
    }

    @Override
    public int getItemCount() {

        // The list is stored as passed in, so the count follows the caller's list once the adapter
        // is notified.
        return list.size();
    }

    /**
     * The holder looks up five ids. Any id missing from the inflated layout leaves its field null.
     * Within this adapter only textView and cardView are read, and those two must exist in every
     * layout that can be chosen.
     */
    public class MyView extends RecyclerView.ViewHolder {
        public TextView textView;
        public CardView cardView;
        public EditText tendAmount;
        public TextView BalanceAmount;
        public ImageView tableImage;

        private SparseBooleanArray selectedItems = new SparseBooleanArray();

        public MyView(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textview1);
            cardView = itemView.findViewById(R.id.cardview);
            tendAmount=itemView.findViewById(R.id.TendAmount);
            BalanceAmount=itemView.findViewById(R.id.balanceAmount);
            tableImage=itemView.findViewById(R.id.table_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // If getAdapterPosition returns -1 during an update, no row matches and every card
                // shows as unselected. The full rebind repaints both the old and the new
                // selection.
                selectedPosition=getAdapterPosition();
                notifyDataSetChanged();

                }
            });

        }

    }
}
