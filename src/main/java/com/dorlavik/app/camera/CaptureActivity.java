/*
 * Runs one camera capture for KishanCamera. onCreate names two output files after the current time
 * and builds photo and video capture intents that write to them through FileProvider URIs. It then
 * starts the one that matches the media action, or a chooser when either is allowed.
 * onActivityResult picks the written file, sets its type from its MIME type, clears the static
 * KishanCamera.callback, calls it and finishes. The name is saved in onSaveInstanceState, so a
 * recreated activity looks for the result in the same files.
 */
package com.dorlavik.app.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dorlavik.app.R;
import com.dorlavik.app.camera.manager.CameraOutputModel;
import com.dorlavik.app.camera.utils.Utils;
import com.franmontiel.localechanger.LocaleChanger;

import java.io.File;

/**
 * Asks the device's camera for a photo, a video or either, into files under getFilesDir()/captures/,
 * then hands the captured file to {@link KishanCamera}'s callback and finishes.
 */
public class CaptureActivity extends AppCompatActivity {

    /**
     * Keys of the extras that KishanCamera.launchCamera puts on the start intent: media action,
     * and video size limit in MB.
     */
    static final String EXTRA_MEDIA_ACTION = "mediaAction";
    static final String EXTRA_VIDEO_FILE_SIZE = "videoFileSize";
    private static final String STATE_NAME = "captureName";
    /**
     * Matched in onActivityResult so that only this capture's result is handled.
     */
    private static final int REQUEST_CAPTURE = 1001;

    private File photoFile;
    private File videoFile;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(getFilesDir(), "captures");
        // mkdirs returns false when the folder already exists; the files below are only paths
        // until the camera writes one.
        dir.mkdirs();
        // A recreated activity keeps the files of the capture already started.
        name = savedInstanceState != null ? savedInstanceState.getString(STATE_NAME) : "" + System.currentTimeMillis();
        photoFile = new File(dir, name + ".jpg");
        videoFile = new File(dir, name + ".mp4");
        // After recreation the capture is already running, so launching it again would open a
        // second camera; its result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        // An absent extra offers both photo and video.
        int mediaAction = getIntent().getIntExtra(EXTRA_MEDIA_ACTION, KishanCamera.MEDIA_ACTION_BOTH);
        // The write grant lets the camera app save into this app's private folder through the URI;
        // without it the camera cannot write the file.
        Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(photoFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // EXTRA_SIZE_LIMIT is in bytes: the default 20 MB gives 20 × 1024 × 1024 = 20,971,520. The
        // long factors keep large MB values from overflowing int.
        Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(videoFile))
                .putExtra(MediaStore.EXTRA_SIZE_LIMIT, getIntent().getIntExtra(EXTRA_VIDEO_FILE_SIZE, 20) * 1024L * 1024L)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent capture;
        if (mediaAction == KishanCamera.MEDIA_ACTION_VIDEO) {
            capture = video;
        } else if (mediaAction == KishanCamera.MEDIA_ACTION_PHOTO) {
            capture = photo;
        } else {
            // The chooser lists the video camera and, through EXTRA_INITIAL_INTENTS, the photo
            // camera, so the user picks one of the two.
            capture = Intent.createChooser(video, getString(R.string.capture_title))
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photo});
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    private Uri uriOf(File file) {
        // The authority must match the one declared for the FileProvider, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(this, "com.dorlavik.app.provider", file);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the timestamp name, so the recreated activity rebuilds the same file paths.
        outState.putString(STATE_NAME, name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or an absent callback skips delivery, but the activity still
        // finishes.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && KishanCamera.callback != null) {
            // Only the chosen camera writes its file; the photo file is the one left otherwise.
            File file = videoFile.length() > 0 ? videoFile : photoFile;
            String mimeType = Utils.getMimeType(file.getPath());
            // Type 1 only when the MIME type starts with "video/", e.g. "video/mp4"; a null or
            // image type gives 0.
            int type = mimeType != null && mimeType.startsWith("video/") ? 1 : 0;
            CameraOutputModel model = new CameraOutputModel(file.getPath(), type);
            // The field is read, then cleared, before the call, so a capture started inside
            // onComplete keeps its own callback and this one cannot run twice.
            KishanCamera.CameraCallback cameraCallback = KishanCamera.callback;
            KishanCamera.callback = null;
            cameraCallback.onComplete(model);
        }
        // Finishes on every result, so the activity never handles more than one capture.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }
}
