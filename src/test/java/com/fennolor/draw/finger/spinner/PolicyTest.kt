/*
 * For the privacy and the terms link in turn, taps the home link, builds whatever activity the
 * started intent names, and checks three things: its WebView loaded the matching page under
 * policy_html in the assets, its toolbar shows the expected title, and the toolbar's navigation
 * button finishes it.
 */
package com.fennolor.draw.finger.spinner

import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 5: each home link opens its screen on its asset page, titled, and toolbar back closes it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PolicyTest {
    @After
    fun tearDown() = AppTestSupport.reset()

    /** The double-tap guard's static outlives a test while the looper clock restarts. */
    @Test
    fun policyAndTerms() {
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        for ((link, page, title) in listOf(
            Triple(R.id.tvPrivacy, "privacypolicy", R.string.index_menu_left_privacy),
            Triple(R.id.tvTerms, "termsofservice", R.string.index_menu_left_terms))) {
            // Without this idle the second link's tap would come too soon after the first and be
            // refused by the guard.
            AppTestSupport.idle()
            home.findViewById<View>(link).performClick()
            val i = shadowOf(home).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val a = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<AppActivity>, i).setup().get()
            // Opening the asset throws if the page is missing, so the URL check below refers to a
            // real file.
            home.assets.open("policy_html/$page.html").close()
            assertEquals("file:///android_asset/policy_html/$page.html",
                shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            val bar = a.findViewById<Toolbar>(R.id.toolbar)
            assertEquals(a.getString(title), bar.title.toString())
            println("POLICY SCREEN " + AppTestSupport.shot(a, page))
            (0 until bar.childCount).map(bar::getChildAt).first { it is ImageButton }.performClick()
            assertTrue(a.isFinishing)
        }
    }
}
