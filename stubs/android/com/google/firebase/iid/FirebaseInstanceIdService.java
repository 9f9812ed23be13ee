/*
 * Stand-in for Firebase's FirebaseInstanceIdService (no served Firebase release has it): a Service
 * whose start calls onTokenRefresh(), as Firebase does when the device's token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start calls onTokenRefresh(). Firebase calls it only when the token changes.
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
