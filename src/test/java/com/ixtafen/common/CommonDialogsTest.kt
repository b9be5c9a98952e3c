package com.ixtafen.common

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.ew.sdk.SDKAgent
import com.fennolor.draw.finger.spinner.AppTestSupport
import com.fennolor.draw.finger.spinner.IndexActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/** Job 8: the age-confirm and follow dialogs over the launcher screen; pictures go to target/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommonDialogsTest {
    private val ig = "https://www.instagram.com/x"
    private val yt = "https://www.youtube.com/y"
    /**
     * Instagram outweighs YouTube (5 to 1), so it comes first. The "other" entry has weight 0 and
     * an unknown type.
     */
    private val follow = """{"first_launch":true,"follow_ratio":1,"urls":[
        {"url":"$yt","type":"youtube","weight":1},{"url":"$ig","type":"instagram","weight":5},
        {"url":"t","type":"other","weight":0}]}"""

    @After
    fun tearDown() {
        AppTestSupport.reset()
        // ONLINE_PARAMS is static and would carry the config into the next test.
        SDKAgent.ONLINE_PARAMS.remove("follow")
    }

    private fun home() = Robolectric.buildActivity(IndexActivity::class.java).setup().get()

    private fun shot(d: Dialog, name: String) {
        val v = d.window!!.decorView
        // createBitmap needs a laid-out dialog with a non-zero size.
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        File("target/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A tap on the picker's lower row turns it one slot on; computeScroll is the frame's step
     *  (the draw pass, which Robolectric does not run here). */
    private fun tapNext(p: View) {
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Both events share one down time; 0.9 of the height hits the lower row.
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.width / 2f, p.height * 0.9f, 0))
        // Ten steps of 50 ms let the fling settle.
        repeat(10) { AppTestSupport.idle(50); p.computeScroll() }
    }

    @Test
    fun ageConfirm() {
        val ages = mutableListOf<Int>()
        AgeConfirmDialog.show(home()) { ages += it }
        val d = ShadowDialog.getLatestDialog()
        AppTestSupport.idle()
        val ok = d.findViewById<View>(R.id.ewc_ok)
        val month = d.findViewById<NumberPicker>(R.id.ewc_numberPicker)
        val year = d.findViewById<NumberPicker>(R.id.ewc_numberPicker2)
        // OK stays off until both the month and the year have been moved.
        assertFalse(ok.isEnabled)
        tapNext(month)
        assertFalse(ok.isEnabled)
        tapNext(year)
        assertTrue(ok.isEnabled)
        val now = Calendar.getInstance()
        assertEquals("Aug", (month.getChildAt(0) as TextView).text.toString())
        // After one tap, the first year row reads 29 years back.
        assertEquals("${now[Calendar.YEAR] - 29}", (year.getChildAt(0) as TextView).text.toString())
        shot(d, "age_confirm")
        ok.performClick()
        // A second click adds no second age.
        ok.performClick()
        // For example, 28 when tested in March (August >= March), and 29 in November.
        assertEquals(listOf(29 - if (Calendar.AUGUST >= now[Calendar.MONTH]) 1 else 0), ages)
        assertFalse(d.isShowing)
    }

    @Test
    fun followDialog() {
        val a = home()
        val taps = mutableListOf<View>()
        val show = { FollowDialog.show(a, R.layout.follow_action, R.array.follow_texts) { taps += it } }
        // With no "follow" parameter, no dialog shows.
        assertEquals(FollowType.UNAVAILABLE, FollowDialog.nextFollowType(a))
        assertFalse(show())
        assertNull(ShadowDialog.getLatestDialog())

        SDKAgent.ONLINE_PARAMS["follow"] = follow
        assertEquals(FollowType.INSTAGRAM, FollowDialog.nextFollowType(a))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b"; name = "b.B" } }
        // Something must resolve the Instagram link, or the tap only calls back.
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(ig)), browser)
        assertTrue(show())
        val d = ShadowDialog.getLatestDialog()
        AppTestSupport.idle()
        // The animation loads on the looper, so idle first.
        assertNotNull(d.findViewById<LottieAnimationView>(R.id.animation_view).composition)
        assertEquals("Follow us on Instagram", d.findViewById<TextView>(android.R.id.text1).text)
        shot(d, "follow")
        d.findViewById<View>(android.R.id.button1).performClick()
        assertFalse(d.isShowing)
        assertEquals(ig, shadowOf(a).nextStartedActivity.dataString)
        assertEquals(1, taps.size)
        // Used up and first launch cleared, also for the next start.
        val next = FollowConfig.fromJson(a, follow)
        assertFalse(next.firstLaunch)
        assertEquals(listOf(yt, "t"), next.list.map { it.url })

        // Nothing resolves the next URL: the tap only calls back.
        assertEquals(FollowType.YOUTUBE, FollowDialog.nextFollowType(a))
        assertTrue(show())
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(2, taps.size)
        // Then only an item of an unknown type is left: it is skipped, nothing shows.
        assertEquals(FollowType.UNAVAILABLE, FollowDialog.nextFollowType(a))
        assertFalse(show())
        // Only the two dialogs above were ever shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun followConfigRules() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(FollowConfig.PREF_NAME, 0).edit()
            .putInt("a".hashCode().toString(), 9).putInt("c".hashCode().toString(), -1).apply()
        val json = """{"first_launch":false,"offset":2,"follow_ratio":1,"urls":[{"url":"a","type":"x","weight":1},
            {"url":"b","type":"x","weight":2},{"url":"c","type":"x","weight":3},{"url":"bad"}]}"""
        val c = FollowConfig.fromJson(app, json)
        // The stored weight wins, the completed item and the bad entry are left out.
        assertEquals(listOf("a", "b"), c.list.map { it.url })
        // Counting phase: the first two calls count and do not show; the count is kept.
        assertEquals(listOf(false, false, true), List(3) { c.shouldShow() })
        // A new instance reads the kept count, so it shows at once.
        assertTrue(FollowConfig.fromJson(app, json).shouldShow())
        // First launch shows before the count, until it is marked false.
        val first = json.replace("\"first_launch\":false", "\"first_launch\":true").replace("2,", "5,")
        FollowConfig.fromJson(app, first).apply { assertTrue(shouldShow()); markFirstLaunchFalse() }
        // Once first launch is marked false, the offset of 5 counts first.
        assertFalse(FollowConfig.fromJson(app, first).shouldShow())
        // Equal weights order at random, but the same way on every comparison, so a long list sorts.
        val urls = List(500) { "{\"url\":\"u$it\",\"type\":\"x\",\"weight\":1}" }.joinToString(",")
        val same = FollowConfig.fromJson(app, """{"first_launch":false,"follow_ratio":1,"urls":[$urls]}""")
        val (x, y) = same.list
        // Comparing x to y and y to x always sums to 0, over 20 rounds.
        assertTrue(List(20) { x.compareTo(y) + y.compareTo(x) }.all { it == 0 })
    }
}
