/*
 * Turns incoming GCM push intents into a status-bar notification that opens MainActivity.
 * onHandleIntent checks the message type. Only regular messages that carry an "alert" extra reach
 * sendNotification, which copies the alert text and the optional place or event flags into the
 * activity intent. The wakeful intent is completed after every branch, whether or not a
 * notification was shown.
 */
package ru.lorneno.lorneno;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

    /**
     * Fixed ID passed to notify, so each new push replaces the notification already showing
     * instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 244;
    private NotificationManager mNotificationManager;

    public GCMIntentService(){
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Empty extras skip all handling but still reach the completion call at the end.
        if(!extras.isEmpty()){
            if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)){
            }
            else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)){
            }
            else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
                if(extras.getString("alert") != null){
                    sendNotification(extras.getString("alert"), extras);
                }
            }
        }
        // Runs on every path, including ignored message types, so each delivered intent is
        // completed exactly once.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, Bundle extras){
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent;
        PendingIntent contentIntent;

        intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it
        // receives these new extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("alertMessage", msg);
        // Flags arrive as strings and only a case-insensitive "true" counts, so "TRUE" enables the
        // flag while "1" or a missing key does not.
        boolean showAlert = extras.containsKey("showAlert") && extras.getString("showAlert").equalsIgnoreCase("true");
        if(showAlert){
            intent.putExtra("showAlert",true);
        }
        boolean showPlace = extras.containsKey("showPlace") && extras.getString("showPlace").equalsIgnoreCase("true");
        if(showPlace){
            intent.putExtra("showPlace",true);
            // When showPlace is true the bundle must also hold placeId as a decimal string such as
            // "42", which becomes a long extra. A missing or non-numeric value throws before any
            // notification is posted, and eventId below follows the same rule.
            long placeId = Long.parseLong(extras.getString("placeId").toString());
            intent.putExtra("placeId",placeId);
        }

        boolean showEvent = extras.containsKey("showEvent") && extras.getString("showEvent").equalsIgnoreCase("true");
        if(showEvent){
            intent.putExtra("showEvent",true);
            long eventId = Long.parseLong(extras.getString("eventId").toString());
            intent.putExtra("eventId",eventId);
        }

        // Created after the extras are set so that they reach the activity
        contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
