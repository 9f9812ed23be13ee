package com.fennevia.app.automarket.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.fennevia.app.automarket.R;

/**
 * Shows the terms of use.
 */
public class ConditionUsageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texte);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.condition_label);
        ((TextView) findViewById(R.id.texte)).setText(R.string.condition_text);
    }
}
