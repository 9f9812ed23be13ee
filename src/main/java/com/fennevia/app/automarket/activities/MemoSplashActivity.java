/*
 * Offers two ways forward: "passer" goes straight to AnnoncesActivity, and "commencer" opens the
 * memo pages in MemosFirstActivity. Both paths finish this activity, so Back from the next screen
 * does not come back here.
 */
package com.fennevia.app.automarket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.fennevia.app.automarket.R;

public class MemoSplashActivity extends AppCompatActivity{

    private Button commencerButton;
    private Button passerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_splash);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        commencerButton = (Button) findViewById(R.id.commencer);
        passerButton = (Button) findViewById(R.id.passer);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        passerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AnnoncesActivity.class);
                startActivity(intent);
                // Finishing here takes this screen off the back stack once the list opens.
                MemoSplashActivity.this.finish();
            }
        });

        commencerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MemosFirstActivity.class);
                startActivity(intent);
                MemoSplashActivity.this.finish();
            }
        });


    }
}
