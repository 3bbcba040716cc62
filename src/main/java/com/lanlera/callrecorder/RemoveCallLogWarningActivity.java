/*
 * Full-screen warning that the user can leave only through the dashboard button, which records in
 * Prefs that the warning was seen and closes the screen.
 */
package com.lanlera.callrecorder;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class RemoveCallLogWarningActivity extends AppCompatActivity
{
    private Button dashboardButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_calllog_warning);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        dashboardButton = findViewById(R.id.dashboard_button);
        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.markCallLogWarningSeen(RemoveCallLogWarningActivity.this, true);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the screen cannot be dismissed without the warning being
        // marked seen.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // on back pressed
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
