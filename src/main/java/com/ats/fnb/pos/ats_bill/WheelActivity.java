/*
 * Spins a roulette image to pick a number, shows it, and after four seconds returns to
 * LoginActivity. actionRoulette draws a random slot, presets the wheel image's angle and animates
 * the given view around to it. When the animation ends, nextStep displays the number, schedules
 * the switch to login, and sends an HTML email with the user's email id, database name and the
 * number.
 */
package com.ats.fnb.pos.ats_bill;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class WheelActivity extends AppCompatActivity {

    private static String WHEEL_DATE = "wheel_date";

    private static boolean ROTATED = false;


    private ImageView imageRoulette;
    /**
     * Wheel values in slot order; the 38 entries include 0 twice, and actionRoulette reads entry
     * no-1 for slot no.
     */
    ArrayList<Integer> nos = new ArrayList<>();
    SimpleDateFormat dateFormat;
    SharedPreferences sharedPreferences;
    TextView luckyNumber;
    /**
     * Value picked by the last spin; nextStep reads it.
     */
    int obtainedno;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel);
        this.imageRoulette = findViewById(R.id.image_roulette);
        luckyNumber = findViewById(R.id.luckyNumber);
        sharedPreferences = getSharedPreferences("PERFERENCE", MODE_PRIVATE);
        populateList();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, handled or not, is reported as consumed by returning true.
        switch (item.getItemId()){
            case android.R.id.home: finish();
        }
        return true;
    }

    private void populateList() {
        nos.add(0);
        nos.add(2);
        nos.add(14);
        nos.add(35);
        nos.add(23);
        nos.add(4);
        nos.add(16);
        nos.add(33);
        nos.add(21);
        nos.add(6);
        nos.add(18);
        nos.add(31);
        nos.add(19);
        nos.add(8);
        nos.add(12);
        nos.add(29);
        nos.add(25);
        nos.add(10);
        nos.add(27);
        nos.add(0);
        nos.add(1);
        nos.add(13);
        nos.add(36);
        nos.add(24);
        nos.add(3);
        nos.add(15);
        nos.add(34);
        nos.add(22);
        nos.add(5);
        nos.add(17);
        nos.add(32);
        nos.add(20);
        nos.add(7);
        nos.add(11);
        nos.add(30);
        nos.add(26);
        nos.add(9);
        nos.add(28);
    }

    /**
     * Animates the view it receives, while the preset angle and the disabling act on
     * imageRoulette.
     */
    public void actionRoulette(final View v) {

        int no = 0;
        // Loops until nextInt(38) yields 1 to 37, so no is never 0 and nos.get(no-1) stays in
        // range; the list's last entry is never picked.
        while( no == 0){
            no = new Random().nextInt(38);
        }
        // Each slot is 9 degrees. For example, no 10 gives 90 degrees and the value nos.get(9),
        // which is 6.
        final float rotation = no * 9;
        imageRoulette.setRotation(rotation);
        obtainedno = nos.get(no-1);
        // Adds 7 to 11 full turns before the final angle.
        int fullTurns = (new Random().nextInt(5))+7;
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation", 0, (fullTurns * 360) + rotation);
        // Duration is 2 ms per degree of the final angle plus one second per full turn; 90 degrees
        // with 8 turns gives 8180 ms.
        anim.setDuration(2 * (long) rotation + 1000 * (long) (fullTurns));
        anim.setInterpolator(new DecelerateInterpolator());

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                nextStep();
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                // Disables imageRoulette for the spin; nothing in this class enables it again
                // before the activity closes.
                imageRoulette.setEnabled(false);
            }
        });
        anim.start();
    }

    public void nextStep(){
        luckyNumber.setText("Your Lucky Number is : "+obtainedno);
        Toast.makeText(this, "Lucky Number is "+obtainedno, Toast.LENGTH_LONG).show();
        // After 4000 ms LoginActivity is started and this activity is finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(WheelActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }}, 4000);

        // The email is sent to a fixed address straight after scheduling, without waiting for the
        // delay.
        EmailReceipt emailReceipt = new EmailReceipt();
        String body="<html>\n" +
                "<body>\n" +
                "\n" +
                "\tUser Email id : "+LoginFirst.user+"\n" +
                "\t<br>\n" +
                "\tuser Database : "+LoginFirst.databaseName+"\n" +
                "\t<br>\n" +
                "\tAmount : "+obtainedno+"\n" +
                "\n" +
                "</body>\n" +
                "</html>";
        emailReceipt.sendEmail("owner@vendor.example","Payment Amount of Next Month for "+LoginFirst.user,body);
        updateData();
    }
    private void updateData() {
    }

}
