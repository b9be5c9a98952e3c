/*
 * Sends close-system-dialogs broadcasts with Robolectric and counts listener calls. Only the
 * "homekey" reason, sent between startWatch and stopWatch, may add one.
 */
package com.ew.sdk.nads.view

import android.content.Intent
import com.fennolor.draw.finger.spinner.AppTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 9: home-key broadcasts reach the listener while watching. */
@RunWith(RobolectricTestRunner::class)
class HomeWatcherTest {
    @After
    fun tearDown() = AppTestSupport.reset()

    @Test
    fun homeKeyReachesListener() {
        val app = RuntimeEnvironment.getApplication()
        fun send(reason: String?) {
            app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
            // Each broadcast is followed by AppTestSupport.idle before any count is read.
            AppTestSupport.idle()
        }
        var presses = 0
        val watcher = HomeWatcher(app)
        watcher.stopWatch() // before startWatch: harmless
        watcher.setOnHomePressedListener { presses++ }
        watcher.startWatch()
        send("homekey")
        assertEquals(1, presses)
        send("recentapps")
        send(null)
        watcher.stopWatch()
        send("homekey")
        // Still 1: the other reasons and the home key sent after stopWatch all left the count
        // unchanged.
        assertEquals(1, presses)
    }
}
