/*
 * Fills an AdapterView with item report rows, each showing an item's description, quantity and
 * amount from an ItemReportModel in the list given at construction.
 */
package com.ats.fnb.pos.ats_bill.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ats.fnb.pos.ats_bill.Model.ItemReportModel;
import com.ats.fnb.pos.ats_bill.R;

import java.util.ArrayList;

public class ItemReportAdapter extends ArrayAdapter {

    ArrayList<ItemReportModel> allItem ;
    Context context ;
    LayoutInflater inflater  ;
    public ItemReportAdapter(@NonNull Context context, ArrayList<ItemReportModel> itemReportModels) {
        // No items are handed to ArrayAdapter, so its own storage stays empty and getCount and
        // getView read allItem instead.
        super(context, R.layout.item_report_list_item);
        this.context = context ;
        allItem = itemReportModels ;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return allItem.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over.
        View  view = inflater.inflate(R.layout.item_report_list_item,parent, false);

        TextView itemName = (TextView)view.findViewById(R.id.itemName);
        TextView qty = (TextView)view.findViewById(R.id.quantity);
        TextView amt = (TextView)view.findViewById(R.id.amount);

        ItemReportModel model = allItem.get(position);
        itemName.setText(model.getItemdesc());
        // The empty-string prefix makes setText take each value as text whatever type getAmt and
        // getQty return.
        amt.setText(""+model.getAmt());
        qty.setText(""+model.getQty());

         return view ;
    }
}
