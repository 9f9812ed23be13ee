package com.fennevia.app.automarket.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.fragments.poster.Etape1Fragment;
import com.fennevia.app.automarket.fragments.poster.Etape2Fragment;
import com.fennevia.app.automarket.fragments.poster.Etape3Fragment;
import com.fennevia.app.automarket.utils.Globals;

/**
 * Posts an ad in three steps. Each later step goes on the back stack, so Back returns to the step
 * before.
 */
public class PosterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The chosen photos are read from their paths when the ad is sent.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    Globals.REQUEST_READ_EXTERNAL_STORAGE);
        }

        if (savedInstanceState == null) {
            changeFragment(0);
        }
    }

    /**
     * Shows step 0, 1 or 2 of the form.
     */
    public void changeFragment(int etape) {
        Fragment fragment;
        switch (etape) {
            case 1:
                fragment = Etape2Fragment.newInstance();
                break;
            case 2:
                fragment = Etape3Fragment.newInstance();
                break;
            default:
                fragment = Etape1Fragment.newInstance();
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (etape > 0) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
