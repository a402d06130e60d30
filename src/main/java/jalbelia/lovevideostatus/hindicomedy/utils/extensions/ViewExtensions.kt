package jalbelia.lovevideostatus.hindicomedy.utils.extensions

import android.os.SystemClock
import android.view.View

/**
 * Minimum time, in milliseconds, between two taps that are both delivered.
 */
private const val SAFE_CLICK_INTERVAL = 1000L

/**
 * Sets a click listener that drops any tap coming less than a second after the last delivered one.
 * The first tap always passes, whatever the clock reads.
 */
fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    // null means no tap has been delivered yet.
    var lastClick: Long? = null
    // Each call has its own lastClick, so a new listener starts with no delivered tap.
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        // Example: taps at 5000 ms and 5600 ms: the second is dropped; one at 6000 ms passes.
        // elapsedRealtime ignores wall-clock changes.
        if (last == null || now - last >= SAFE_CLICK_INTERVAL) {
            lastClick = now
            onSafeClick(view)
        }
    }
}
