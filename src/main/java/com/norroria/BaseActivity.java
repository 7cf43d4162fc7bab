package com.norroria;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat activity, with its action bar, that the app's screens extend.
 */
public class BaseActivity extends AppCompatActivity {
}
