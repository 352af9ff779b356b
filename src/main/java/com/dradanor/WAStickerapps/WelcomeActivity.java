package com.dradanor.WAStickerapps;

import android.content.Intent;
import android.os.Bundle;

import com.dradanor.WAStickerapps.Config.DataArchiver;

/**
 * The first-run screen. Leaving it through its button marks the first run as done, so the next
 * start goes straight to MainActivity.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_start).setOnClickListener(view -> {
            new PrefManager(this).setFirstTimeLaunch(false);
            DataArchiver.writeEntrada(1, this);
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("PANTALLA_PRINCIPAL", getIntent().getIntExtra("PANTALLA_PRINCIPAL", 0)));
            finish();
        });
    }
}
