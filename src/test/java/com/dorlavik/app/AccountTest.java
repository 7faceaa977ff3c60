/*
 * Robolectric tests that drive the real registration, change-password and image-viewer screens by
 * typing into their fields and clicking buttons. They then check toasts, stored preferences, the
 * users node, and whether FirebaseAuth accepts a given user name and password. The SignInTest
 * helpers create accounts and sign in, while fill, register and change type texts into fixed field
 * ids in order and then press one button. Failures that arrive asynchronously are awaited with
 * waitToast, so the earlier validation toast must be showing first.
 */
package com.dorlavik.app;

import static com.dorlavik.app.SignInTest.account;
import static com.dorlavik.app.SignInTest.await;
import static com.dorlavik.app.SignInTest.login;
import static com.dorlavik.app.SignInTest.prefs;
import static com.dorlavik.app.SignInTest.signIn;
import static com.dorlavik.app.SignInTest.str;
import static com.dorlavik.app.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorlavik.app.fragment.ChatFragment;
import com.dorlavik.app.utils.MySharedPreferencesData;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Types texts[i] into field ids[i] for each id, then clicks the button; texts must have at
     * least as many entries as ids or an ArrayIndexOutOfBoundsException is thrown.
     */
    static void fill(Activity a, int button, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) type(a, ids[i], texts[i]);
        a.findViewById(button).performClick();
    }

    static void register(Activity r, String... texts) {
        // The id array fixes the order: user name, display name, password, then confirmation, so
        // register(r, "a", "b", "p", "p") fills exactly those four fields.
        fill(r, R.id.btnRegister, new int[]{R.id.edtUserName, R.id.edtDisplayName, R.id.edtPassword, R.id.edtCPassword}, texts);
    }

    static void change(Activity c, String... texts) {
        // Filled as old password, new password, then confirmation of the new password.
        fill(c, R.id.btnChange, new int[]{R.id.edtPassword, R.id.edtNewPassword, R.id.edtCNewPassword}, texts);
    }

    static boolean signsIn(String user, String pwd) {
        // The user name plus the fixed @accounts.example domain forms the email, matching what
        // registration stores; success is read from the task returned by await.
        return await(FirebaseAuth.getInstance().signInWithEmailAndPassword(user + "@accounts.example", pwd)).isSuccessful();
    }

    static void waitToast(String old) {
        // Polls for up to 5000 ms until the latest toast text differs from old, because the
        // failure toast only appears after the asynchronous auth call returns.
        TestSupport.waitUntil(() -> !old.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Signs in a new account, opens the main screen and from it the change-password screen. */
    static ChangePasswordActivity openChangePassword(String user) {
        // Password secret1 is used both to create the account and to sign in, which yields the
        // intent that launches MainActivity.
        account(user, "secret1", "en");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(login(), user, "secret1")).setup().get();
        // Confirms sign-in reached the chat fragment before the change-password link is clicked.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof ChatFragment);
        main.findViewById(R.id.txtChangePassword).performClick();
        // Built from the intent MainActivity actually started, so the screen gets the extras the
        // app passes.
        return Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void registeredAccountSignsIn() {
        LoginActivity a = login();
        a.findViewById(R.id.txtRegister).performClick();
        Activity r = Robolectric.buildActivity(RegisterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        register(r, "reg_ok", "rita", "secret1", "secret1");
        // Registration finishes the screen only on success, so waiting for isFinishing also waits
        // for the account to be created.
        TestSupport.waitUntil(r::isFinishing, 5000);
        assertEquals(str(R.string.reg_account_created), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), signIn(a, "reg_ok", "secret1").getComponent().getClassName());
        MySharedPreferencesData p = prefs();
        assertEquals("rita", p.getDisplayName());
        // The expected initial is the upper-case first letter of the display name "rita".
        assertEquals("R", p.getInitial());
        // Only the colour's form is checked: '#' followed by six upper-case hex digits.
        assertTrue(p.getColor().matches("#[0-9A-F]{6}"));
        Map<?, ?> user = (Map<?, ?>) SignInTest.read("users/" + p.getUserID());
        assertEquals(p.getUserID(), user.get("uid"));
        assertEquals("reg_ok", user.get("userName"));
        assertEquals("reg_ok@accounts.example", user.get("email"));
        assertEquals("en", user.get("language"));
        // A newly registered user has neither packageId nor expiration.
        assertFalse(user.containsKey("packageId") || user.containsKey("expiration"));
    }

    @Test
    public void registerRefusesMissingNameMismatchAndTakenName() {
        account("reg_taken", "secret1", "en");
        Activity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty display name is refused before any network call, so the toast can be checked
        // immediately.
        register(r, "reg_new", "", "secret1", "secret1");
        assertEquals(str(R.string.reg_enter_display_name), ShadowToast.getTextOfLatestToast());
        register(r, "reg_new", "Nora", "secret1", "secret2");
        assertEquals(str(R.string.pwd_npwd_same), ShadowToast.getTextOfLatestToast());
        // reg_taken already exists, so creation fails asynchronously, and waitToast waits for the
        // mismatch toast to be replaced.
        register(r, "reg_taken", "Nora", "secret1", "secret1");
        waitToast(str(R.string.pwd_npwd_same));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(str(R.string.auth_fail_due_to)));
        assertFalse(r.isFinishing());
        // None of the three refused attempts created reg_new.
        assertFalse(signsIn("reg_new", "secret1"));
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() {
        ChangePasswordActivity c = openChangePassword("cp_ok");
        change(c, "secret1", "newpass1", "newpass1");
        TestSupport.waitUntil(c::isFinishing, 5000);
        assertEquals(str(R.string.pwd_successfly_updtd), ShadowToast.getTextOfLatestToast());
        assertFalse(signsIn("cp_ok", "secret1"));
        assertTrue(signsIn("cp_ok", "newpass1"));
    }

    @Test
    public void changePasswordChecksAndWrongOldPassword() {
        ChangePasswordActivity c = openChangePassword("cp_bad");
        // Checks run in order: empty old password, empty new password, then a confirmation
        // mismatch; each is refused synchronously.
        change(c, "", "newpass1", "newpass1");
        assertEquals(str(R.string.plz_entr_valid_old_pwd), ShadowToast.getTextOfLatestToast());
        change(c, "secret1", "", "");
        assertEquals(str(R.string.plz_entr_valid_new_pwd), ShadowToast.getTextOfLatestToast());
        change(c, "secret1", "newpass1", "newpass2");
        assertEquals(str(R.string.pwd_npwd_same), ShadowToast.getTextOfLatestToast());
        change(c, "wrong12", "newpass1", "newpass1");
        waitToast(str(R.string.pwd_npwd_same));
        // The expected toast is the auth error message obtained from a direct sign-in with the
        // same wrong password.
        String reason = await(FirebaseAuth.getInstance()
                .signInWithEmailAndPassword("cp_bad@accounts.example", "wrong12")).getException().getMessage();
        assertEquals(reason, ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        // After the failed change, the original password still works.
        assertTrue(signsIn("cp_bad", "secret1"));
    }

    @Test
    public void imageShowsSenderAndTime() {
        long time = 1614953220000L;
        // sentTime is passed as a decimal string, not a long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("sentBy", "Dana").putExtra("sentTime", "" + time).putExtra("imageURL", "http://127.0.0.1:9/a.png");
        Activity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertEquals("Dana", ((TextView) image.findViewById(R.id.txtAppBar)).getText().toString());
        // The expected text is the same millisecond value formatted as day/month/year with 12-hour
        // time in Locale.US.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US).format(new Date(time)),
                ((TextView) image.findViewById(R.id.txtAppBarTime)).getText().toString());
    }
}
