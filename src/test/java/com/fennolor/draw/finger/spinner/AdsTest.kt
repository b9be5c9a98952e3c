/*
 * Checks that the home screen shows an interstitial when it comes back to the foreground, and that
 * the canvas and spin screens show a view tagged "banner" inside llAd and hide it when left. Each
 * test starts with AdFace's adInfoMap empty and no SDK interstitial recorded, and tearDown resets
 * the shared statics. In homeInterstitial the order matters: AdDex data is loaded first, the home
 * is taken away and brought back, then the AdDex data is cleared so the next return has to fall
 * back to the SDK.
 */
package com.fennolor.draw.finger.spinner

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.ew.sdk.SDKAgent
import com.selvinor.ab.face.AdDexConfig
import com.selvinor.ab.face.AdFace
import com.selvinor.ab.face.activity.ATestActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 6: the home's interstitial (AdDex's first, else the SDK's) and the game screens' banner. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdsTest {
    /**
     * AdFace is an object, so the private map is read from its single instance; the star-projected
     * cast is enough for clear().
     */
    private val adInfoMap = AdFace::class.java.getDeclaredField("adInfoMap").apply { isAccessible = true }.get(AdFace) as MutableMap<*, *>

    @Before
    fun setUp() {
        adInfoMap.clear()
        SDKAgent.shownInterstitial = null
    }

    @After
    fun tearDown() = AppTestSupport.reset()

    @Test
    fun homeInterstitial() {
        // The config holds one app, so it is the only AdDex candidate to show.
        AdFace.selectAndLoad(RuntimeEnvironment.getApplication(), AdDexConfig().apply {
            application = arrayOf(AdDexConfig.Application().apply { weight = 1; apkPkg = "x.y"; name = mapOf("en" to "N") })
        }, "interstitial")
        val c = Robolectric.buildActivity(IndexActivity::class.java).setup()
        val home = c.get()
        assertNull(shadowOf(home).nextStartedActivity)
        Draw.tap(home, R.id.tvPrivacy)
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // A full stop and restart stands in for coming back from the privacy screen, which is what
        // triggers the interstitial.
        c.pause().stop().restart().resume()
        val ad = shadowOf(home).nextStartedActivity
        assertEquals(ATestActivity::class.java.name, ad.component!!.className)
        assertTrue(ad.getStringExtra("data")!!.contains("x.y"))
        assertNull(SDKAgent.shownInterstitial)
        // With no AdDex entry left, the next resume must show the SDK's "main" interstitial and
        // start no activity.
        adInfoMap.clear()
        c.pause().resume()
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals("main", SDKAgent.shownInterstitial)
    }

    /**
     * Null when llAd holds no view with that tag.
     */
    private fun banner(a: Activity): View? = a.findViewById<ViewGroup>(R.id.llAd).findViewWithTag("banner")

    @Test
    fun gameBanners() {
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        val canvas = Draw.open(home).get()
        assertEquals(View.VISIBLE, canvas.findViewById<View>(R.id.llAd).visibility)
        assertEquals(View.VISIBLE, banner(canvas)!!.visibility)
        println("CANVAS SCREEN " + AppTestSupport.shot(canvas, "ads_canvas"))
        canvas.onBackPressed()
        // After back the banner does not hide at once, so the looper is run until it does.
        Draw.waitFor { banner(canvas)!!.visibility == View.GONE }
        Draw.tap(home, R.id.tvSpinner)
        val game = Robolectric.buildActivity(GameActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals(View.VISIBLE, banner(game)!!.visibility)
        println("GAME SCREEN " + AppTestSupport.shot(game, "ads_game"))
        Draw.tap(game, R.id.ivBack)
        assertEquals(View.GONE, banner(game)!!.visibility)
    }
}
