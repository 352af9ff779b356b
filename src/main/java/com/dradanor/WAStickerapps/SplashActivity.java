/*
 * Shows a fullscreen entry screen for two seconds, then opens WelcomeActivity or MainActivity and
 * finishes itself. Before the delay, it initialises advertising and OneSignal and increments the
 * launch counter that MainActivity reads when deciding whether to enable its rating prompt.
 */
package com.dradanor.WAStickerapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.mipublicidad.MiPublicidad;
import com.onesignal.OneSignal;

public class SplashActivity extends BaseActivity {

    private Activity context;
    private int pantalla = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        MiPublicidad.Init(this);
        DataArchiver.writeHelp(-1,context);
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");


        // A counter of -1 means the user has already rated, so it is left unchanged. Otherwise the
        // count goes up by one; for example, 2 becomes 3, which enables the prompt on the next
        // MainActivity start.
        if (DataArchiver.readNentradas(context) != -1) {
            DataArchiver.writeNentradas(DataArchiver.readNentradas(context)+1,context);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_entry);

        Intent intent = getIntent();
        String action = intent.getAction();
        Log.e("action", action + "");
        intent.getType();

        // Passing zero for both animation resources disables the transition animation.
        overridePendingTransition(0, 0);

        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {

                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i;

                // An entrada value of 0 routes to WelcomeActivity, and any other value routes to
                // MainActivity. The finish call afterwards removes the splash screen from the back
                // stack.
                if (DataArchiver.readEntrada(context) == 0) {
                    i = new Intent(SplashActivity.this, WelcomeActivity.class);
                }else {
                    i = new Intent(SplashActivity.this, MainActivity.class);
                }
                i.putExtra("PANTALLA_PRINCIPAL", pantalla);
                startActivity(i);

                // close this activity
                SplashActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        }, 2000);

    }
}
