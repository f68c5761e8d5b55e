/*
 * Shows order lines with plus and minus buttons and keeps the running order total, unit count and
 * ordered-item list, shared with MainActivity2, FirstFragment and SecondFragment, in step with
 * each tap. onCreateViewHolder inflates a row and caches the my_orders bottom-bar tab in
 * ordersTab. The ViewHolder constructor records the row context in mContext and wires the
 * listeners, and onBindViewHolder then fills text and colours using that context. A plus tap adds
 * one unit's taxed, rounded price to Tamount and raises count; a minus tap reverses both. Both
 * refresh the amount label, badge and logout tab. Row taps either toggle complimentary items on
 * the complete-bill screen or open ModifierActivity with modifiers read from the local or remote
 * database.
 */
package com.ats.fnb.pos.ats_bill.Adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ats.fnb.pos.ats_bill.DatabaseAccess;
import com.ats.fnb.pos.ats_bill.FirstFragment;
import com.ats.fnb.pos.ats_bill.Interface.CustomItemClickListener;
import com.ats.fnb.pos.ats_bill.LoginActivity;
import com.ats.fnb.pos.ats_bill.MainActivity2;
import com.ats.fnb.pos.ats_bill.Model.Item;
import com.ats.fnb.pos.ats_bill.ModifierActivity;
import com.ats.fnb.pos.ats_bill.PaymentActivity;
import com.ats.fnb.pos.ats_bill.R;
import com.ats.fnb.pos.ats_bill.SecondFragment;
import com.ats.fnb.pos.ats_bill.ViewCompleteBill;
import com.roughike.bottombar.BottomBarTab;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tamount and count are static, so every instance shares them; each adapter keeps its own list and
 * fragment name.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {


    List<Item> data;
    CustomItemClickListener listener ;
    /**
     * Reassigned in every onCreateViewHolder and read by both button handlers to set the badge.
     */
    public static BottomBarTab ordersTab;

    /**
     * Tamount moves in whole units: each tap adds or subtracts a taxed, rounded unit price cast to
     * int, while each row's own amount stays untaxed.
     */
    public static int Tamount, count;
    String fragment;
    /**
     * Taken from the row view in the ViewHolder constructor, which runs before any bind, and used
     * by onBindViewHolder for its colours.
     */
    Context mContext ;
    /**
     * Counts rows marked complimentary on the complete-bill screen; it never reaches the item
     * count, so at least one row stays chargeable.
     */
    int selectedItemCount = 0 ;
    Integer i ;
    /**
     * When true, rows and both buttons are created disabled, so quantities in an open order cannot
     * change.
     */
    boolean openOrder = false ;

    public ItemListAdapter(String fragment, List<Item> data) {
        this.data = data;
        this.fragment = fragment;
        openOrder = false ;
    }

    public ItemListAdapter(String fragment, List<Item> data,boolean isOrder) {
        this.data = data;
        this.fragment = fragment;
        openOrder = isOrder ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Looked up on each row creation, so MainActivity2.bottomBar must exist before the list is
        // laid out.
        ordersTab = MainActivity2.bottomBar.getTabWithId(R.id.my_orders);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if(getItemCount() == 0 && position > getItemCount()){
            return;
        }


        holder.itemName.setText(data.get(position).getName());
        holder.itemRate.setText(data.get(position).getRate());
        holder.itemQuantity.setText(data.get(position).getQuantity());
        holder.totalAmount.setText(data.get(position).getAmount());

        // The fragment name is fixed per adapter, so in FirstFragment every row hides its total
        // and none shows it again.
        if(fragment.equals("FirstFragment")){

            holder.totalAmount.setVisibility(View.GONE);
        }


        holder.getAdapterPosition();
        // Both branches set every colour and both button visibilities, so a recycled holder does
        // not keep the look of its previous item.
        if (data.get(position).isComplimentary()) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.cardview_selected) );
            holder.itemName.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            holder.itemQuantity.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            holder.inc.setVisibility(View.INVISIBLE);
            holder.dec.setVisibility(View.INVISIBLE);


        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_notification_back) );
            holder.itemName.setTextColor(ContextCompat.getColor(mContext,android.R.color.tab_indicator_text));
            holder.itemQuantity.setTextColor(ContextCompat.getColor(mContext,android.R.color.tab_indicator_text));
            holder.inc.setVisibility(View.VISIBLE);
            holder.dec.setVisibility(View.VISIBLE);

        }
        // On the complete-bill screen the buttons are hidden even after the branch above made them
        // visible.
        if(mContext instanceof  ViewCompleteBill){
            holder.inc.setVisibility(View.INVISIBLE);
            holder.dec.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public int getItemCount() {

        if (data.size() == 0) {
            return 0;
        } else {
            return data.size();
        }
    }







    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        Button inc, dec;
        TextView waiterTextView, itemName, itemRate, itemQuantity, totalAmount;


        public ViewHolder(View itemView) {
            super(itemView);
            inc = itemView.findViewById(R.id.quantity_inc);
            dec = itemView.findViewById(R.id.quantity_dec);
            itemName = itemView.findViewById(R.id.item_name);
            itemRate = itemView.findViewById(R.id.item_rate);
            itemQuantity = itemView.findViewById(R.id.item_quantity);
            totalAmount = itemView.findViewById(R.id.total_amount);
            mContext = itemView.getContext();
            layout = itemView.findViewById(R.id.item_layout);

            // Enabled state is fixed when the holder is created, not on each bind.
            if(openOrder){
                inc.setEnabled(false);
                dec.setEnabled(false);
                itemView.setEnabled(false);
            }else{
                inc.setEnabled(true);
                dec.setEnabled(true);
                itemView.setEnabled(true);
            }


            inc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Quantity and rate are kept as strings and parsed on every tap.
                    Integer NewQuantity = Integer.parseInt(data.get(getAdapterPosition()).getQuantity()) + 1;
                    MainActivity2.realOrdered = true;
                    itemQuantity.setText(NewQuantity.toString());
                    data.get(getAdapterPosition()).setOrdered(true);

                    Float rate = Float.parseFloat(data.get(getAdapterPosition()).getRate());
                    // The row amount is untaxed: rate "50" and new quantity 3 give 150.0, stored
                    // and shown as "150.0".
                    Float Amount = rate * NewQuantity;

                    // Tax is applied only to the single unit that changes the total: rate 50 with
                    // taxrate 5 becomes 52.5, which goes through PaymentActivity.round with 0 and
                    // is cast to int before being added to Tamount.
                    rate = rate + ((rate * data.get(getAdapterPosition()).getTaxrate()) / 100);

                    Tamount = (int)(Tamount + PaymentActivity.round(rate, 0));
                    FirstFragment.AmountTextView.setText("Amount :" +Tamount);

                    data.get(getAdapterPosition()).setAmount(Amount.toString());
                    totalAmount.setText(Amount.toString());
                    // count is the total of units across all rows, not the number of rows, and is
                    // shown as the orders-tab badge.
                    count++;
                    ItemListAdapter.ordersTab.setBadgeCount(count);

                    // Outside FirstFragment the waiter line also shows the second credential entry
                    // with the new count and total.
                    if(!fragment.equals("FirstFragment")){

                        SecondFragment.waiterTextView.setText(MainActivity2.credential[1]+"  | QTY : " +count + "  |  Amount :" +Tamount );
                    }


                    // An item is added to orderedItem the first time its quantity reaches 1 (not
                    // again when it comes back from 0); after that only the quantity is updated.
                    if (NewQuantity == 1) {
                        data.get(getAdapterPosition()).setQuantity(NewQuantity.toString());
                        if (!MainActivity2.orderedItem.contains(data.get(getAdapterPosition())))
                        MainActivity2.orderedItem.add(data.get(getAdapterPosition()));
                    } else {

                        if (MainActivity2.orderedItem.contains(data.get(getAdapterPosition()))) {

                            int position = MainActivity2.orderedItem.indexOf(data.get(getAdapterPosition()));
                            MainActivity2.orderedItem.get(position).setQuantity(NewQuantity.toString());
                            data.get(getAdapterPosition()).setQuantity(NewQuantity.toString());
                        }
                    }


              // After a plus tap the logout tab follows whether orderedItem has any entries.
              if(MainActivity2.orderedItem.size() <= 0){

                        MainActivity2.bottomBar.getTabWithId(R.id.logout).setEnabled(false);

                }else{
                    MainActivity2.bottomBar.getTabWithId(R.id.logout).setEnabled(true);
                }


                }
            });


            dec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Integer NewQuantity = Integer.parseInt(data.get(getAdapterPosition()).getQuantity());
                    // A zero quantity stops here, so a minus tap on an empty line changes neither
                    // count nor Tamount.
                    if (NewQuantity == 0)
                        return;

                    count--;
                    ItemListAdapter.ordersTab.setBadgeCount(count);

                    --NewQuantity;
                    // The quantity is saved before amt is worked out, because amt reads it back
                    // from the item: 3 becomes 2 and amt is 2 × rate.
                    data.get(getAdapterPosition()).setQuantity(NewQuantity.toString());
                    Float rate = Float.parseFloat(data.get(getAdapterPosition()).getRate());
                    Float quantity = Float.parseFloat(data.get(getAdapterPosition()).getQuantity());
                    Float  amt = quantity *rate ;
                    rate = rate + ((rate * data.get(getAdapterPosition()).getTaxrate()) / 100);
                    // The same taxed, rounded unit price added on plus is taken off here, so a
                    // plus followed by a minus leaves Tamount where it was.
                    Tamount = (int)(Tamount - PaymentActivity.round(rate, 0));
                    FirstFragment.AmountTextView.setText("Amount :" +Tamount);

                    data.get(getAdapterPosition()).setAmount(amt.toString());
                    totalAmount.setText(amt.toString());
                    itemQuantity.setText(NewQuantity.toString());

                    if(!fragment.equals("FirstFragment")){

                        SecondFragment.waiterTextView.setText(MainActivity2.credential[1]+"  | QTY : " +count + "  |  Amount :" +Tamount );
                    }


                    // Here the logout tab follows count, so it is disabled once no units remain.
                    if(count <= 0){
                         MainActivity2.bottomBar.getTabWithId(R.id.logout).setEnabled(false);
                    }else{
                        MainActivity2.bottomBar.getTabWithId(R.id.logout).setEnabled(true);
                    }
                }
            });

            // Rows in FirstFragment get no row click action.
            if(!fragment.equals("FirstFragment"))
                    itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Context context = view.getContext() ;
                            if(context instanceof ViewCompleteBill){
                                // A tap on a complimentary row clears its flag and colour and
                                // lowers the count, which is kept from going below zero.
                                if (data.get(getAdapterPosition()).isComplimentary()) {
                                    if(selectedItemCount > 0) {
                                        selectedItemCount = selectedItemCount - 1;
                                    }
                                    data.get(getAdapterPosition()).setComplimentary(false);


                                   view.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_notification_back) );
                                } else {
                                    // With 3 items and 2 already complimentary, a third selection
                                    // returns without change.
                                    if(selectedItemCount == getItemCount()-1 ) return ;
                                    selectedItemCount = selectedItemCount+1 ;
                                    data.get(getAdapterPosition()).setComplimentary(true);
                                    view.setBackgroundColor(ContextCompat.getColor(mContext,R.color.cardview_selected) );
                                }

                            }else {
                                ArrayList<String > list = new ArrayList<>() ;
                                // The tapped item is taken from MainActivity2.orderedItem by
                                // adapter position rather than from data, so the shown list and
                                // orderedItem must line up position for position.
                                list = getModifier(context,MainActivity2.orderedItem.get(getAdapterPosition()).getItemid()) ;
                                Intent intent = new Intent(context ,ModifierActivity.class);
                                Bundle bundle =new Bundle();
                                bundle.putStringArrayList("modifiers",list);
                                bundle.putInt("id",MainActivity2.orderedItem.get(getAdapterPosition()).getItemid());
                                bundle.putString("name",MainActivity2.orderedItem.get(getAdapterPosition()).getName());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }
                    });



        }

        /**
         * Returns the Mdesc text of every MODIFIERITEM row for the item, or an empty list when
         * there are none; the mContext parameter hides the field of the same name and is not read.
         */
        public ArrayList<String> getModifier(Context mContext , int itemID){
            ArrayList<String> modifiers =new ArrayList<>();
            // In offline mode the query runs on the local database in DatabaseAccess; otherwise it
            // goes through the JDBC connection from LoginActivity.
            if( LoginActivity.WithoutInternet) {

                Cursor cursor;
                 String query;
                 query = "Select Mdesc from MODIFIERITEM where ITEMID = " + itemID;
                 cursor = DatabaseAccess.database.rawQuery(query, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    modifiers.add(cursor.getString(0));
                    cursor.moveToNext();
                }


            }else{

                try {
                    PreparedStatement preparedStatement = LoginActivity.getCon().prepareStatement("Select Mdesc from MODIFIERITEM where ITEMID = ?");
                    preparedStatement.setInt(1, itemID);
                    ResultSet resultSet = preparedStatement.executeQuery();
                    while (resultSet.next()) {
                        modifiers.add(resultSet.getString("MDESC"));

                    }
                } catch (SQLException e) {

                    e.printStackTrace();
                }

            }

            return modifiers ;


        }


    }


}
