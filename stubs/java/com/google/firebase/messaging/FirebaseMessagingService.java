// Stand-in for Firebase messaging: Google Play services and a Firebase project are not on this machine; keeps what the app gives it so a run can read it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Nothing delivers messages here: a test builds the service and calls onMessageReceived itself. */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

}
