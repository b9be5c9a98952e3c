/*
 * Sends explicit broadcasts to TaskReceiver. While d.e is false, a.a().intent stays null; once d.e
 * is true, it receives the sent intent with its tag extra.
 */
package com.ew.sdk.task.service

import android.content.Intent
import com.ew.sdk.task.util.d
import com.fennolor.draw.finger.spinner.AppTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 10: the manifest's TaskReceiver hands a broadcast on only while tasks are on. */
@RunWith(RobolectricTestRunner::class)
class TaskReceiverTest {
    @After
    fun tearDown() = AppTestSupport.reset()

    @Test
    fun handsOnWhileTasksAreOn() {
        val app = RuntimeEnvironment.getApplication()
        fun send(tag: String) {
            // setClassName aims the broadcast at the receiver class, so delivery depends on its
            // manifest registration.
            app.sendBroadcast(Intent().setClassName(app, TaskReceiver::class.java.name).putExtra("tag", tag))
            AppTestSupport.idle()
        }
        // Both are set first, so only this test's broadcasts decide what a.a().intent holds.
        a.a().intent = null
        d.e = false
        send("off")
        assertNull(a.a().intent)
        d.e = true
        send("on")
        assertEquals("on", a.a().intent?.getStringExtra("tag"))
    }
}
