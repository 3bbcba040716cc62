/*
 * Stand-in for the native ad manager (the ad service is not rebuilt here): load() hands its
 * listener one placeholder ad at once, and showIn() shows it as a plain labelled box.
 */
package com.lanlera.callrecorder.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import common.base.lib.ads.AdListener;

public class AdManager {
    private static final int PLACEHOLDER_AD_ID = 1;
    private static AdManager instance;

    private AdListener listener;

    private AdManager() {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onAdLoaded(PLACEHOLDER_AD_ID);
        }
    }

    public void showIn(ViewGroup container, int adId) {
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.BLACK);
        container.removeAllViews();
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void recordShown(int adId) {
    }

    public void release() {
        listener = null;
    }
}
