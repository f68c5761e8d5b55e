/*
 * Callback reporting the clicked view and its list position.
 */
package com.ats.fnb.pos.ats_bill.Interface;

import android.view.View;

public interface CustomItemClickListener {
   public void onItemClick(View v, int position);

}
