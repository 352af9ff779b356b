/*
 * Splash screen that shows the splash layout for half a second, then opens MainActivity and
 * finishes itself, so pressing back from MainActivity does not return to the splash.
 */
package com.evlazo.materialwallpaper.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.appcompat.app.AppCompatActivity;

import com.dradanor.WAStickerapps.MainActivity;
import com.evlazo.materialwallpaper.R;

public class ActivitySplash extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // Runs 500 ms in 100 ms ticks; only onFinish does any work.
        new CountDownTimer(500, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                final Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
                // Removes the splash from the back stack once MainActivity has been started.
                finish();
            }
        }.start();
    }
}
