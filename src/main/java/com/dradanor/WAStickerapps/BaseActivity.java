package com.dradanor.WAStickerapps;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's own start screens.
 */
public class BaseActivity extends AppCompatActivity {
}
