/*
 * Drives the home screen end to end: its links start the spin, privacy and terms screens, a
 * drawing made on the canvas comes back as a result and becomes the list's one item, and tapping
 * that item reopens the canvas on the same code with isAdd false. The Paper "config" book is
 * destroyed first, so the list starts empty whatever an earlier test saved.
 */
package com.fennolor.draw.finger.spinner

import androidx.recyclerview.widget.RecyclerView
import com.fennolor.draw.finger.spinner.utils.AppConfigUtil
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 2, the home screen; a picture with one saved drawing goes to target/home.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    @After
    fun tearDown() = AppTestSupport.reset()

    @Test
    fun home() {
        Paper.book("config").destroy()
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        // Draw.tap idles the looper first, so the double-tap guard accepts each link in turn; the
        // helper then takes the intent that the tap started.
        fun next(id: Int) = Draw.tap(home, id).let { shadowOf(home).nextStartedActivity }
        next(R.id.tvSpinner).let {
            assertEquals(GameActivity::class.java.name, it.component!!.className)
            assertEquals(R.drawable.spinner1, it.getIntExtra("resId", 0))
        }
        assertEquals(PrivacyPolicyActivity::class.java.name, next(R.id.tvPrivacy).component!!.className)
        // Opening the privacy screen from the home sets this flag.
        assertTrue(AppConfigUtil.IS_SHOW_POLICY.value<Boolean>())
        assertEquals(TermActivity::class.java.name, next(R.id.tvTerms).component!!.className)
        val c = Draw.open(home).get()
        val code = c.intent.getStringExtra("code")!!
        assertTrue(c.intent.getBooleanExtra("isAdd", false))
        Draw.stroke(c, 100f, 60f, 25)
        c.onBackPressed(); Draw.waitFor { c.isFinishing }
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(0, list.adapter!!.itemCount)
        // The canvas was built by its own controller, so its result only reaches the home through
        // receiveResult; without it the list stays at 0.
        shadowOf(home).receiveResult(c.intent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        assertEquals(1, list.adapter!!.itemCount)
        // The thumbnail appears only later, so the looper is run until the first holder's image
        // has a drawable, before the screenshot.
        Draw.waitFor { (list.findViewHolderForAdapterPosition(0) as? IndexActivity.IndexAdapter.Holder)?.ivItem?.drawable != null }
        println("HOME SCREEN " + AppTestSupport.shot(home, "home"))
        Draw.tap(Draw.item(list, 0))
        shadowOf(home).nextStartedActivityForResult.intent.let {
            assertEquals(GameCanvasActivity::class.java.name, it.component!!.className)
            assertEquals(code, it.getStringExtra("code"))
            assertFalse(it.getBooleanExtra("isAdd", true))
        }
    }
}
