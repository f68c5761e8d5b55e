/*
 * Shows a list of bills, each row giving bill number, time, payment mode and amount, and turns a
 * row tap into a screen change chosen by the hosting activity. onCreateViewHolder picks the row
 * layout from the parent's context, onBindViewHolder fills the four text views, and the
 * ViewHolder's click listener packs the tapped Bill and a set of heading strings into a Bundle for
 * the next activity. The same adapter serves several bill screens, so behaviour depends only on
 * which activity it runs in.
 */
package com.ats.fnb.pos.ats_bill.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ats.fnb.pos.ats_bill.EditBillPassowd;
import com.ats.fnb.pos.ats_bill.ItemListActivity;
import com.ats.fnb.pos.ats_bill.Model.Bill;
import com.ats.fnb.pos.ats_bill.R;
import com.ats.fnb.pos.ats_bill.RefundActivity;
import com.ats.fnb.pos.ats_bill.ReprintBill;
import com.ats.fnb.pos.ats_bill.ViewBillActivity;
import com.ats.fnb.pos.ats_bill.VoidBillActivity;

import java.util.List;

public class BillDetailsAdapter extends RecyclerView.Adapter<BillDetailsAdapter.ViewHolder> {


    /**
     * The list is stored as passed, not copied, so later changes to it reach the adapter only
     * after the usual RecyclerView notify calls.
     */
    List<Bill> data ;

    public BillDetailsAdapter( List<Bill> data){
        this.data = data ;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view ;
        // ItemListActivity gets item_adapter_layout and every other host gets pending_item_layout;
        // both layouts must contain the four view ids the ViewHolder looks up.
        if(parent.getContext() instanceof ItemListActivity) {
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_layout, parent, false);
        }else{
             view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_item_layout, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Adding an empty string makes setText take the text overload whatever type getBillno
        // returns.
        holder.billno.setText(data.get(position).getBillno()+"");
        holder.time.setText(data.get(position).getTime());
        holder.paytype.setText(data.get(position).getPaymentmode());
        holder.amount.setText(data.get(position).getAmount());

    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView billno , time , paytype , amount ;

        public ViewHolder(View itemView) {
            super(itemView);
            billno = (TextView)itemView.findViewById(R.id.billno) ;
            time = (TextView)itemView.findViewById(R.id.time_tv);
            paytype = (TextView)itemView.findViewById(R.id.payment_mode) ;
            amount = (TextView)itemView.findViewById(R.id.amount_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Context context = v.getContext() ;
                    Intent intent ;
                    // Void and reprint screens both open RefundActivity and the view screen opens
                    // EditBillPassowd; taps in any other activity do nothing and build no Bundle.
                    if(context instanceof ViewBillActivity){
                        intent = new Intent(context, EditBillPassowd.class);
                    }else if(context instanceof VoidBillActivity){
                        intent = new Intent(context , RefundActivity.class);
                    }else if(context instanceof ReprintBill){
                        intent = new Intent(context , RefundActivity.class);
                    }else{
                        return;
                    }

                    Bundle bundle =new Bundle();
                    // The position is read at tap time with getAdapterPosition, so the Bill sent
                    // is the one currently shown in that row.
                    bundle.putParcelable("bill",data.get(getAdapterPosition()));
                    // Only the void screen sets void to true with the void headings; the view and
                    // reprint screens both get the tax-invoice and reprint strings.
                    if(context instanceof VoidBillActivity){
                        bundle.putString("invoice","VOID INVOICE   ") ;
                        bundle.putString("remark","REMARK") ;
                        bundle.putString("label","VOID BILL") ;
                        bundle.putBoolean("void",true) ;

                    }else{
                        bundle.putString("invoice","TAX INVOICE   ") ;
                        bundle.putString("remark","REPRINT REMARK") ;
                        bundle.putString("label","REPRINT BILL") ;
                        bundle.putBoolean("void",false) ;
                    }

                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            });
        }
    }


}
