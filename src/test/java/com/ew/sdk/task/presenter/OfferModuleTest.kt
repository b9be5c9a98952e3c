/*
 * Calls OfferModule's static bridge methods against a WebActivity opened as the task list. It
 * covers starting a task by enterType, exiting the page, head attributes with their defaults, and
 * screen size and orientation. The qualifiers fix a 360 by 640 dp portrait screen, which the size
 * checks rely on.
 */
package com.ew.sdk.task.presenter

import android.content.Intent
import com.ew.sdk.R
import com.ew.sdk.task.view.WebActivity
import com.fennolor.draw.finger.spinner.AppTestSupport
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.ew.sdk.task.d.b as Store

/** Job 10: the page bridge "offer" called from the task list page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class OfferModuleTest {
    @After
    fun tearDown() = AppTestSupport.reset()

    private fun web() =
        Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("taskListKey", true)).setup().get()

    @Test
    fun startTaskAndExit() {
        val page = web()
        val task = com.ew.sdk.task.b.a()
        val flow = com.ew.sdk.task.a.a().apply { this.task = task }
        Store.a().a("sdk_inters", flow)
        // Cleared first, so the null check below cannot pass or fail because of an earlier value.
        o.a().flow = null
        // Text that is not JSON, and an enterType with no stored flow, must both leave o.a().flow
        // null.
        OfferModule.startExcuteTask(page, "not json")
        OfferModule.startExcuteTask(page, """{"enterType":"none"}""")
        assertNull(o.a().flow)
        // sdk_inters was stored in Store.a() above, so its flow becomes o.a().flow and its task
        // takes the enterType as showLocationType.
        OfferModule.startExcuteTask(page, """{"enterType":"sdk_inters"}""")
        assertSame(flow, o.a().flow)
        assertEquals("sdk_inters", task.showLocationType)
        // exit finishes the page it is given; the string argument plays no part in this check.
        OfferModule.exit(page, "")
        assertTrue(page.isFinishing)
    }

    @Test
    fun headAttributesStoredOrDefault() {
        Store.a().headAttributes = null
        val byDefault = JSONObject(OfferModule.getHeadAttribute(null, ""))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ew_task_head_title), byDefault["headTitle"])
        assertEquals("#DC2625", byDefault["backgroudColor"])
        Store.a().headAttributes = hashMapOf("headTitle" to "Mine", "backgroudimg" to "head.png")
        val stored = JSONObject(OfferModule.getHeadAttribute(null, ""))
        assertEquals("Mine", stored["headTitle"])
        assertEquals("head.png", stored["backgroudimg"])
        // Stored attributes are returned as they are, and no default colour is added alongside
        // them.
        assertFalse(stored.has("backgroudColor"))
    }

    @Test
    fun screenInDpAndOrientation() {
        val portrait = web()
        // A null activity still counts as portrait.
        assertTrue(OfferModule.isPortrait(portrait, "") && OfferModule.isPortrait(null, ""))
        // Sizes come back in dp: at xxhdpi the width would be 1080 pixels, not 360.
        assertEquals(360 to 640, OfferModule.getScreenWidth(portrait, "") to OfferModule.getScreenHeight(portrait, ""))
        // Adding +land swaps the screen dimensions for pages created afterwards, so the new page
        // sees 640 by 360.
        RuntimeEnvironment.setQualifiers("+land")
        val landscape = web()
        assertFalse(OfferModule.isPortrait(landscape, ""))
        assertEquals(640 to 360, OfferModule.getScreenWidth(landscape, "") to OfferModule.getScreenHeight(landscape, ""))
    }
}
