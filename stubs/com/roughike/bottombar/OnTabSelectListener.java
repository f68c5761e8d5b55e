/*
 * A small stand-in for the bottom-bar library (com.roughike:bottom-bar), written for this project:
 * called with the id of the tab the user taps.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
