package com.sylalor.colornote.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;

/**
 * The launcher: hosts the notes screens.
 */
public class Main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!AppHolder.isInitialized()) {
            AppHolder.reportInstance(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
}
