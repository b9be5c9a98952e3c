/*
 * Checks that the application is TJApplication and that BaseApplication.ACTIVITY_LINKED_LIST holds
 * each activity once it is set up, then drops one when it is destroyed while another stays listed.
 */
package com.ew.sdk.plugin

import com.fennolor.draw.finger.spinner.AppTestSupport
import com.fennolor.draw.finger.spinner.IndexActivity
import com.fennolor.draw.finger.spinner.TJApplication
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 10: the SDK's application base (through TJApplication) keeps the live activities. */
@RunWith(RobolectricTestRunner::class)
class BaseApplicationTest {
    @After
    fun tearDown() = AppTestSupport.reset()

    @Test
    fun keepsLiveActivities() {
        assertTrue(RuntimeEnvironment.getApplication() is TJApplication)
        val list = BaseApplication.ACTIVITY_LINKED_LIST
        // setup takes each activity through create and resume, so both are live when the list is
        // checked.
        val first = Robolectric.buildActivity(IndexActivity::class.java).setup()
        val second = Robolectric.buildActivity(IndexActivity::class.java).setup()
        assertTrue(list.contains(first.get()) && list.contains(second.get()))
        // The full pause, stop and destroy sequence runs on the first activity only, so removal is
        // checked with the second still live.
        first.pause().stop().destroy()
        assertFalse(list.contains(first.get()))
        assertTrue(list.contains(second.get()))
    }
}
