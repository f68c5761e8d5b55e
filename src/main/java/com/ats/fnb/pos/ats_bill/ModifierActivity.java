/*
 * Lets the user attach free-text modifiers to one ordered item and mark it complimentary, writing
 * the result into the shared order lists held as statics on MainActivity2. onCreate reads the item
 * id, name and modifier labels from the intent extras and shows the labels as checkable tiles. It
 * then restores any saved modifier text and complimentary state for that item. Tapping a tile
 * appends its label to the edit field or removes it. Save replaces the item's Modifier entry and,
 * if the complimentary switch changed, zeroes or restores the item's price, adjusts the running
 * total shown on SecondFragment and closes the screen.
 */
package com.ats.fnb.pos.ats_bill;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ats.fnb.pos.ats_bill.Adapter.ItemListAdapter;
import com.ats.fnb.pos.ats_bill.Model.Modifier;

import java.util.ArrayList;

public class ModifierActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Modifier labels from the "modifiers" extra; label i is shown on modifierTV[i], so onCreate
     * keeps only as many labels as there are tiles (five).
     */
    ArrayList<String> modifier = new ArrayList<>();
    /**
     * Only the first five slots are filled from the layout.
     */
    private CheckedTextView[] modifierTV;
    private int itemid;
    private EditText modifiersEditText;
    private Button saveModifier;
    private Switch complimentarySwitch;
    /**
     * Complimentary state of the item when the screen opened; save compares the switch against it,
     * so only a real change adjusts prices and the total.
     */
    private boolean initialCheck = false;
    private TextView nameTV;
    private String name;

    public void getModifier() {

    }

    @Override
    public void onClick(View view) {
        // Each tile passes its label with the " / " separator, the same prefix fillEditText
        // appends, so the text can be found and removed again.
        switch (view.getId()) {
            case R.id.modifier_tv_1:
                fillEditText(" / " + modifierTV[0].getText().toString(), 0);
                break;
            case R.id.modifier_tv_2:
                fillEditText(" / " + modifierTV[1].getText().toString(), 1);
                break;
            case R.id.modifier_tv_3:
                fillEditText(" / " + modifierTV[2].getText().toString(), 2);
                break;
            case R.id.modifier_tv_4:
                fillEditText(" / " + modifierTV[3].getText().toString(), 3);
                break;
            case R.id.modifier_tv_5:
                fillEditText(" / " + modifierTV[4].getText().toString(), 4);
                break;
            case R.id.btnSaveModifier:
                save();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.modifier_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh clears the form on screen only; the shared lists are untouched until save runs.
        switch (item.getItemId()) {
            case R.id.refresh:
                complimentarySwitch.setChecked(false);
                modifiersEditText.setText("");
                modifierTV[0].setChecked(false);
                modifierTV[1].setChecked(false);
                modifierTV[2].setChecked(false);
                modifierTV[3].setChecked(false);
                modifierTV[4].setChecked(false);
                break;
            case R.id.save_order:
                save();
                break;
            case android.R.id.home:
                finish();
        }
        return true;
    }

    /**
     * Keeps at most one Modifier per item id: the first matching entry is removed before the new
     * text is added; an empty field leaves no entry.
     */
    private void save() {
        String modifierText = modifiersEditText.getText().toString();
        for (int index = 0; index < MainActivity2.totmodifiers.size(); index++) {
            if (MainActivity2.totmodifiers.get(index).getItemid() == itemid) {
                MainActivity2.totmodifiers.remove(index);
                break;
            }
        }
        if (!modifierText.isEmpty())
        MainActivity2.totmodifiers.add(new Modifier(modifierText, itemid));
        // Prices change only on a transition: checked at open and now unchecked restores the
        // stored rate and amount, unchecked at open and now checked zeroes them. An unchanged
        // state skips both branches.
        if (initialCheck == true) {
            if (!complimentarySwitch.isChecked()) {
                // Item is no longer complimentary: restore its previous price and add it back to the total
                for (int index = 0; index < MainActivity2.orderedItem.size(); index++) {
                    if (MainActivity2.orderedItem.get(index).getItemid() == itemid) {
                        MainActivity2.orderedItem.get(index).setRate(MainActivity2.orderedItem.get(index).getPrevRate());
                        MainActivity2.orderedItem.get(index).setAmount(MainActivity2.orderedItem.get(index).getPrevAmount());
                        Double camount = Double.parseDouble(MainActivity2.orderedItem.get(index).getAmount());
                        Float taxper = MainActivity2.orderedItem.get(index).getTaxrate();
                        // Tax goes on top of the restored amount before it returns to the total:
                        // amount 200 at tax rate 5 gives 200 + 10 = 210, rounded to 0 decimals and
                        // added to Tamount.
                        camount += (camount * taxper) / 100;
                        ItemListAdapter.Tamount = (int) (ItemListAdapter.Tamount + PaymentActivity.round(camount, 0));
                        SecondFragment.waiterTextView.setText(MainActivity2.credential[1] + "  | QTY : " + ItemListAdapter.count + "  |  " + "Amount :" + ItemListAdapter.Tamount);
                        MainActivity2.orderedItem.get(index).setComplimentary(false);
                        break;
                    }
                }
            }
        } else {
            if (complimentarySwitch.isChecked()) {
                // Item becomes complimentary: remember its price, zero it and subtract it from the total
                for (int index = 0; index < MainActivity2.orderedItem.size(); index++) {
                    if (MainActivity2.orderedItem.get(index).getItemid() == itemid) {
                        // The current rate and amount are kept as the prev values before zeroing,
                        // so un-marking later can restore them.
                        String prevRate = MainActivity2.orderedItem.get(index).getRate();
                        String prevAmount = MainActivity2.orderedItem.get(index).getAmount();
                        Float camount = Float.parseFloat(MainActivity2.orderedItem.get(index).getAmount());
                        Float taxper = MainActivity2.orderedItem.get(index).getTaxrate();
                        MainActivity2.orderedItem.get(index).setPrevRate(prevRate);
                        MainActivity2.orderedItem.get(index).setPrevAmount(prevAmount);
                        // The same tax-inclusive value leaves the total: amount 200 at 5 percent
                        // removes 210 from Tamount.
                        camount += (camount * taxper) / 100;
                        ItemListAdapter.Tamount = (int) (ItemListAdapter.Tamount - PaymentActivity.round(camount, 0));
                        SecondFragment.waiterTextView.setText(MainActivity2.credential[1] + "  | QTY : " + ItemListAdapter.count + "  |  " + "Amount :" + ItemListAdapter.Tamount);
                        // Rate and amount are held as strings, so zero is written as "0" to stay
                        // parseable by the restore branch.
                        MainActivity2.orderedItem.get(index).setRate("0");
                        MainActivity2.orderedItem.get(index).setAmount("0");
                        MainActivity2.orderedItem.get(index).setComplimentary(true);
                        break;
                    }
                }

            }
        }

        // Closes the screen in every case, after the shared lists and the total label are updated.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifier);
        Bundle extras = getIntent().getExtras();
        // The caller must supply the "modifiers", "id" and "name" extras.
        modifier = extras.getStringArrayList("modifiers");
        modifier = new ArrayList<>(modifier.subList(0, Math.min(modifier.size(), 5)));
        itemid = extras.getInt("id");
        name = extras.getString("name");

        modifierTV = new CheckedTextView[6];
        modifierTV[0] = findViewById(R.id.modifier_tv_1);
        modifierTV[1] = findViewById(R.id.modifier_tv_2);
        modifierTV[2] = findViewById(R.id.modifier_tv_3);
        modifierTV[3] = findViewById(R.id.modifier_tv_4);
        modifierTV[4] = findViewById(R.id.modifier_tv_5);
        nameTV = findViewById(R.id.modifier_name);
        complimentarySwitch = findViewById(R.id.complimentary_item);
        complimentarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    complimentarySwitch.setChecked(true);
                } else {
                    complimentarySwitch.setChecked(false);
                }
            }
        });
        nameTV.setText(name);
        // Tiles become visible only for the labels received (at most five, see above), one slot
        // of modifierTV each.
        for (int index = 0; index < modifier.size(); index++) {
            modifierTV[index].setVisibility(View.VISIBLE);
            modifierTV[index].setText(modifier.get(index));
        }
        modifiersEditText = findViewById(R.id.modif_et);
        // AllCaps uppercases both typed text and text set through setText, which is why label
        // matching elsewhere compares against uppercase forms.
        modifiersEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        saveModifier = findViewById(R.id.btnSaveModifier);
        // Runs before the password listener is attached below, so turning the switch on to restore
        // a saved complimentary state opens no password dialog.
        prefilledEditText(itemid);

        modifierTV[0].setOnClickListener(this);
        modifierTV[1].setOnClickListener(this);
        modifierTV[2].setOnClickListener(this);
        modifierTV[3].setOnClickListener(this);
        modifierTV[4].setOnClickListener(this);
        saveModifier.setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Replaces the earlier listener. From here on, turning the switch on asks for the
        // password, while turning it off needs none.
        complimentarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showDialog();
                }
            }
        });
    }


    /**
     * Restores the item's saved modifier text and ticks its tiles. It then sets initialCheck and
     * the switch from the first ordered item with this id, and if none matches, initialCheck stays
     * false.
     */
    private void prefilledEditText(int id) {
        for (int pre = 0; pre < MainActivity2.totmodifiers.size(); pre++) {
            if (MainActivity2.totmodifiers.get(pre).getItemid() == id) {
                modifiersEditText.setText(MainActivity2.totmodifiers.get(pre).getModifier());
                selectCheckbox();
                break;
            }
        }

        for (int index = 0; index < MainActivity2.orderedItem.size(); index++) {
            if (MainActivity2.orderedItem.get(index).getItemid() == id) {
                if (MainActivity2.orderedItem.get(index).isComplimentary() == true) {
                    initialCheck = true;
                    complimentarySwitch.setChecked(initialCheck);
                } else {
                    initialCheck = false;
                    complimentarySwitch.setChecked(initialCheck);
                }
                break;
            }
        }
    }

    /**
     * Ticks a tile when its uppercase label appears anywhere in the field text, so a label
     * contained inside a longer saved label is ticked as well.
     */
    private void selectCheckbox() {
        for (int index = 0; index < modifier.size(); index++) {
            if (modifiersEditText.getText().toString().contains(modifier.get(index).toUpperCase())) {
                modifierTV[index].setChecked(true);
            }
        }
    }

    /**
     * Toggles one tile: unchecking removes every occurrence of the uppercase modifierData, and
     * checking appends " / " plus the label. With an empty field, checking "Less Salt" gives " /
     * LESS SALT" after the AllCaps filter, and unchecking it removes " / LESS SALT" and leaves "".
     */
    public void fillEditText(String modifierData, int position) {
        String preModifier = modifiersEditText.getText().toString();
        String editTextData;
        if (modifierTV[position].isChecked()) {
            modifierTV[position].setChecked(false);
            editTextData = preModifier.replace(modifierData.toUpperCase(), "");
            modifiersEditText.setText(editTextData);
        } else {
            modifierTV[position].setChecked(true);
            modifiersEditText.setText(preModifier + " / " + modifierTV[position].getText());
        }
    }

    /**
     * Asks for the complimentary password. A match with LoginActivity.compitem leaves the switch
     * on, while a mismatch or cancel turns it off, so save treats the item as not complimentary.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.password_dialog);
        // Back must not leave the switch on without the password; OK and Cancel are the ways out.
        dialog.setCancelable(false);

        final EditText editText = dialog.findViewById(R.id.password_edittext);
        Button ok = dialog.findViewById(R.id.ok);
        Button cancel = dialog.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText.getText().toString().equals(LoginActivity.compitem)) {
                    dialog.dismiss();
                } else {
                    complimentarySwitch.setChecked(false);
                    Toast.makeText(ModifierActivity.this, "Invalid Password", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                complimentarySwitch.setChecked(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
