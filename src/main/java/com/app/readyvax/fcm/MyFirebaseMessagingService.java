/*
 * Handles incoming push messages by turning their "message" data field into a Notification. The
 * alert is kept only when its role is "All" or matches the role at the menu position saved in
 * preferences. A kept alert becomes the selected alert in FrontEngine and is appended to the list
 * stored in FrontEngine.alertsFile. If the alerts screen is visible, a "Load" broadcast follows;
 * otherwise a system notification that opens AlertDetailActivity is posted. Messages without a
 * data payload are only logged.
 */
package com.app.readyvax.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.readyvax.AlertDetailActivity;
import com.app.readyvax.FrontEngine;
import com.app.readyvax.R;
import com.app.readyvax.model.Notification;
import com.app.readyvax.model.NotificationList;
import com.app.readyvax.util.FileStore;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private String[] roles;
    public SharedPreferences preferences;
    private int selectedMenuPosition = 0;


    /**
     * Broadcasts a "Load" intent with "loadList" set to "1", so a visible alerts screen can reload
     * the stored list.
     */
    static void notifyListLoad(Context context) {

        Intent intent = new Intent("Load");

        intent.putExtra("loadList", "1");
        intent.putExtras(new Bundle());
        context.sendBroadcast(intent);

    }


    private void showNotification(String title, String message) {
        Intent intent = new Intent(this, AlertDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestCode = 0;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With FLAG_ONE_SHOT, the pending intent can launch the detail screen only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        // Records in FrontEngine that a system notification has been posted.
        FrontEngine.getInstance().notificationShown = true;


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the one already shown rather than
        // stack beside it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        Map<String, String> data = remoteMessage.getData();
        // Wrapping the string map lets optString return "" for a missing "message" key instead of
        // null.
        JSONObject payload = new JSONObject(data);



        if (remoteMessage.getData().size() > 0) {
            preferences = getSharedPreferences("OAUTH_PREF", Context.MODE_PRIVATE);
            roles = getResources().getStringArray(R.array.user_role_values);
            // The saved position indexes roles below, so it has to fall within the
            // user_role_values array. It is 0 when nothing was saved.
            selectedMenuPosition = preferences.getInt("SELECTED_MENU_POSITION",0);
            JSONObject notificationJson = null;

            try {
                // A missing or non-JSON "message" makes this throw, leaving notificationJson null.
                // The message is then dropped after logging.
                notificationJson = new JSONObject(payload.optString("message"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (notificationJson != null) {
                Notification notification = new Notification(notificationJson);


                // A "patient" role is rewritten to the first configured role, so it passes the
                // match below whenever position 0 is selected.
                if (notification.getRole().equalsIgnoreCase("patient")) {

                    notification.setRole(roles[0]);
                }

                // Both comparisons ignore case. Example: if roles held "a" and "b" and position 1
                // was saved, an alert with role "b" or "All" is kept, while one with role "a" is
                // skipped.
                if (notification != null && (notification.getRole().equalsIgnoreCase("All") || roles[selectedMenuPosition].equalsIgnoreCase(notification.getRole()))) {
                    FrontEngine.getInstance().setSelectedAlert(notification);

                    try {
                        // The file holds a Gson JSON string wrapped in a serialized String. If
                        // reading or parsing fails, the notification is already in memory but is
                        // neither saved nor shown.
                        String content = (String) FileStore.readObject(FrontEngine.alertsFile);

                        NotificationList notificationList = new Gson().fromJson(content, NotificationList.class);

                        notificationList.addNotification(notification);
                        // The old file is removed before the whole list, now holding the new
                        // alert, is written back.
                        if (FrontEngine.alertsFile.exists())
                            FrontEngine.alertsFile.delete();

                        FileStore.writeObject(new Gson().toJson(notificationList), FrontEngine.alertsFile);

                        // An alert with an empty type or an empty name gets the generic title and
                        // text.
                        if (notification.getType().equals("") || notification.getName().equals("")) {
                            // While the alerts screen is visible, a list reload is broadcast instead of posting a system
                            // notification.
                            if (FrontEngine.getInstance().alertsVisible) {
                                notifyListLoad(getApplicationContext());
                            } else {
                                showNotification("ReadyVax", "Notification received");
                            }
                        } else {
                            if (FrontEngine.getInstance().alertsVisible) {
                                notifyListLoad(getApplicationContext());
                            } else {
                                // Capitalises the first letter of the type, so "reminder" becomes
                                // "Reminder". This branch runs only for a non-empty type, so
                                // substring(0, 1) always has a character to take.
                                String title = notification.getType().substring(0, 1).toUpperCase() + notification.getType().substring(1);
                                showNotification(title, notification.getAlertMessage());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }

        }



    }

}
