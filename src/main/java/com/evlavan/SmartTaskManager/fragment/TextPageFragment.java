package com.evlavan.SmartTaskManager.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evlavan.SmartTaskManager.TaskList;

/**
 * A scrolling page of text that a subclass reads when the page is made.
 */
public abstract class TextPageFragment extends Fragment {
    protected TextView textView;

    protected abstract String readText();

    /** Its index in R.array.nav_drawer_items: TaskList shows that title while it is on screen. */
    protected abstract int navIndex();

    @Override
    public void onResume() {
        super.onResume();
        ((TaskList) requireActivity()).selectNavItem(navIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        scroll.setBackgroundColor(Color.WHITE);
        textView = new TextView(getContext());
        textView.setPadding(24, 24, 24, 24);
        textView.setTextColor(Color.DKGRAY);
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setText(readText());
        scroll.addView(textView);
        return scroll;
    }
}
