/*
 * Shows customers in the shared pending_item_layout row, reusing its text views for account,
 * reference, visit count and reward balance. onBindViewHolder formats the visit label and the
 * reward text, and the ViewHolder maps the layout's ids to customer fields and hides the unused
 * name view.
 */
package com.ats.fnb.pos.ats_bill.Adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ats.fnb.pos.ats_bill.Model.Customer;
import com.ats.fnb.pos.ats_bill.R;

import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ViewHolder> {

    List<Customer> data ;
    public CustomerAdapter(List<Customer> data){
        this.data =data ;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_item_layout, parent , false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
         holder.Account.setText(data.get(position).getAccount());
         holder.Ref.setText(data.get(position).getRef());
         int visit = data.get(position).getVisit() ;
         // Zero and one use the singular label, so 0 gives "Visit : 0" and 3 gives "Visits : 3".
         if(visit == 0 || visit == 1 ) {
             holder.visits.setText("Visit : " + visit);
         }else{
             holder.visits.setText("Visits : " + visit);
         }
         String amt = data.get(position).getBalamt() ;
         // A null or empty balance clears the reward text, so a recycled row never shows the
         // previous customer's reward.
         if(amt !=null && !amt.equals("")) {
             // The balance is right-aligned to at least four characters: "5" becomes "   5", and
             // "12345" is left unchanged.
             amt = String.format("%4s", amt);
             String fm = "Reward :" + amt;
             holder.reward.setText(fm);
         }else{
             holder.reward.setText("");
         }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView billno , Account , Ref , visits, reward ;

        public ViewHolder(View itemView) {
            super(itemView);
            // The ids belong to the bill layout: billno holds the account, amount_tv the
            // reference, payment_mode the visits and time_tv the reward, while billname is hidden.
            billno = itemView.findViewById(R.id.billname) ;
            billno.setVisibility(View.GONE);
            Account = itemView.findViewById(R.id.billno) ;
            Ref = itemView.findViewById(R.id.amount_tv) ;
            visits = itemView.findViewById(R.id.payment_mode) ;
            reward = itemView.findViewById(R.id.time_tv) ;

        }
    }
}
