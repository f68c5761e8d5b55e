/*
 * A small stand-in for the bottom-bar library (com.roughike:bottom-bar), written for this project:
 * one tab showing its optional icon, its title and a badge count; a disabled tab is dimmed and
 * ignores taps (see BottomBar).
 */
package com.roughike.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {
    private final TextView badge;

    BottomBarTab(Context context, int id, String title, int icon) {
        super(context);
        setId(id);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (icon != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(icon);
            addView(image);
        }
        TextView text = new TextView(context);
        text.setText(title);
        addView(text);
        badge = new TextView(context);
        badge.setVisibility(GONE);
        addView(badge);
    }

    /** Shows count on the tab; 0 or less hides the badge. */
    public void setBadgeCount(int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
