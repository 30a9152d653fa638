/*
 * On creation, the window is passed to BitmapUtil.setupWindow and the shared icon drawable cache
 * is refreshed if it has changed.
 */
package com.sylalor.colornote.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sm.util.BitmapUtil;
import app.icons.IconDrawableCache;

public class NormalActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapUtil.setupWindow(getWindow());
        IconDrawableCache.getInstance(this.getApplicationContext()).refreshIfChanged();
    }
}
