package com.fennevia.app.automarket.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.utils.Globals;
import com.fennevia.app.automarket.utils.MyApplication;

/**
 * Waits five seconds, then opens MemoSplashActivity on the very first launch and AnnoncesActivity
 * on every launch after that.
 */
public class SplashActivity extends AppCompatActivity {
    private Handler handler;

    @Override
    public void onResume() {
        super.onResume();

        // verification de google play services
        if (MyApplication.checkPlayServices(this)) {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The 5000 ms delay is counted from onCreate, before the layout is set. onDestroy drops
        // it, so a screen left or rotated in the meantime opens nothing.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Traitement de la premiere execution
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // The flag defaults to true, so a fresh install counts as a first launch. It is
                // cleared with commit(), which writes synchronously, so the memo screens show only
                // once.
                boolean firstLaunch = pref.getBoolean(Globals.PREF_FIRST_LAUNCH, true);

                Intent intent;

                if (firstLaunch) {

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(Globals.PREF_FIRST_LAUNCH, false);
                    editor.commit();

                    intent = new Intent(getApplicationContext(), MemoSplashActivity.class);
                } else {

                    // ouverture de l'activite des annonces
                    intent = new Intent(getApplicationContext(), AnnoncesActivity.class);
                }

                startActivity(intent);
                finish();
            }
        }, 5000L);

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
