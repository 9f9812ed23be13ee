/*
 * Shows one notification's title, message, time text and optional image, all read from the
 * launching intent's extras. If there is no intent or no title extra, it logs and closes without
 * showing anything. Pressing back always opens the listings screen and closes this one, whatever
 * screen was open before.
 */
package com.fennevia.app.automarket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.utils.Globals;
import com.squareup.picasso.Picasso;

public class NotificationActivity extends AppCompatActivity {

    private TextView titleView, messageView, heureView;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        heureView = (TextView) findViewById(R.id.heure);
        imageView = (ImageView) findViewById(R.id.image);

        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        // Only the title extra decides whether the screen is shown. Message, time and image may
        // each be absent, and the text views are then simply left empty.
        if (intent != null && intent.getStringExtra(Globals.NOTIF_TITLE) != null) {

            setTitle("Notification");

            String title = intent.getStringExtra(Globals.NOTIF_TITLE);
            String message = intent.getStringExtra(Globals.NOTIF_TEXT);
            String heure = intent.getStringExtra(Globals.NOTIF_TIMESTAMP);
            String image = intent.getStringExtra(Globals.NOTIF_IMAGE);

            titleView.setText(title);
            messageView.setText(message);
            heureView.setText(heure);

            // String.matches needs the whole string to match the web-URL pattern, so text around a
            // URL is rejected. Without an image the view is set to GONE so it takes no room in the
            // layout.
            if (image != null && image.matches(Patterns.WEB_URL.pattern())) {

                Picasso.with(this).load(image).into(imageView);

            } else {
                imageView.setVisibility(View.GONE);
            }

        } else {
            Log.d("Notif", "[Error] - Intent null");
            finish();
        }

    }

    /**
     * Back does not return to the previous screen: it starts the listings activity and finishes
     * this one, so a notification opened from outside the app still leads into it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), AnnoncesActivity.class);
        startActivity(intent);
        finish();
    }
}
