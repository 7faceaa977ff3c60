/*
 * Exercises the splash and sign-in screens while Firebase Auth and Realtime Database tasks run,
 * waiting on the main looper until they complete. account creates a user and its profile, login
 * builds LoginActivity and drops its first started intent, and signIn fills the fields, taps the
 * button and waits for a new toast. The tests cover routing by stored uid, copying the profile
 * into preferences, writing the session node, refusing bad input, switching language and opening
 * the forgot-password page. The static helpers are package-visible so other test classes can reuse
 * them.
 */
package com.dorlavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dorlavik.app.utils.MySharedPreferencesData;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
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

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static MySharedPreferencesData prefs() {
        return new MySharedPreferencesData(RuntimeEnvironment.getApplication());
    }

    static <T> Task<T> await(Task<T> task) {
        // Returns once the task completes, whether it succeeded or failed. On a failed task
        // getResult then throws, so a failed setup surfaces at the caller.
        TestSupport.waitUntil(task::isComplete, 5000);
        return task;
    }

    /** An account with a profile, written through the stand-ins; returns its uid. */
    static String account(String user, String pwd, String language) {
        // The user name becomes the local part of the email address. The fixed profile values are
        // the ones signInStoresProfileAndSession later expects in preferences.
        String uid = await(FirebaseAuth.getInstance()
                .createUserWithEmailAndPassword(user + "@accounts.example", pwd)).getResult().getUser().getUid();
        Map<String, Object> profile = new HashMap<>();
        profile.put("color", "#112233");
        profile.put("userName", user);
        profile.put("displayName", "Dana");
        profile.put("language", language);
        // Awaited so that the profile exists before any sign-in reads it.
        await(FirebaseDatabase.getInstance().getReference("users/" + uid).setValue(profile));
        return uid;
    }

    static LoginActivity login() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(a).clearNextStartedActivities(); // the permission request
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Signs in on the sign-in screen and waits for the screen it opens (null if none). */
    static Intent signIn(LoginActivity a, String user, String pwd) {
        type(a, R.id.edtUserName, user);
        type(a, R.id.edtPassword, pwd);
        // The attempt counts as finished once the latest toast differs from the one seen before
        // the tap. Every sign-in path must therefore show a toast, or the wait fails after 5
        // seconds.
        String toast = ShadowToast.getTextOfLatestToast();
        a.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != toast, 5000);
        return shadowOf(a).getNextStartedActivity();
    }

    static Object read(String path) {
        // value[1] marks that the callback ran, because value[0] may legitimately be null for an
        // absent path.
        Object[] value = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.waitUntil(() -> value[1] != null, 5000);
        return value[0];
    }

    @Test
    public void splashRoutesByStoredUser() {
        // With no stored uid the splash opens LoginActivity and finishes; once a uid is stored, it
        // opens MainActivity instead.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        prefs().setUserID("splash-user");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInStoresProfileAndSession() {
        String uid = account("si_ok", "secret1", "ar");
        Intent next = signIn(login(), "si_ok", "secret1");
        // After a successful sign-in, preferences hold the uid, the profile fields and an email
        // built from the user name.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MySharedPreferencesData p = prefs();
        assertEquals(uid, p.getUserID());
        assertEquals("#112233", p.getColor());
        assertEquals("si_ok", p.getUserName());
        assertEquals("Dana", p.getDisplayName());
        assertEquals("ar", p.getLanguage());
        assertEquals("si_ok@accounts.example", p.getEmail());
        String token = await(FirebaseInstanceId.getInstance().getInstanceId()).getResult().getToken();
        // The session node is written asynchronously, so it is polled until fcm matches this
        // device's token; currentSession must also be true.
        TestSupport.waitUntil(() -> token.equals(read("session/" + uid + "/fcm")), 5000);
        assertEquals(true, read("session/" + uid + "/currentSession"));
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() {
        account("si_bad", "secret1", "en");
        LoginActivity a = login();
        // Each refusal starts no screen and leaves the stored uid empty. The wrong-password toast
        // begins with the auth_fail_due_to text.
        assertNull(signIn(a, "", "secret1"));
        assertEquals(str(R.string.enter_email_address), ShadowToast.getTextOfLatestToast());
        assertNull(signIn(a, "si_bad", ""));
        assertEquals(str(R.string.enter_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(signIn(a, "si_bad", "wrong12"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(str(R.string.auth_fail_due_to)));
        assertEquals("", prefs().getUserID());
    }

    @Test
    public void choosingArabicStoresItAndRecreates() {
        LoginActivity a = login();
        a.findViewById(R.id.mainLanguage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog item at position 1 selects Arabic. This stores "ar", switches LocaleChanger,
        // dismisses the dialog and recreates the activity, which destroys this instance.
        dialog.getListView().performItemClick(null, 1, 1);
        TestSupport.idle();
        assertEquals("ar", prefs().getLanguage());
        assertEquals("ar", LocaleChanger.getLocale().getLanguage());
        assertTrue(!dialog.isShowing());
        assertTrue(a.isDestroyed());
    }

    @Test
    public void forgotPasswordOpensPortal() {
        LoginActivity a = login();
        a.findViewById(R.id.txtForgotPassword).performClick();
        // The started intent is replayed into a WebActivity to check the page its WebView loads;
        // the back text then finishes that activity.
        Intent next = shadowOf(a).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("https://www.portal.example/forgotpassword",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.txtBack).performClick();
        assertTrue(web.isFinishing());
    }
}
