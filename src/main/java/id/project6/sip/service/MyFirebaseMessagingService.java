/*
 * Turns incoming Firebase data messages into grouped status-bar notifications. onMessageReceived
 * passes messages that carry data to handleNow, which reads the title, body and menu keys and
 * calls sendNotification. That method appends the body to one of four static lists chosen by menu,
 * then posts an inbox-style notification listing that whole list under an id fixed per category.
 * For the three named categories it also saves the list size to preferences and broadcasts it. The
 * static lists live as long as the process, and every count shown is derived from them.
 */
package id.project6.sip.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.project6.sip.MainActivity;
import id.project6.sip.R;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService  extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public static String BROADCAST_ACTION = "id.project6.sip.broadcasttest.TRANSKASIPAGE";
    private static final String NOTIFICATION_CHANNEL = "id.project6.sip.broadcasttest.TRANSKASIPAGE";

    /**
     * Catch-all list for menu values other than the three named ones; its notifications use id 0,
     * and its count is neither stored nor broadcast.
     */
    public static ArrayList<String> notifications = new ArrayList<String>();
    public static ArrayList<String> notifications_pengumuman = new ArrayList<String>();
    public static ArrayList<String> notifications_absensi = new ArrayList<String>();
    public static ArrayList<String> notifications_nilai = new ArrayList<String>();

    NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a non-empty data map are acted on; any other message is just logged.
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            handleNow(remoteMessage);
        }
    }
    private void handleNow(RemoteMessage remoteMessage) {
        Log.d(TAG, "Short lived task is done.");
        // Map.get returns null for an absent key, so a missing title or body reaches the builder
        // as null text.
        sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("menu"));
    }
    private void sendNotification(String messageTitle, String messageBody, String menu) {
        // Tapping opens MainActivity; CLEAR_TOP removes activities above an existing instance
        // instead of stacking a new one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every notification, and FLAG_ONE_SHOT lets this pending
        // intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(Color.parseColor("#4cb4ff"))
                .setContentIntent(pendingIntent);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(messageTitle + " - " + messageBody);

        // Stays 0 for uncategorised menus, while the categories use 1, 2 and 3, so each category
        // replaces its own earlier notification instead of stacking.
        int notificationId = 0;

        // Each branch appends the new body and then rebuilds the inbox from the whole list, so a
        // third announcement shows all three lines and the summary "You have 3 Notifications."
        if (menu.equals("pengumuman")){
            notifications_pengumuman.add(messageBody);
            inboxStyle.setSummaryText("You have " + notifications_pengumuman.size() + " Notifications.");

            for (int i = 0; i < notifications_pengumuman.size(); i++) {
                inboxStyle.addLine(notifications_pengumuman.get(i));
            }
            notificationBuilder.setStyle(inboxStyle);

            // Every branch sets notificationManager, and setupNotificationChannel relies on it, so
            // this assignment must stay ahead of that call.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationId = 1;
        } else if (menu.equals("absensi")){
            notifications_absensi.add(messageBody);
            inboxStyle.setSummaryText("You have " + notifications_absensi.size() + " Notifications.");

            for (int i = 0; i < notifications_absensi.size(); i++) {
                inboxStyle.addLine(notifications_absensi.get(i));
            }
            notificationBuilder.setStyle(inboxStyle);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationId = 2;
        } else if (menu.equals("nilai")){
            notifications_nilai.add(messageBody);
            inboxStyle.setSummaryText("You have " + notifications_nilai.size() + " Notifications.");

            for (int i = 0; i < notifications_nilai.size(); i++) {
                inboxStyle.addLine(notifications_nilai.get(i));
            }
            notificationBuilder.setStyle(inboxStyle);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationId = 3;
        } else {
            notifications.add(messageBody);
            inboxStyle.setSummaryText("You have " + notifications.size() + " Notifications.");

            for (int i = 0; i < notifications.size(); i++) {
                inboxStyle.addLine(notifications.get(i));
            }
            notificationBuilder.setStyle(inboxStyle);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // From Android 8.0 a notification must name a channel; creating a channel whose id already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannel();
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        int badge = 0;
        if (menu.equals("pengumuman")) {
            // The badge is the list size plus one, and every use subtracts one, so the stored,
            // broadcast and launcher counts all equal the size after the append: a third
            // announcement gives size 3, badge 4, count 3.
            badge = notifications_pengumuman.size() + 1;
            editor.putInt("badge_pengumuman", badge - 1);
            sendBroadcast(badge - 1, menu);
            notificationId = 1;
        }
        else if (menu.equals("absensi")) {
            badge = notifications_absensi.size() + 1;
            editor.putInt("badge_absensi", badge - 1);
            sendBroadcast(badge - 1, menu);
            notificationId = 2;
        }
        else if (menu.equals("nilai")) {
            badge = notifications_nilai.size() + 1;
            editor.putInt("badge_nilai", badge - 1);
            sendBroadcast(badge - 1, menu);
            notificationId = 3;
        } else {
            // For other menus only the launcher badge uses this count; nothing is saved or
            // broadcast.
            badge = notifications.size() + 1;
        }
        // commit writes synchronously, so the saved counts are persisted before the notification
        // is posted.
        editor.commit();

        Notification notification = notificationBuilder.build();
        // The launcher badge receives this category's count, so the icon shows the count of
        // whichever category notified last, not a total.
        ShortcutBadger.applyNotification(getApplicationContext(), notification, badge - 1);
        notificationManager.notify(notificationId, notification);
    }
    @TargetApi(Build.VERSION_CODES.O)
    private void setupNotificationChannel(){
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, "ShortcutBadger Sample", NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);
    }
    /**
     * Overloads Context.sendBroadcast(Intent) and sends an implicit broadcast with action
     * BROADCAST_ACTION, carrying the int "badge" and the menu string as extras.
     */
    public void sendBroadcast(int badge, String menu){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION);
        intent.putExtra("badge",badge);
        intent.putExtra("menu",menu);
        sendBroadcast(intent);
    }
}
