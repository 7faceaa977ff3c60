/*
 * Checks that a TextViewLinkHandler set as the movement method passes a tapped URLSpan's address
 * to onLinkClick and ignores a tap on plain text; Robolectric's native graphics mode gives the
 * view a real text layout to aim taps with.
 */
package com.dorlavik.app;

import static org.junit.Assert.assertEquals;

import android.text.Layout;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavik.app.utils.TextViewLinkHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextViewLinkHandlerTest {

    @Test
    public void tapOnALinkReportsItsAddressOnly() {
        List<String> clicked = new ArrayList<>();
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(2000, 300));
        view.setPadding(20, 10, 0, 0);
        SpannableString text = new SpannableString("see http://a.test/x now");
        text.setSpan(new URLSpan("http://a.test/x"), 4, 19, 0);
        view.setText(text);
        view.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                clicked.add(url);
            }
        });
        // The view must be measured and laid out, or getLayout has no layout to compute tap
        // positions from.
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 300);
        Layout layout = view.getLayout();
        // Layout coordinates exclude padding, so the 10 px top padding is added to the middle of
        // the first line.
        float y = view.getTotalPaddingTop() + layout.getLineBottom(0) / 2f;

        tap(view, view.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(4) + layout.getPrimaryHorizontal(19)) / 2, y);
        assertEquals(List.of("http://a.test/x"), clicked);

        // The start of character 1, the "e" of "see", lies outside the span, so the list must keep
        // its single entry.
        tap(view, view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(1), y);
        assertEquals(1, clicked.size());
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at the same point, 10 ms apart, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
