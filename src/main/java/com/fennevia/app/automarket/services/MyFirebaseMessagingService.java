/*
 * Turns incoming Firebase data messages into a system notification. onMessageReceived parses the
 * message data as JSON and passes the object stored under Globals.NOTIF_DATA to handleDataMessage.
 * handleDataMessage reads the title and message and shortens them to lengths taken from integer
 * resources. It then posts a notification whose tap opens NotificationActivity, with the title,
 * message, timestamp and image passed as extras. JSON errors at either step are only logged, so a
 * malformed payload shows nothing.
 */
package com.fennevia.app.automarket.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.fennevia.app.automarket.R;
import com.fennevia.app.automarket.activities.NotificationActivity;
import com.fennevia.app.automarket.utils.Globals;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData() != null){

            try {

                // The payload must hold a nested object under Globals.NOTIF_DATA; otherwise
                // getJSONObject throws and the message is dropped.
                JSONObject object = new JSONObject(remoteMessage.getData().toString());

                JSONObject data = object.getJSONObject(Globals.NOTIF_DATA);

                handleDataMessage(data);

            } catch (JSONException e) {
                Log.d(TAG,"[Error0] - "+e.getMessage());
            }
        }  else {
            Toast.makeText(this, "Pas de donnée Firebase", Toast.LENGTH_LONG).show();
        }
    }

    private void handleDataMessage(JSONObject data) {

        try {

            int notif_title_length = getResources().getInteger(R.integer.notif_title_length);
            int notif_message_length = getResources().getInteger(R.integer.notif_message_length);

            String message = data.getString(Globals.NOTIF_TEXT);
            String title = data.getString(Globals.NOTIF_TITLE);

            // getString throws JSONException if any of the four keys is missing, so a payload
            // without a timestamp or image produces no notification at all.
            Intent resultIntent = new Intent(this, NotificationActivity.class);
            resultIntent.putExtra(Globals.NOTIF_TITLE,data.getString(Globals.NOTIF_TITLE));
            resultIntent.putExtra(Globals.NOTIF_TEXT,data.getString(Globals.NOTIF_TEXT));
            resultIntent.putExtra(Globals.NOTIF_TIMESTAMP,data.getString(Globals.NOTIF_TIMESTAMP));
            resultIntent.putExtra(Globals.NOTIF_IMAGE,data.getString(Globals.NOTIF_IMAGE));

            // Construit un TaskStackBuilder à partir du traversé fils
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Ajouter la pile de retour pour l'intention (pas l'intention lui-même)
            stackBuilder.addParentStack(NotificationActivity.class);
            // Ajoute l'intention qui sera la charge utile de cette nouvelle tâche cumulative l'activité
            stackBuilder.addNextIntent(resultIntent);

            // Every message reuses request code 0. With FLAG_CANCEL_CURRENT, building a new
            // notification cancels the pending intent of the previous one, so only the newest tap
            // target stays valid.
            PendingIntent pendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT // Remplace le
                                    // PendingIntent existant, utilisable une seule fois
                    );

            Uri defaultSoundUri = RingtoneManager.getDefaultUri
                    (RingtoneManager.TYPE_NOTIFICATION);

            // Example: with R.integer.notif_message_length set to 40, a 55-character message keeps
            // its first 40 characters; shorter text is left unchanged.
            if (message.length() > notif_message_length){
                message = message.substring(0,notif_message_length);
            }

            if (title.length() > notif_title_length){
                title = title.substring(0,notif_title_length);
            }

            // setAutoCancel(true) removes the notification once the user taps it.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManager mNotificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // Every message is posted under the same Globals.NOTIFICATION_ID, so a new one
            // replaces the notification still shown instead of stacking beside it.
            mNotificationManager.notify(Globals.NOTIFICATION_ID, mBuilder.build());

        } catch (JSONException e) {
            Log.d(TAG,"[Error] - La notification n'a pa pu être parsé "+ data.toString());
        }
    }
}
