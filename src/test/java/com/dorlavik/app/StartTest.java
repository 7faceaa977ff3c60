/*
 * Starts the app the way a launcher tap would. The package manager resolves the launcher intent,
 * that activity is built visible, and the activity it starts is loaded by reflection and built as
 * well. The second screen's visible texts are gathered by a recursive walk and printed, and its
 * decor view is drawn into a PNG in the directory named by the build.dir property, or target by
 * default. The test passes only when that screen is LoginActivity and one of its collected texts
 * is "en".
 */
package com.dorlavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the manifest's launcher activity as a phone would, follows
 * it to the screen it opens, prints that screen's texts and saves a screenshot to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensSignInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity. A null result
        // would make start throw NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Only the first intent the splash started is followed; with no stored uid, that intent
        // opens the sign-in screen.
        Activity screen = start(next);
        TestSupport.idle();

        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ": " + texts);

        View decor = screen.getWindow().getDecorView();
        // The decor's width and height must be non-zero here, or createBitmap throws
        // IllegalArgumentException. NATIVE graphics mode lets draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The directory is not created here, so FileOutputStream throws if it does not exist.
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(texts.contains("en"));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE, together with its whole subtree. A
     * TextView adds its text, or its hint when the text is empty, and nothing when both are empty.
     * EditText fields count too, in child order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
