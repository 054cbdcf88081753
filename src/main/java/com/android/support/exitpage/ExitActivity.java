/*
 * Inflates the exit layout and gives each of its three buttons a listener that closes the page;
 * only two of them set a result code first, so the caller can tell the choices apart solely by the
 * code it receives.
 */
package com.android.support.exitpage;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import my.photo.lab.app.free.R;

/**
 * The exit page. Its caller starts it for result 19999: Exit answers 29999, Rate answers 39999,
 * Cancel and back answer neither.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_exit_activity);

        findViewById(R.id.lib_exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is set before finish so that it is part of the result that finish
                // delivers to the caller.
                setResult(29999);
                finish();
            }
        });
        findViewById(R.id.lib_exit_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(39999);
                finish();
            }
        });
        findViewById(R.id.lib_exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller gets the default cancelled result, the same as
                // pressing back.
                finish();
            }
        });
    }
}
