// Stand-in for the Firebase Cloud Messaging service, which cannot run here: the host's delivery of
// a push is starting this service with an intent. The extra "from" is the sender, the extra "body"
// the notification body, and every other string extra goes into the message's data map.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (value != null && !key.equals("from") && !key.equals("body"))
                    data.put(key, value);
            }
        }
        String body = intent.getStringExtra("body");
        RemoteMessage.Notification notification = body == null ? null : new RemoteMessage.Notification(body);
        // This runs on the main thread, as onStartCommand does; the real service calls
        // onMessageReceived on a background worker thread.
        onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data, notification));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
