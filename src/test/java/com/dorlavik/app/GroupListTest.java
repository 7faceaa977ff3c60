/*
 * Drives the main screen's category list end to end under Robolectric. It writes users, plans,
 * categories and group info into the Firebase Realtime Database, launches MainActivity and reads
 * the resulting RecyclerView rows and dialogs. Helpers build maps, write and read paths, and lay
 * out the list so view holders exist. Each test then waits with TestSupport.waitUntil until
 * listener callbacks have reached the main looper. Each test uses its own key prefix (gl1_, gl2_
 * and so on), which keeps its database paths apart from the other tests'.
 */
package com.dorlavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavik.app.utils.MySharedPreferencesData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    /**
     * The write's task is not awaited, so the data is only observed after a later idle or
     * waitUntil call.
     */
    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /**
     * out[1] records that onDataChange ran, because a null value (an absent path) is a valid
     * result and cannot signal completion itself. If the read is cancelled, out[1] stays null and
     * waitUntil throws after 5 seconds.
     */
    private static Object read(String path) {
        Object[] out = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
                out[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.waitUntil(() -> out[1] != null, 5000);
        return out[0];
    }

    /**
     * Pairs alternating key and value arguments, so map("a", 1, "b", 2) gives {a=1, b=2}. An odd
     * argument count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key
     * keeps its last value.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Writes the user (expiration in seconds from now, packageId when pkg is not null) and starts the app's main screen. */
    private static MainActivity start(String uid, long expiresIn, String pkg, String... categoryIds) {
        // Expiration is in epoch seconds: expiresIn 86400 puts it one day ahead, and -60 puts it a
        // minute in the past, as the expiry test needs.
        long expiration = System.currentTimeMillis() / 1000 + expiresIn;
        put("users/" + uid, pkg == null ? map("expiration", expiration) : map("expiration", expiration, "packageId", pkg));
        if (pkg != null) {
            // The plan names the category ids it includes. A category that exists but is not
            // listed, such as gl1c in the first test, is expected to stay out of the list.
            put("packageManager/" + pkg, map("package_info", map("name", "Plan " + pkg),
                    "includedModules", map("group_category_ids", Arrays.asList(categoryIds))));
        }
        // The uid goes into shared preferences before the activity is built, so the screen starts
        // for this user.
        new MySharedPreferencesData(RuntimeEnvironment.getApplication()).setUserID(uid);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted during setup; data delivered later by listeners still has to be waited
        // for by the caller.
        TestSupport.idle();
        return activity;
    }

    private static void category(String id, String name, int order, Map<String, Object> groups) {
        // Categories are stored under category_<id>, and the chat intent's categoryId extra
        // carries this same key.
        put("group_category/category_" + id, map("id", id, "name", name, "order", order, "groups", groups));
    }

    private static Map<String, Object> group(String name, String... unread) {
        // Every group gets the fixed category "c". The unread list holds uids, and the tests
        // expect a group to count as unread only when the signed-in uid is in it.
        return map("groupname", name, "category", "c", "unread", Arrays.asList(unread));
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    static View row(MainActivity activity, int position) {
        RecyclerView recyclerView = list(activity);
        // RecyclerView creates no view holders until it is measured and laid out, so the list is
        // forced to 480 by 2000 pixels first. A position that is not laid out makes
        // findViewHolderForAdapterPosition return null, and itemView then throws
        // NullPointerException.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(View view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsPlanCategoriesByOrderWithActiveGroupsAndOpensChat() {
        // Only g1 and g4 are active; g3 has no isActive flag, and g5 has no group info at all.
        // Gamma (order 0) is left out of the plan, so two rows are expected: Alpha (order 1)
        // before Beta (order 2).
        put("groups/gl1_g1/groupinfo", map("isActive", true));
        put("groups/gl1_g2/groupinfo", map("isActive", false));
        put("groups/gl1_g3/groupinfo", map("groupname", "three"));
        put("groups/gl1_g4/groupinfo", map("isActive", true));
        category("gl1a", "Beta", 2, map("gl1_g1", group("one", "someone", "gl1_u"),
                "gl1_g2", group("two", "gl1_u"), "gl1_g3", group("three")));
        category("gl1b", "Alpha", 1, map("gl1_g4", group("four", "someone")));
        category("gl1c", "Gamma", 0, map("gl1_g5", group("five")));
        MainActivity activity = start("gl1_u", 86400, "gl1_pkg", "gl1a", "gl1b");
        // The adapter is set from asynchronous callbacks, so both a null adapter and a stale item
        // count are waited out.
        TestSupport.waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2, 5000);

        View alpha = row(activity, 0);
        View beta = row(activity, 1);
        assertEquals("Alpha", text(alpha, R.id.txtCategoryName));
        // Alpha's only group lists just someone else as unread, while Beta's group one lists
        // gl1_u.
        assertFalse(shown(alpha, R.id.imgCategoryUnread));
        assertEquals("Beta", text(beta, R.id.txtCategoryName));
        assertTrue(shown(beta, R.id.imgCategoryUnread));
        assertFalse(shown(beta, R.id.linGroups));
        // findViewById on a view matches the view itself first, so shown works when it is passed
        // blankText directly.
        assertFalse(shown(activity.findViewById(R.id.blankText), R.id.blankText));

        // Expanding Beta shows a single child: g2 is inactive and g3 lacks isActive. The group
        // name is displayed with a leading '#'.
        beta.findViewById(R.id.linCategory).performClick();
        ViewGroup groups = beta.findViewById(R.id.linGroups);
        assertTrue(groups.isShown());
        assertEquals(1, groups.getChildCount());
        View one = groups.getChildAt(0);
        assertEquals("#one", text(one, R.id.txtGroupName));
        assertTrue(shown(one, R.id.imgGroupUnread));

        one.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("one", intent.getStringExtra("group_name"));
        assertEquals("gl1_g1", intent.getStringExtra("groupId"));
        assertEquals("category_gl1a", intent.getStringExtra("categoryId"));

        // A second tap on the same header collapses the groups again.
        beta.findViewById(R.id.linCategory).performClick();
        assertFalse(shown(beta, R.id.linGroups));
    }

    @Test
    public void newUnreadMarkUnderGroupCategoryUpdatesShownRow() {
        put("groups/gl2_g1/groupinfo", map("isActive", true));
        category("gl2a", "News", 1, map("gl2_g1", group("daily")));
        MainActivity activity = start("gl2_u", 86400, "gl2_pkg", "gl2a");
        TestSupport.waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 1, 5000);
        assertFalse(shown(row(activity, 0), R.id.imgCategoryUnread));

        // Only the unread child is rewritten after the row is already shown, so the dot must come
        // from the live listener without reopening the screen.
        put("group_category/category_gl2a/groups/gl2_g1/unread", Arrays.asList("gl2_u"));
        TestSupport.waitUntil(() -> shown(row(activity, 0), R.id.imgCategoryUnread), 5000);
        row(activity, 0).findViewById(R.id.linCategory).performClick();
        View daily = ((ViewGroup) row(activity, 0).findViewById(R.id.linGroups)).getChildAt(0);
        assertTrue(shown(daily, R.id.imgGroupUnread));
    }

    @Test
    public void recreatedListViewShowsEachCategoryOnce() {
        put("groups/gl8_g1/groupinfo", map("isActive", true));
        category("gl8a", "First", 1, map("gl8_g1", group("one")));
        MainActivity activity = start("gl8_u", 86400, "gl8_pkg", "gl8a", "gl8b");
        // gl8b is in the plan but has no category data yet, so only First is expected at this
        // point.
        TestSupport.waitUntil(() -> list(activity).getAdapter() != null, 5000);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        // Detaching and attaching the fragment rebuilds its view; the rebuilt list must still show
        // the single category once.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        TestSupport.waitUntil(() -> list(activity).getAdapter() != null, 5000);
        assertEquals(1, list(activity).getAdapter().getItemCount());

        // Writing gl8b afterwards must add exactly one row to the rebuilt list.
        category("gl8b", "Second", 2, map("gl8_g1", group("one")));
        TestSupport.idle();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Second", text(row(activity, 1), R.id.txtCategoryName));
    }

    @Test
    public void expiredPlanClosesAppAndEmptyPlansShowBlankText() {
        // Expiration lies a minute in the past, so a dialog appears; its positive button finishes
        // the activity.
        MainActivity expired = start("gl3_u", -60, "gl3_pkg");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(expired.getString(R.string.plan_expired_msg), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(expired.isFinishing());

        // No category ids are passed, so the plan includes nothing and the blank text shows
        // no_groups_available.
        MainActivity noCategories = start("gl4_u", 86400, "gl4_pkg");
        TestSupport.waitUntil(() -> shown(noCategories.findViewById(R.id.blankText), R.id.blankText), 5000);
        assertEquals(noCategories.getString(R.string.no_groups_available), text(noCategories.findViewById(R.id.blankText), R.id.blankText));

        // With a null pkg the user record has no packageId, which also leads to the blank text.
        MainActivity noPackage = start("gl5_u", 86400, null);
        TestSupport.waitUntil(() -> shown(noPackage.findViewById(R.id.blankText), R.id.blankText), 5000);
    }

    @Test
    public void deviceTokenIsWrittenOnceUnderThePackage() {
        String[] token = {null};
        // The token is captured before start so it can be compared with the stored entry once
        // preferences report it synced.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(t -> token[0] = t.getResult().getToken());
        MainActivity activity = start("gl6_u", 86400, "gl6_pkg");
        MySharedPreferencesData prefs = new MySharedPreferencesData(activity);
        TestSupport.waitUntil(prefs::isFCMTokenSynced, 5000);
        Map<?, ?> android = (Map<?, ?>) read("notifications/gl6_pkg/gl6_u/android");
        // notifications/<pkg>/<uid>/android must hold exactly one entry, keyed by the token key
        // kept in preferences.
        assertEquals(1, android.size());
        assertEquals(token[0], android.get(prefs.getFcmTokenKey()));

        activity.finish();
        start("gl6_u", 86400, "gl6_pkg");
        // Starting the same user again must leave that map equal, so no second token entry is
        // added.
        assertEquals(android, read("notifications/gl6_pkg/gl6_u/android"));
    }

    @Test
    public void sessionTakenByAnotherDeviceLogsOut() {
        MainActivity activity = start("gl7_u", 86400, "gl7_pkg");
        String[] token = {null};
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(t -> token[0] = t.getResult().getToken());
        TestSupport.waitUntil(() -> token[0] != null, 5000);
        // When session/<uid>/fcm equals this device's token, no other screen is started.
        put("session/gl7_u/fcm", token[0]);
        TestSupport.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other value finishes the activity with the session_expired toast, clears the stored
        // uid to "" and opens LoginActivity.
        put("session/gl7_u/fcm", "other-device");
        TestSupport.waitUntil(() -> activity.isFinishing(), 5000);
        assertEquals(activity.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals("", new MySharedPreferencesData(activity).getUserID());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
