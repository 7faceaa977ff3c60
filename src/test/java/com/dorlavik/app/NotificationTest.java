/*
 * Delivers push payloads to MyFirebaseMessagingService by starting it with Robolectric, then
 * inspects what the shadow NotificationManager holds. deliverChat builds the JSON body of a group
 * chat message, deliver runs onStartCommand with the given extras, and shown looks a notification
 * up by tag and id. The @Before method resets the static open-chat fields in Constant and builds
 * preferences, since tests change both. Each test uses its own numeric ids, so one test's
 * notifications do not answer another's lookups.
 */
package com.dorlavik.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorlavik.app.fcm.MyFirebaseMessagingService;
import com.dorlavik.app.utils.Constant;
import com.dorlavik.app.utils.MySharedPreferencesData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Push messages as the messaging stand-in delivers them to MyFirebaseMessagingService. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MySharedPreferencesData prefs;

    @Before
    public void noChatOpen() {
        // These are static fields, so they are reset before each test; otherwise no chat is
        // guaranteed to count as closed at the start.
        Constant.isChatScreenOpen = false;
        Constant.idIfChatScreenOpen = "";
        prefs = new MySharedPreferencesData(app);
    }

    /** Delivers a message with the data the chat's push request carries for group_<n>. */
    private void deliverChat(int n, String text) throws Exception {
        // notificationId is the decimal string of n, the same id that shown(n) looks up. The
        // groupId group_<n> is what the mute list and the open-chat check are compared against.
        String body = new JSONObject().put("type", "open_group_chat").put("group_name", "Group " + n)
                .put("user_name", "ann").put("message", text).put("groupId", "group_" + n)
                .put("categoryId", "category_1").put("notificationId", "" + n).toString();
        deliver(new Intent().putExtra("body", body).putExtra("msg_type", "open_group_chat").putExtra("title", "Group " + n));
    }

    private void deliver(Intent data) {
        data.setClass(app, MyFirebaseMessagingService.class);
        // startCommand(0, 1) passes no flags and start id 1, so onStartCommand receives this
        // intent and its extras.
        Robolectric.buildService(MyFirebaseMessagingService.class, data).create().startCommand(0, 1);
    }

    private Notification shown(int id) {
        // The tag is the app_name string; the result is null when nothing was posted under that
        // tag and id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(app.getString(R.string.app_name), id);
    }

    @Test
    public void chatMessagesGatherInOneInboxNotificationForTheGroup() throws Exception {
        // A non-empty user id is needed for anything to show, as the signed-out case shows.
        prefs.setUserID("noti_me");
        deliverChat(7101, "Hi");
        deliverChat(7101, "There");

        // Both messages share id 7101, so the second replaces the first with an inbox style
        // listing both lines as "user : message".
        Notification n = shown(7101);
        assertEquals("Group 7101", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertArrayEquals(new CharSequence[]{"ann : Hi", "ann : There"},
                n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        // The pending intent can carry several intents; the last one must open GroupChatActivity
        // for the group.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        Intent chat = opens[opens.length - 1];
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("group_7101", chat.getStringExtra("groupId"));
    }

    @Test
    public void nothingShowsWhenMutedChatOpenOrSignedOut() throws Exception {
        prefs.setUserID("noti_me2");
        // Muted groups are stored as a JSON array string of group ids.
        prefs.setMutedGroups("[\"group_7102\"]");
        deliverChat(7102, "muted");
        assertNull(shown(7102));

        GroupChatTest.signIn("noti_me2");
        // While GroupChatActivity is open for group_7103, its messages are dropped; after pause,
        // the next one is shown.
        ActivityController<GroupChatActivity> chat = GroupChatTest.start("group_7103");
        deliverChat(7103, "while open");
        assertNull(shown(7103));
        chat.pause();
        deliverChat(7103, "after leaving");
        assertNotNull(shown(7103));

        // An empty user id counts as signed out.
        prefs.setUserID("");
        deliverChat(7104, "signed out");
        assertNull(shown(7104));
    }

    @Test
    public void globalMessageShowsPlainNotificationOpeningSplash() {
        // A global message carries a plain-text body, not JSON. Exactly one plain notification
        // must result, showing title and body, and tapping it opens SplashActivity.
        deliver(new Intent().putExtra("msg_type", "global").putExtra("title", "News").putExtra("body", "For all"));

        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("News", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("For all", "" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
