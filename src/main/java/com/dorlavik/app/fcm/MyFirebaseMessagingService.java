/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived picks a
 * random id and sends "global" messages to showNotification, which posts a plain title and body
 * alert that opens SplashActivity; every other message goes to createNotification. That path
 * parses a JSON body and drops the message when its group chat is open, no user id is stored, or
 * the group is muted. Otherwise it appends the message to a history stored in
 * MySharedPreferencesData and shows the entries with the same id as an inbox-style notification
 * that opens the group chat on top of MainActivity. On Android 8 and later, both paths register
 * the same channel before posting.
 */
package com.dorlavik.app.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorlavik.app.GroupChatActivity;
import com.dorlavik.app.MainActivity;
import com.dorlavik.app.R;
import com.dorlavik.app.SplashActivity;
import com.dorlavik.app.utils.Constant;
import com.dorlavik.app.utils.MySharedPreferencesData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("getData", remoteMessage.getData().toString() + "<<<");
        Random random = new Random();
        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9999; createNotification may
        // replace this with the payload's own id.
        int id = random.nextInt(8999) + 1000;
        // The null check comes first, so a message with no msg_type key goes to createNotification
        // instead of throwing.
        if (remoteMessage.getData().get("msg_type") != null && remoteMessage.getData().get("msg_type").equals("global")) {
            showNotification(id, remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        } else {
            createNotification(id, remoteMessage.getData().get("body"), remoteMessage);
        }


    }


    /**
     * The defaults above the try block mean that a body which fails to parse still gives a
     * notification reading "You have a new message" under an empty title. A null body throws on
     * startsWith and is caught in the same way.
     */
    private void createNotification(int id, String messageBody, RemoteMessage remoteMessage) {
        Log.e("inside", "custom");
        MySharedPreferencesData myPref = new MySharedPreferencesData(this);
        String message = "You have a new message";
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        String type = "";
        String groupId = "", categoryId = "", group_name = "";
        try {
            // the body arrives as JSON text, or as escaped JSON text ({\"type\":...); the escaped
            // form is read as a JSON string first, which undoes that escaping and keeps escaped
            // quotes and backslashes inside values
            if (messageBody.startsWith("{\\\""))
                messageBody = (String) new JSONTokener("\"" + messageBody + "\"").nextValue();
            Log.e("data_aftr", messageBody + "<");
            JSONObject jsonObject = new JSONObject(messageBody);
            // getString throws on the first missing key, so fields read before it keep their
            // parsed values and later ones keep their defaults. For example, a body with type and
            // group_name but no groupId leaves groupId as "" and the default message text.
            type = jsonObject.getString("type");
            group_name = jsonObject.getString("group_name");
            groupId = jsonObject.getString("groupId");
            categoryId = jsonObject.getString("categoryId");
            String user_name = jsonObject.getString("user_name");
            message = jsonObject.getString("message");
            // For example, user_name "user1" and message "hi" give "user1 : hi".
            message = user_name + " : " + message;
            // Messages that share a notificationId are posted under the same tag and id, so they
            // update one notification and are grouped in the inbox below. A non-numeric value
            // throws, and the random id is kept.
            id = Integer.parseInt(jsonObject.getString("notificationId"));
        } catch (Exception e) {
            Log.e("error", "" + e.toString());
        }

        // When parsing failed, groupId is "", so this check suppresses the message only if the
        // stored open-chat id is also "".
        if (Constant.isChatScreenOpen && groupId.equals(Constant.idIfChatScreenOpen)) {
            return;

        }

        if (myPref.getUserID().length() < 1) {
            return;

        }

        boolean isChatNotMuted = true;
        try {
            // The muted list is stored as JSON array text. equals compares each element with the
            // groupId string, so only string entries can match. Text that does not parse is
            // ignored, and the group counts as not muted.
            JSONArray mutedArray = new JSONArray(myPref.getMutedGroups());
            for (int i = 0; i < mutedArray.length(); i++) {
                if (mutedArray.get(i).equals(groupId)) {
                    isChatNotMuted = false;
                }
            }
        } catch (Exception ignored) {

        }

        if (!isChatNotMuted) {
            return;
        }

        try {
            inboxStyle.setBigContentTitle(group_name);
            // The history is written back with the new entry before the lines are built. If the
            // stored text does not parse, no history is saved and the inbox gets no lines, only
            // its title.
            JSONArray oldArray = new JSONArray(myPref.getOldNotifications());
            JSONObject newMessage = new JSONObject();
            newMessage.put("id", id);
            newMessage.put("message", message);
            oldArray.put(newMessage);
            myPref.setOldNotifications(oldArray + "");
            // collect all stored messages sharing this notification id into the inbox style
            int total = 0;
            for (int i = 0; i < oldArray.length(); i++) {
                JSONObject storedMessage = oldArray.getJSONObject(i);
                // getString turns a numeric id into text, so the comparison uses id + "". For
                // example, a stored 4321 matches "4321".
                if (storedMessage.getString("id").equals(id + "")) {
                    total++;
                    // With nine matching messages, the summary reads "1+ messages more" at the
                    // eighth and is overwritten to "2+ messages more" at the ninth. All nine lines
                    // are still added.
                    if (total > 7) {


                        inboxStyle.setSummaryText((total - 7) + "+ messages more");
                    }

                    inboxStyle.addLine(storedMessage.getString("message"));
                }
            }

        } catch (Exception ignored) {

        }


        Log.e("data", remoteMessage.toString());

        Intent intent, mainIntent;
        try {
            // Any other type, including the "" left by a failed parse, opens MainActivity with the
            // refresh extra instead of the chat.
            if ("open_group_chat".equals(type)) {
                intent = new Intent(this, GroupChatActivity.class);
                mainIntent = new Intent(this, MainActivity.class);
                intent.putExtra("group_name", group_name
                );
                intent.putExtra("groupId", groupId
                );
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("have_to_refresh", true);

            } else {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("have_to_refresh", true
                );
                mainIntent = new Intent(this, MainActivity.class);
            }
        } catch (Exception ignored) {
            intent = new Intent(this, MainActivity.class);
            mainIntent = new Intent(this, MainActivity.class);
        }
        // mainIntent is the first of the two intents given to getActivities, so it is the bottom
        // of the started stack and the chat screen opens above it. Back from the chat therefore
        // returns to MainActivity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Random random = new Random();
        // A random request code from 1000 to 9999 usually keeps each message's PendingIntent
        // separate from earlier ones. FLAG_ONE_SHOT lets each one fire only once.
        int randomNumber = random.nextInt(8999) + 1000;
        PendingIntent pendingIntent = PendingIntent.getActivities(this, randomNumber, new Intent[]{mainIntent, intent},
                PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // Both methods use this channel id. Once a channel exists, creating it again does not
            // change its importance, lights or vibration, so those values only take effect the
            // first time.
            String channelId = "trading_abcd";
            String channelName = "trading_abcd";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("Notifications for all events.");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.YELLOW);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100,
                    200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);


            Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(group_name)
                    .setStyle(inboxStyle)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSound(sounduri)
                    .setLights(Color.RED, 500, 500)
                    .setVibrate(new long[]{})
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(getIcon())
                    .setChannelId(channelId)
                    .setColor(getColor(R.color.bg_msg_by_me_lo))
                    .setContentText(message).build();

            // Posting again with the same tag and id replaces the notification on screen, which is
            // how a group's inbox grows instead of stacking.
            notificationManager.notify(getString(R.string.app_name), id, notification);
        } else {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Older versions have no channel, so the priority, sound, lights and vibration set on
            // the builder control the alert.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(group_name)
                    .setContentText(message)
                    .setStyle(inboxStyle)
                    .setSmallIcon(getIcon())
                    .setColor(getResources().getColor(R.color.loss_red))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(soundUri)
                    .setLights(Color.YELLOW, 500, 500)
                    .setVibrate(new long[]{}).build();
            notificationManager.notify(getString(R.string.app_name), id, notification);
        }
    }

    /**
     * Every global notification uses request code 0 with FLAG_UPDATE_CURRENT, so they all share
     * one PendingIntent. Each one still gets its own random id, so they appear as separate
     * notifications.
     */
    private void showNotification(int nid, String title, String body) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "trading_abcd";
            String channelName = "trading_abcd";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("Notifications for all events.");
            notificationChannel.enableLights(true);

            notificationChannel.setLightColor(Color.YELLOW);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100,
                    200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);


            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setLights(Color.RED, 500, 500)
                    .setVibrate(new long[]{})
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(getIcon())
                    .setChannelId(channelId)
                    .setContentIntent(pendingIntent)
                    .setColor(getColor(R.color.loss_red))
                    .setContentText(body).build();
            notificationManager.notify(getString(R.string.app_name), nid, notification);
        } else {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(getIcon())
                    .setColor(getResources().getColor(R.color.loss_red))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)
                    .setLights(Color.YELLOW, 500, 500)
                    .setVibrate(new long[]{}).build();
            notificationManager.notify(getString(R.string.app_name), nid, notification);
        }
    }

    /**
     * Android 8 and later use app_logo_noti; older versions use ic_notifi.
     */
    int getIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return R.drawable.app_logo_noti;
        } else {
            return R.drawable.ic_notifi;
        }
    }


}
