/*
 * Robolectric tests of GroupChatActivity, opened with the intent extras the group list uses,
 * against data written straight into FirebaseDatabase paths. The static helpers at the top are
 * shared by other test classes. put writes without waiting and get blocks until one read answers,
 * while msg and user build stored maps and signIn fills preferences plus the users node. start
 * adds a public groupinfo only when none exists, then sets up the activity. Row helpers wait until
 * a RecyclerView holder is laid out before reading it. The tests cover paging, who may post,
 * sending with unread marks and push payload, link previews, replies, edits, muting and refused
 * input.
 */
package com.dorlavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavik.app.adapter.GroupChatAdapter;
import com.dorlavik.app.utils.MySharedPreferencesData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The group chat screen, opened as the group list opens it, with its data in the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    // ---- shared with ChatMediaTest and NotificationTest ----

    static void put(String path, Object value) {
        // Returns without waiting for the write task; a null value deletes the node, as the m19
        // removal uses.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    static Object get(String path) {
        // box[0] receives the value and box[1] a non-null marker once data arrives, so a missing
        // node (null value) is distinguished from no answer yet.
        Object[] box = new Object[2];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                box[0] = s.getValue();
                box[1] = "";
            }

            // A cancelled read never sets the marker, so the wait below is not satisfied by it.
            public void onCancelled(DatabaseError e) {
            }
        });
        TestSupport.waitUntil(() -> box[1] != null, 5000);
        return box[0];
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> only(String boardPath) {
        Map<String, Object> board = (Map<String, Object>) get(boardPath);
        // The board must hold exactly one child; a missing board makes size() throw a
        // NullPointerException.
        assertEquals(1, board.size());
        return (Map<String, Object>) board.values().iterator().next();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Pairs alternate key then value, so map("a", 1, "b", 2) gives {a=1, b=2}; LinkedHashMap
        // keeps that insertion order, and an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> user(String uid, boolean subscriber) {
        // roles.subscriber is the flag the sending test varies, setting it false for send_lurker.
        return map("uid", uid, "color", "#43A047", "displayName", "D " + uid, "email", uid + "@x.test",
                "language", "en", "roles", map("subscriber", subscriber));
    }

    static Map<String, Object> msg(String gid, String from, String text, long ts) {
        // Reply, image and video flags all start false; callers override them as needed.
        return map("color", "#43A047", "initial", "O", "groupid", gid, "message", text, "sentby", from,
                "timestamp", ts, "username", "name_" + from, "isReply", false, "is_image", false, "isVideo", false);
    }

    /** Signs in uid as the app does: its preferences and its users node. */
    static MySharedPreferencesData signIn(String uid) {
        // These preference values are what the sending test later expects in the stored message,
        // e.g. colour #1E88E5 and initial M.
        MySharedPreferencesData p = new MySharedPreferencesData(RuntimeEnvironment.getApplication());
        p.setUserID(uid);
        p.setUserName("me_" + uid);
        p.setColor("#1E88E5");
        p.setInitial("M");
        p.setDisplayName("Me " + uid);
        // The package id pkg_uid is also the first key under notifications where push tokens are
        // looked up.
        p.setPackageId("pkg_" + uid);
        put("users/" + uid, user(uid, true));
        return p;
    }

    /** Opens group gid (public unless groupinfo was written) as the group list does. */
    static ActivityController<GroupChatActivity> start(String gid) {
        // Writes a default only when groupinfo is missing, so a test's own groupinfo, even one
        // without isPublic, is kept.
        if (get("groups/" + gid + "/groupinfo") == null) put("groups/" + gid + "/groupinfo", map("isPublic", true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("group_name", "Name " + gid).putExtra("groupId", gid).putExtra("categoryId", "category_" + gid);
        ActivityController<GroupChatActivity> c = Robolectric.buildActivity(GroupChatActivity.class, intent).setup();
        // Lets database listeners deliver the first page before the controller is returned.
        TestSupport.idle();
        return c;
    }

    static GroupChatActivity open(String gid) {
        return start(gid).get();
    }

    static RecyclerView list(GroupChatActivity a) {
        return a.findViewById(R.id.messageRecyclerView);
    }

    static int count(GroupChatActivity a) {
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        // A null adapter, meaning nothing loaded yet, counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The laid-out row at position (a negative position counts from the end). */
    static View row(GroupChatActivity a, int position) {
        RecyclerView rv = list(a);
        // For example, with 15 rows position -1 becomes 14 and -3 becomes 12.
        int p = position < 0 ? count(a) + position : position;
        // A holder exists only once its row is laid out, so this waits up to 5000 ms for it.
        TestSupport.waitUntil(() -> rv.findViewHolderForAdapterPosition(p) != null, 5000);
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void send(GroupChatActivity a, String text) {
        ((TextView) a.findViewById(R.id.messageEditText)).setText(text);
        a.findViewById(R.id.sendButton).performClick();
        TestSupport.idle();
    }

    static View dialogView(int id) {
        // Reads from the most recently shown dialog; without one, d is null and findViewById
        // throws.
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(id);
    }

    static String dialogText(int id) {
        return ((TextView) dialogView(id)).getText().toString();
    }

    // ---- tests ----

    @Test
    public void openingShowsNameLatestMessagesAndClearsUnread() {
        String me = "open_me", other = "open_o", g = "g_open";
        signIn(me);
        // day2 is exactly 24 hours after day1.
        long day1 = day(2024, 2, 10), day2 = day1 + 24 * 3600_000L;
        // Keys m00 to m16 are zero-padded so key order matches index; messages 0 to 13 fall on
        // day1 and 14 to 16 on day2, each i minutes after 10:00, and only message 15 is from
        // other.
        for (int i = 0; i < 17; i++) {
            put("groups/" + g + "/msgboard/m" + (i < 10 ? "0" : "") + i,
                    msg(g, i == 15 ? other : me, "text " + i, (i < 14 ? day1 : day2) + i * 60_000L));
        }
        // Expiration is one day ahead, in seconds rather than milliseconds.
        put("users/" + me + "/expiration", System.currentTimeMillis() / 1000 + 86400);
        put("users/" + me + "/packageId", "pkg_" + me);
        // The package includes this group, giving the user access to it.
        put("packageManager/pkg_" + me, map("package_info", map("name", "Plan"),
                "includedModules", map("group_category_ids", List.of(g))));
        put("groups/" + g + "/groupinfo", map("isPublic", true, "isActive", true));
        // Both users start unread in this group's category entry.
        put("group_category/category_" + g, map("id", g, "name", "Open category", "order", 1,
                "groups", map(g, map("groupname", "Name " + g, "unread", List.of(me, other)))));

        ActivityController<GroupChatActivity> chat = start(g);
        GroupChatActivity a = chat.get();

        assertEquals("#Name " + g, text(a.getWindow().getDecorView(), R.id.txtGroupName));
        // Only the latest 15 of 17 messages are shown, so the oldest loaded key is m02 (m00 and
        // m01 are not loaded).
        assertEquals(15, count(a));
        assertEquals("m02", ((GroupChatAdapter) list(a).getAdapter()).getLastItemId());
        // From the end: m16 is mine, m15 is the other user's, and m14 is the first message of
        // day2.
        View mine = row(a, -1), others = row(a, -2), firstOfDay = row(a, -3);
        assertEquals("text 16", text(mine, R.id.txtTextMessage));
        // Rows for one's own messages have no user-name view at all.
        assertNull(mine.findViewById(R.id.txtUserName));
        assertEquals("text 15", text(others, R.id.txtTextMessage));
        assertEquals("name_" + other, text(others, R.id.txtUserName));
        assertFalse(shown(others, R.id.txtDate));
        assertTrue(shown(firstOfDay, R.id.txtDate));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(day2)), text(firstOfDay, R.id.txtDate));
        // Opening removes me from unread; the remaining list reads back with null where index 0
        // was.
        assertEquals(Arrays.asList(null, other), get("group_category/category_" + g + "/groups/" + g + "/unread"));

        // a new message moves the last-15 window on; the oldest message shown stays
        put("groups/" + g + "/msgboard/m17", msg(g, other, "text 17", day2 + 17 * 60_000L));
        // The window grows to 16 rows rather than dropping the oldest.
        TestSupport.waitUntil(() -> count(a) == 16, 5000);
        assertEquals("m02", ((GroupChatAdapter) list(a).getAdapter()).getLastItemId());

        // Closes the chat, then opens the main screen to check that the category and group no
        // longer show unread.
        chat.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView groups = main.findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 1, 5000);
        View category = GroupListTest.row(main, 0);
        assertEquals("Open category", text(category, R.id.txtCategoryName));
        assertFalse(shown(category, R.id.imgCategoryUnread));
        category.findViewById(R.id.linCategory).performClick();
        View group = ((ViewGroup) category.findViewById(R.id.linGroups)).getChildAt(0);
        assertEquals("#Name " + g, text(group, R.id.txtGroupName));
        assertFalse(shown(group, R.id.imgGroupUnread));
    }

    @Test
    public void scrollingToTheTopLoadsOlderMessages() {
        String g = "g_older";
        signIn("older_me");
        long t = day(2024, 2, 10);
        for (int i = 0; i < 20; i++) {
            // 20 messages, m00 to m19, one minute apart.
            put("groups/" + g + "/msgboard/m" + (i < 10 ? "0" : "") + i, msg(g, "older_o", "old " + i, t + i * 60_000L));
        }
        ActivityController<GroupChatActivity> chat = start(g);
        GroupChatActivity a = chat.get();
        assertEquals(15, count(a));

        // Scrolling to the top loads the five older messages, taking the count from 15 to 20.
        list(a).scrollToPosition(0);
        TestSupport.waitUntil(() -> count(a) == 20, 10000);
        assertEquals("m00", ((GroupChatAdapter) list(a).getAdapter()).getLastItemId());
        list(a).scrollToPosition(0);
        assertEquals("old 0", text(row(a, 0), R.id.txtTextMessage));

        // a closed chat no longer follows the board
        chat.pause().stop().destroy();
        // Deletes m19 after the chat is destroyed; the count staying at 20 shows its listener is
        // detached.
        put("groups/" + g + "/msgboard/m19", null);
        TestSupport.idle();
        assertEquals(20, count(a));
    }

    @Test
    public void messageBoxOnlyForPublicGroupsAndAdmins() {
        signIn("box_me");
        put("groups/g_box1/groupinfo", map("isPublic", true));
        put("groups/g_box2/groupinfo", map("isPublic", false, "adminUsers", List.of("box_x", "box_me")));
        put("groups/g_box3/groupinfo", map("isPublic", false, "adminUsers", List.of("box_x")));
        put("groups/g_box4/groupinfo", map("description", "No public flag"));
        // g_box1 is public, g_box2 is private but lists box_me as admin, g_box3 is private without
        // box_me, and g_box4 has groupinfo without isPublic, so start leaves it unset.
        for (String g : new String[]{"g_box1", "g_box2", "g_box3", "g_box4"}) {
            View v = open(g).getWindow().getDecorView();
            boolean can = g.equals("g_box1") || g.equals("g_box2");
            assertEquals(g, can, shown(v, R.id.relCanMessage));
            assertEquals(g, !can, shown(v, R.id.relCantMessage));
        }
    }

    @Test
    public void sendingTextStoresShowsMarksUnreadAndBuildsPush() throws Exception {
        String me = "send_me", other = "send_o", g = "g_send";
        signIn(me);
        put("users/" + other, user(other, true));
        put("users/send_lurker", user("send_lurker", false));
        // Push tokens are stored under notifications/<packageId>/<uid>/android, with one for other
        // and one for the sender.
        put("notifications/pkg_" + me + "/" + other + "/android/k1", "tok_" + other);
        put("notifications/pkg_" + me + "/" + me + "/android/k2", "tok_" + me);
        GroupChatActivity a = open(g);

        send(a, "Hello all");
        TestSupport.waitUntil(() -> count(a) == 1, 5000);

        Map<String, Object> m = only("groups/" + g + "/msgboard");
        // The whole map is compared, so any extra or missing field fails; timestamp is taken from
        // the stored value because it is not known in advance.
        assertEquals(map("color", "#1E88E5", "displayName", "Me " + me, "groupid", g, "initial", "M", "isMetaData", false,
                "isReply", false, "isVideo", false, "is_image", false, "message", "Hello all", "sentby", me,
                "timestamp", m.get("timestamp"), "username", "me_" + me), m);
        assertEquals("Hello all", text(row(a, 0), R.id.txtTextMessage));
        String cat = "group_category/category_" + g + "/groups/" + g;
        Collection<?> unread = (Collection<?>) get(cat + "/unread");
        // Only the other subscriber is marked unread, not the sender or the non-subscriber.
        assertTrue(unread.contains(other));
        assertFalse(unread.contains(me) || unread.contains("send_lurker"));
        assertTrue(get(cat + "/lasttimestamp") instanceof Long);

        // The push body is read from the last log entry with tag jsonObject.
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("jsonObject").isEmpty(), 5000);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("jsonObject");
        JSONObject push = new JSONObject(logs.get(logs.size() - 1).msg);
        // Only the other user's token is addressed; the sender's own token is left out.
        assertEquals("[\"tok_" + other + "\"]", push.getJSONArray("registration_ids").toString());
        JSONObject body = push.getJSONObject("data").getJSONObject("body");
        assertEquals("Hello all", body.getString("message"));
        assertEquals(g, body.getString("groupId"));
        assertEquals("Name " + g, push.getJSONObject("data").getString("title"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void linkPreviewIsStoredShownAndOpens() throws Exception {
        // Port 0 lets the system pick a free port, read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] page = ("<html><head><meta property='og:title' content='Page title'>"
                + "<meta property='og:description' content='Page text'><meta property='og:image' content='" + base
                + "/i.png'><meta property='og:url' content='" + base + "/canonical'></head></html>").getBytes(StandardCharsets.UTF_8);
        // The handler blocks on this latch, so the preview fetch stays pending until the test
        // releases it.
        CountDownLatch answer = new CountDownLatch(1);
        server.createContext("/p", ex -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        try {
            signIn("link_me");
            put("users/link_o", user("link_o", true));
            // Twelve older messages with keys -010 to -021, one day apart.
            for (int i = 10; i < 22; i++) put("groups/g_link/msgboard/-0" + i, msg("g_link", "link_o", "old " + i, day(2024, 2, i)));
            GroupChatActivity a = open("g_link");
            send(a, "look " + base + "/p");
            send(a, "plain");
            // 12 old messages plus "plain" make 13 while the link message still awaits its
            // preview, showing the plain message was not held up behind it.
            TestSupport.waitUntil(() -> count(a) == 13 && get("group_category/category_g_link/groups/g_link/lasttimestamp") != null, 5000);
            // Releasing the response lets the link message be stored, bringing the count to 14.
            answer.countDown();
            TestSupport.waitUntil(() -> count(a) == 14, 10000);

            Map<Object, Map<String, Object>> board = new HashMap<>();
            // Indexes the board by message text, since keys are generated on send.
            for (Object o : ((Map<?, ?>) get("groups/g_link/msgboard")).values()) board.put(((Map<?, ?>) o).get("message"), (Map<String, Object>) o);
            assertTrue(board.containsKey("plain"));
            Map<String, Object> m = board.get("look " + base + "/p");
            assertEquals(true, m.get("isMetaData"));
            assertEquals("Page title", m.get("metaDataTitle"));
            assertEquals("Page text", m.get("metaDataDesc"));
            assertEquals(base + "/i.png", m.get("metaDataImage"));
            assertEquals(base + "/canonical", m.get("metaDataUrl"));
            assertEquals("plain", text(row(a, -1), R.id.txtTextMessage));
            View r = row(a, -2);
            assertTrue(shown(r, R.id.relMetaData) && shown(r, R.id.imgMetaDataPreview));
            assertEquals("Page title", text(r, R.id.txtMetaDataName));
            assertEquals("Page text", text(r, R.id.txtMetaDataDesc));
            assertEquals(base + "/canonical", text(r, R.id.txtMetaDataLink));
            r.findViewById(R.id.relMetaData).performClick();
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(base + "/canonical", web.getStringExtra("loadURL"));
        } finally {
            // Releases the handler even on failure so server.stop is not left waiting on a blocked
            // exchange.
            answer.countDown();
            server.stop(0);
        }
    }

    @Test
    public void refusedOrFailingInputs() throws Exception {
        signIn("fail_me");
        put("groups/g_fail/msgboard/-0e1", msg("g_fail", "fail_me", "Keep me", day(2024, 2, 10)));
        GroupChatActivity a = open("g_fail");

        // blank text: nothing is sent
        send(a, "   ");
        // The board still holds only the original message.
        assertEquals(1, ((Map<?, ?>) get("groups/g_fail/msgboard")).size());

        // empty edit: refused, the dialog stays and the text is kept
        row(a, 0).findViewById(R.id.relText).performLongClick();
        dialogView(R.id.txt_edit_message).performClick();
        ((TextView) dialogView(R.id.edtEditMessage)).setText("");
        dialogView(R.id.btnEditOk).performClick();
        TestSupport.idle();
        assertEquals(a.getString(R.string.plz_entr_some_txt), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Keep me", get("groups/g_fail/msgboard/-0e1/message"));

        // unreachable link: sent without a preview
        int closed;
        // Binds port 0 and closes it again, giving a port number that was just free with nothing
        // now bound to it.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        put("groups/g_fail2/groupinfo", map("isPublic", true));
        GroupChatActivity b = open("g_fail2");
        send(b, "see http://127.0.0.1:" + closed + "/x");
        TestSupport.waitUntil(() -> count(b) == 1, 10000);
        // A failed fetch still sends the message, with isMetaData false.
        assertEquals(false, only("groups/g_fail2/msgboard").get("isMetaData"));
        assertFalse(shown(row(b, 0), R.id.relMetaData));
    }

    @Test
    public void replyQuotesTheMessageAndIsSentAsReply() {
        signIn("reply_me");
        put("groups/g_reply/msgboard/-0q1", msg("g_reply", "reply_o", "Question?", day(2024, 2, 10)));
        GroupChatActivity a = open("g_reply");

        row(a, 0).findViewById(R.id.txtReply).performClick();
        View v = a.getWindow().getDecorView();
        assertTrue(shown(v, R.id.relReply));
        assertEquals("name_reply_o", text(v, R.id.txtReplyUserName));
        assertEquals("Question?", text(v, R.id.txtReplyText));

        send(a, "Answer");
        TestSupport.waitUntil(() -> count(a) == 2, 5000);
        // The reply bar is hidden once the reply is sent.
        assertFalse(shown(v, R.id.relReply));
        Map<?, ?> sent = null;
        for (Object o : ((Map<?, ?>) get("groups/g_reply/msgboard")).values()) {
            // Picks the message this user sent, as keys are generated.
            if ("reply_me".equals(((Map<?, ?>) o).get("sentby"))) sent = (Map<?, ?>) o;
        }
        assertEquals(true, sent.get("isReply"));
        assertEquals("name_reply_o", sent.get("repliedMsgUsrName"));
        assertEquals("Question?", sent.get("repliedMsgUsrMsg"));
        View r = row(a, 1);
        assertTrue(shown(r, R.id.relReplied));
        // A reply row shows its relReplied block instead of the plain text block.
        assertFalse(shown(r, R.id.relText));
        assertEquals("Question?", text(r, R.id.txtRepliedOtherTextMessage));
        assertEquals("Answer", text(r, R.id.txtRepliedTextMessage));
    }

    @Test
    public void editChangesStoredAndShownText() {
        signIn("edit_me");
        put("groups/g_edit/msgboard/-0e1", msg("g_edit", "edit_me", "Old text", day(2024, 2, 10)));
        GroupChatActivity a = open("g_edit");

        row(a, 0).findViewById(R.id.relText).performLongClick();
        dialogView(R.id.txt_edit_message).performClick();
        assertEquals("Old text", dialogText(R.id.edtEditMessage));
        ((TextView) dialogView(R.id.edtEditMessage)).setText("New text");
        dialogView(R.id.btnEditOk).performClick();
        TestSupport.idle();

        assertEquals("New text", get("groups/g_edit/msgboard/-0e1/message"));
        TestSupport.waitUntil(() -> text(row(a, 0), R.id.txtTextMessage).equals("New text"), 5000);
    }

    @Test
    public void unmuteAndMuteKeepTheListAndDetailsShowDescription() {
        String me = "mute_me", g = "g_mute";
        MySharedPreferencesData p = signIn(me);
        // The user starts with g muted alongside another group.
        put("users/" + me + "/mutedGroups", List.of(g, "g_other"));
        put("groups/" + g + "/groupinfo", map("isPublic", true, "description", "All about muting"));
        GroupChatActivity a = open(g);

        a.findViewById(R.id.imgMore).performClick();
        // While muted, the menu offers unmute, with a trailing space.
        assertEquals(a.getString(R.string.unmute) + " ", dialogText(R.id.txtMute));
        dialogView(R.id.txtMute).performClick();
        TestSupport.idle();
        // Unmuting removes g from the database list and from the preferences, which store it as a
        // JSON array string.
        assertEquals(List.of("g_other"), get("users/" + me + "/mutedGroups"));
        assertEquals("[\"g_other\"]", p.getMutedGroups());

        a.findViewById(R.id.imgMore).performClick();
        dialogView(R.id.txtMute).performClick();
        TestSupport.idle();
        // Muting again appends g at the end of the list.
        assertEquals(List.of("g_other", g), get("users/" + me + "/mutedGroups"));
        assertEquals("[\"g_other\",\"" + g + "\"]", p.getMutedGroups());

        // A freshly opened chat reads g as muted again and offers unmute.
        GroupChatActivity again = open(g);
        again.findViewById(R.id.imgMore).performClick();
        assertEquals(a.getString(R.string.unmute) + " ", dialogText(R.id.txtMute));
        dialogView(R.id.txtAbout).performClick();
        TestSupport.idle();
        assertEquals("All about muting", dialogText(R.id.txtGroupDetail));
        assertEquals("#Name " + g, dialogText(R.id.txtGroupName));
    }

    static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so seconds and milliseconds are 0 and the time is 10:00 in
        // the default time zone.
        c.clear();
        // month is zero-based as in Calendar, so 2 is the third month.
        c.set(year, month, day, 10, 0);
        return c.getTimeInMillis();
    }
}
