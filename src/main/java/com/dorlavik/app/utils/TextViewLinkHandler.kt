/*
 * Sends taps on URL links in a TextView to a subclass callback instead of the default link
 * handling. On finger-up it turns the touch point into a text offset and passes the first URLSpan
 * found there to onLinkClick.
 */
package com.dorlavik.app.utils

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

abstract class TextViewLinkHandler : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        // Events other than up go to LinkMovementMethod unchanged.
        if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event)
        }

        var x = event.x.toInt()
        var y = event.y.toInt()

        // Maps view coordinates to layout coordinates by subtracting padding and adding scroll.
        // For example, a touch at y=100 with 20 top padding and scrollY 50 gives y=130.
        x -= widget.totalPaddingLeft
        y -= widget.totalPaddingTop

        x += widget.scrollX
        y += widget.scrollY

        val layout = widget.layout
        val line = layout.getLineForVertical(y)
        val off = layout.getOffsetForHorizontal(line, x.toFloat())

        val link = buffer.getSpans(off, off, URLSpan::class.java)

        if (link.isNotEmpty()) {
            // When spans overlap, only the first one is reported.
            val selectedUrl: String = link[0].url
            onLinkClick(selectedUrl)
        }
        // Consumes every up event, even one that misses a link, so the superclass never handles
        // it.
        return true
    }

    abstract fun onLinkClick(url: String)
}
