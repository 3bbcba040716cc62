/*
 * Shows one padded text view holding an explanation string; a subclass changes only the text by
 * overriding the resource hook, as AndroidQLimitationActivity does.
 */
package com.lanlera.callrecorder;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Explains how to make the other side's voice clearer; opened from the player's prompt.
 */
public class MakeVoiceClearActivity extends AppCompatActivity {

    protected int getExplanationResId() {
        return R.string.make_voice_clear_explanation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView explanation = new TextView(this);
        // Converts 16 density-independent pixels to pixels, so a screen with density 2.0 gets 32
        // px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        explanation.setPadding(padding, padding, padding, padding);
        explanation.setText(getExplanationResId());
        setContentView(explanation);
    }
}
