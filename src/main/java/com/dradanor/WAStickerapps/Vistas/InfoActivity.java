/*
 * Inflates the about layout and writes the build's version name into the version text, formatted
 * through the version string resource.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dradanor.WAStickerapps.BuildConfig;
import com.dradanor.WAStickerapps.R;

/**
 * About the app: its name and version.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }
}
