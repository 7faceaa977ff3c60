package com.dorlavik.app.camera;

import android.app.Activity;
import android.content.Intent;

import com.dorlavik.app.camera.manager.CameraOutputModel;

/**
 * Takes a photo or a video with the device's camera through {@link CaptureActivity}, and hands the
 * captured file to the callback.
 */
public class KishanCamera {

    /** Media actions: video only, photo only, or either. */
    public static final int MEDIA_ACTION_VIDEO = 100, MEDIA_ACTION_PHOTO = 101, MEDIA_ACTION_BOTH = 102;

    // The callback of the capture in progress, read by CaptureActivity (one capture at a time).
    static CameraCallback callback;

    private final Activity activity;
    private boolean showPicker;
    private boolean imageCropping;
    /**
     * Defaults: videos are limited to 20 MB, and either kind of media may be captured.
     */
    private int videoFileSize = 20;
    private int mediaAction = MEDIA_ACTION_BOTH;

    public interface CameraCallback {
        void onComplete(CameraOutputModel model);
    }

    /**
     * Instances are made through with(Activity).
     */
    private KishanCamera(Activity activity) {
        this.activity = activity;
    }

    public static KishanCamera with(Activity activity) {
        return new KishanCamera(activity);
    }

    public KishanCamera setShowPicker(boolean showPicker) {
        this.showPicker = showPicker;
        return this;
    }

    /** The largest video, in MB. */
    public KishanCamera setVideoFileSize(int videoFileSize) {
        this.videoFileSize = videoFileSize;
        return this;
    }

    public KishanCamera setMediaAction(int mediaAction) {
        this.mediaAction = mediaAction;
        return this;
    }

    public KishanCamera enableImageCropping(boolean imageCropping) {
        this.imageCropping = imageCropping;
        return this;
    }

    public void launchCamera(CameraCallback cameraCallback) {
        // The callback is set before starting, so CaptureActivity finds it when the result
        // arrives. A second launch replaces the first's callback.
        callback = cameraCallback;
        // The captured file comes back through the callback, not the caller's onActivityResult.
        activity.startActivity(new Intent(activity, CaptureActivity.class)
                .putExtra(CaptureActivity.EXTRA_MEDIA_ACTION, mediaAction)
                .putExtra(CaptureActivity.EXTRA_VIDEO_FILE_SIZE, videoFileSize));
    }
}
