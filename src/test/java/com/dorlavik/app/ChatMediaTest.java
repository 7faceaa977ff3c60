/*
 * Robolectric tests of photo and video messages in the group chat. capture grants the camera
 * permissions, walks the attach button through CaptureActivity and its chooser, writes a small
 * file where the camera was told to save, and returns RESULT_OK so the chat uploads and sends it.
 * The media tests then read the single stored message for its flags and media path, and click the
 * row to see which viewer opens with the message URL. Other tests cover the permission prompt and
 * deleting a message whose media sits in storage.
 */
package com.dorlavik.app;

import static com.dorlavik.app.GroupChatTest.count;
import static com.dorlavik.app.GroupChatTest.dialogView;
import static com.dorlavik.app.GroupChatTest.get;
import static com.dorlavik.app.GroupChatTest.msg;
import static com.dorlavik.app.GroupChatTest.only;
import static com.dorlavik.app.GroupChatTest.open;
import static com.dorlavik.app.GroupChatTest.put;
import static com.dorlavik.app.GroupChatTest.row;
import static com.dorlavik.app.GroupChatTest.shown;
import static com.dorlavik.app.GroupChatTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.dorlavik.app.camera.CaptureActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** Photos and videos in the group chat: taken with the camera, uploaded, sent, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /** Taps the attach button and answers the camera with a captured photo or video; returns the chat. */
    private static GroupChatActivity capture(String gid, boolean video) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user id is derived from the group id, so each test signs in its own user.
        signIn(gid + "_me");
        GroupChatActivity a = open(gid);
        // Granting before the click makes the attach button start CaptureActivity directly rather
        // than asking for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        a.findViewById(R.id.imgAddImages).performClick();

        // FileProvider keeps a static map of path strategies; clearing it makes the provider
        // resolve paths against this test's files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache"); // paths of an earlier test's data folder
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // CaptureActivity starts a chooser for a result, and the camera intent is read out of that
        // chooser.
        Intent chooser = shadowOf(camera).getNextStartedActivityForResult().intent;
        // For video the camera intent is the chooser's EXTRA_INTENT; for a photo it is the first
        // entry of EXTRA_INITIAL_INTENTS.
        Intent asked = video ? chooser.getParcelableExtra(Intent.EXTRA_INTENT)
                : (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes three bytes into files/captures under the output Uri's last path segment, so a
        // file exists where the camera was told to write.
        Files.write(new File(new File(app.getFilesDir(), "captures"), out.getLastPathSegment()).toPath(), new byte[]{1, 2, 3});
        // Reports success with no data intent, so only the previously given output location
        // identifies the capture.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, null);
        // Upload and send are asynchronous; the chat is returned once one row is listed, waiting
        // up to 10000 ms.
        TestSupport.waitUntil(() -> count(a) == 1, 10000);
        return a;
    }

    @Test
    public void photoIsUploadedSentAndOpensInImageViewer() throws Exception {
        GroupChatActivity a = capture("g_photo", false);

        Map<String, Object> m = only("groups/g_photo/msgboard");
        assertEquals(true, m.get("is_image"));
        assertEquals(false, m.get("isVideo"));
        String path = (String) m.get("mediaPath");
        assertTrue(path, path.startsWith("uploads/images/") && path.endsWith(".jpg"));
        // The stored message is a URL that ends with the storage path.
        assertTrue(((String) m.get("message")).endsWith(path));
        View r = row(a, 0);
        assertTrue(shown(r, R.id.relImage));
        r.findViewById(R.id.relImage).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is given the message text itself as imageURL.
        assertEquals(m.get("message"), viewer.getStringExtra("imageURL"));
    }

    @Test
    public void videoIsUploadedSentAndOpensInVideoPlayer() throws Exception {
        GroupChatActivity a = capture("g_video", true);

        Map<String, Object> m = only("groups/g_video/msgboard");
        assertEquals(true, m.get("isVideo"));
        assertEquals(false, m.get("is_image"));
        String path = (String) m.get("mediaPath");
        assertTrue(path, path.startsWith("uploads/videos/") && path.endsWith(".mp4"));
        View r = row(a, 0);
        assertTrue(shown(r, R.id.relVideo));
        // The long click must be consumed, meaning a handler is attached to video rows.
        assertTrue(r.findViewById(R.id.relVideo).performLongClick());
        r.findViewById(R.id.relVideo).performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(m.get("message"), player.getStringExtra("videoURL"));
    }

    @Test
    public void cameraOpensOnlyOnceItsPermissionsAreGranted() {
        signIn("perm_me");
        GroupChatActivity a = open("g_perm");
        a.findViewById(R.id.imgAddImages).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(a).getNextStartedActivity(); // the system's permission screen
        // One PERMISSION_DENIED entry per requested permission, answering the request with a
        // refusal.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertNull(shadowOf(a).getNextStartedActivity()); // not asked again, and no camera

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED; together with granting them in
        // the shadow, the same request now succeeds.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[denied.length]);
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesMessageAndStoredMedia() throws Exception {
        signIn("del_me");
        File local = File.createTempFile("del", ".png");
        Files.write(local.toPath(), new byte[]{7});
        // nanoTime keeps the storage path unique between runs.
        String path = "uploads/images/del_" + System.nanoTime() + ".png";
        StorageReference ref = FirebaseStorage.getInstance().getReference().child(path);
        // Uploads the file, then chains a request for its download URL.
        Task<Uri> url = ref.putFile(Uri.fromFile(local)).continueWithTask(t -> ref.getDownloadUrl());
        TestSupport.waitUntil(url::isComplete, 5000);
        // The download URL's path is used as a local file path, so the file's existence shows
        // whether the stored object still exists.
        File stored = new File(url.getResult().getPath());
        Map<String, Object> m = msg("g_del", "del_me", url.getResult().toString(), GroupChatTest.day(2024, 2, 10));
        m.put("is_image", true);
        m.put("mediaPath", path);
        put("groups/g_del/msgboard/-0d1", m);
        GroupChatActivity a = open("g_del");
        assertTrue(stored.isFile());

        assertTrue(row(a, 0).findViewById(R.id.relImage).performLongClick());
        // Image messages offer no edit option in the long-press dialog.
        assertEquals(View.GONE, dialogView(R.id.txt_edit_message).getVisibility());
        dialogView(R.id.txtDeleteMessage).performClick();
        TestSupport.waitUntil(() -> count(a) == 0, 5000);

        // Deleting the only message leaves no board node at all.
        assertNull(get("groups/g_del/msgboard"));
        // Removal from storage completes after the row disappears, so it is awaited separately.
        TestSupport.waitUntil(() -> !stored.exists(), 5000);
    }
}
