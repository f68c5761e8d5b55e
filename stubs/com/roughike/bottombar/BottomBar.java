/*
 * A small stand-in for the bottom-bar library (com.roughike:bottom-bar), written for this project:
 * a row of tabs read from the XML file named by app:bb_tabXmlResource
 * (<tabs><tab id="@+id/..." title="..." icon="@drawable/..."/>...</tabs>, icon optional).
 * Tapping an enabled tab selects it and tells the listener its id; setting the listener reports
 * the first tab, which starts out selected.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ats.fnb.pos.ats_bill.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class BottomBar extends LinearLayout implements View.OnClickListener {
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        XmlResourceParser parser = getResources().getXml(a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0));
        a.recycle();
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("tab")) {
                    BottomBarTab tab = new BottomBarTab(context, parser.getAttributeResourceValue(null, "id", NO_ID),
                            parser.getAttributeValue(null, "title"), parser.getAttributeResourceValue(null, "icon", 0));
                    tab.setOnClickListener(this);
                    addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
        parser.close();
        getChildAt(0).setSelected(true);
    }

    public BottomBarTab getTabWithId(int tabId) {
        return (BottomBarTab) findViewById(tabId);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        listener.onTabSelected(getChildAt(0).getId());
    }

    @Override
    public void onClick(View tab) {
        if (!tab.isEnabled()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == tab);
        }
        listener.onTabSelected(tab.getId());
    }
}
