/*
 * Drives WebActivity, TaskBrowser, TaskPopWindow and the rewards dialog through Robolectric with
 * native graphics. It asserts the URL each WebView loaded, back navigation, pop-up sizes and
 * dismissal, and the rewards text. rule and task build small fixtures, field reads private views
 * by reflection, and shot writes PNG snapshots. Values on Session.a(), Flags.a() and the b.a() and
 * o.a() objects carry over between screens, so each test sets what it reads, and tearDown resets
 * it.
 */
package com.ew.sdk.task.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.ew.sdk.R
import com.ew.sdk.a.f
import com.ew.sdk.task.b.b
import com.ew.sdk.task.presenter.OfferModule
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.FileOutputStream
import com.ew.sdk.task.a.a as Flow
import com.ew.sdk.task.b.a as Task
import com.ew.sdk.task.c.a as Session
import com.ew.sdk.task.c.c as Flags

/** Job 10: the SDK's task screens on the stand-ins of its internals. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TaskScreensTest {
    /**
     * A getter, so each use reads the current application rather than one captured when the test
     * object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppTestSupport.reset()

    /**
     * The detail page is expected to load detailTemplet as its URL, which is why a plain word is
     * enough here.
     */
    private fun rule(showRule: Boolean = false, rewards: Int = 0) =
        b().apply { this.showRule = showRule; detailTemplet = "detail"; rewardsName = "Coins"; this.rewards = rewards }

    private fun task(rule: b?) = Task().apply { id = "t1"; this.rule = rule }

    private fun web(vararg extras: Pair<String, Any>): WebActivity {
        val intent = Intent(app, WebActivity::class.java)
        // Booleans and strings go to different putExtra overloads; any other value type fails the
        // cast to String.
        for ((k, v) in extras) if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    /**
     * The cast to T is unchecked, so a wrong type only fails where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(this) as T

    private fun url(o: Any) = shadowOf(o.field<WebView>("webView")).lastLoadedUrl

    /** Draws the views, each centred over the first, into target/NAME.png. */
    private fun shot(name: String, vararg views: View) {
        // The first view sets the bitmap size; a zero width or height makes createBitmap throw.
        val w = views[0].width
        val h = views[0].height
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (v in views) {
            canvas.save()
            // Centres each view over the first: a 300 by 200 view on a 1080 by 1920 one is shifted
            // by 390 and 860.
            canvas.translate((w - v.width) / 2f, (h - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        // The target directory must already exist relative to the working directory; PNG is
        // lossless, so the quality value has no effect.
        FileOutputStream("target/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun webActivityListDetailRuleAndBack() {
        val list = web("taskListKey" to true, "locationTypeKey" to "list")
        assertEquals("list", url(list))
        shot("task_web_activity", list.window.decorView)
        val r = rule()
        // Opening a detail from the list switches the same WebView to the detail URL.
        list.showDetailPage(task(r), r)
        assertEquals("detail", url(list))
        list.onBackPressed() // a detail opened from the list goes back to the list
        assertEquals("list", url(list))
        // Opens the rule view through the bridge; the next back press must close only the rule.
        OfferModule.showRuleDetailCallBack(list, "")
        list.onBackPressed() // the rule goes back to the list
        assertFalse(list.showRule || list.isFinishing)
        list.onBackPressed() // the list closes and reports its entry
        assertTrue(list.isFinishing)
        // The recorded entry is the locationTypeKey extra the list page was opened with.
        assertEquals("list", Session.a().aLocation)

        // Stores a flow under sdk_banner, the location the direct detail page is opened with.
        com.ew.sdk.task.presenter.b.a().a("sdk_banner", Flow().apply { task = task(r) })
        val direct = web("taskDetailKey" to true, "locationTypeKey" to "sdk_banner")
        assertEquals("detail", url(direct))
        direct.onBackPressed() // a direct detail closes
        assertTrue(direct.isFinishing)
        assertEquals("sdk_banner", Session.a().aLocation)
    }

    @Test
    fun browserLoadsItsAddress() {
        val intent = Intent(app, TaskBrowser::class.java).putExtra("webUrlKey", "http://localhost/offer")
        val browser = Robolectric.buildActivity(TaskBrowser::class.java, intent).setup()
        assertEquals("http://localhost/offer", shadowOf(browser.get().webView).lastLoadedUrl)
        // After destroy the activity's webView field must be null, and the assertion reads it
        // then.
        browser.destroy()
        assertNull(browser.get().webView)
    }

    /**
     * xhdpi gives density 2, which the touch steps below rely on for the scaled slop.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    fun popWindowSizedShownAndDismissed() {
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        val style = R.style.ew_task_wrap_dialog
        // Set before the windows are built; the lookups below use the same "sdk_banner" key.
        Session.a().c = "sdk_banner"
        // ruled has a rule with showRule and no flow; pop has a plain rule, bannerPopWindow set
        // and a flow.
        val ruled = TaskPopWindow(home, style, task(rule(showRule = true)), null)
        val small = task(rule()).apply { bannerPopWindow = true }
        val flow = Flow().apply { task = small }
        val pop = TaskPopWindow(home, style, small, flow)
        // Building pop files its flow under sdk_banner.
        assertSame(flow, com.ew.sdk.task.presenter.b.a().a("sdk_banner"))
        // The box size is read from the layout params of the WebView's parent.
        fun box(p: TaskPopWindow) = (p.field<WebView>("webView").parent as View).layoutParams.let { it.width to it.height }
        // A window whose rule has showRule gets 254 by 452 and a banner pop gets 320 by 250, both
        // passed through f.a for this activity.
        assertEquals(f.a(home, 254) to f.a(home, 452), box(ruled))
        assertEquals(f.a(home, 320) to f.a(home, 250), box(pop))
        // createdFromResId confirms that the close icon came from that mipmap.
        assertEquals(R.mipmap.ew_task_white_close, shadowOf(ruled.field<ImageView>("ivClose").drawable).createdFromResId)

        pop.showTask()
        AppTestSupport.idle()
        assertTrue(pop.isShowing)
        // The banner pop loads "interstitialDesc", while the ruled window below loads
        // "interstitial".
        assertEquals("interstitialDesc", url(pop))
        shot("task_pop_window", home.window.decorView, pop.window!!.decorView)
        // All three values are set true so that the close click can be seen clearing each one.
        Session.a().aFlag = true
        Flags.a().a = true
        com.ew.sdk.task.presenter.o.a().a = true
        pop.field<ImageView>("ivClose").performClick()
        AppTestSupport.idle()
        // One close must hide the window, reset all three values and clear bannerPopWindow on the
        // task.
        assertFalse(pop.isShowing || Session.a().aFlag || Flags.a().a || com.ew.sdk.task.presenter.o.a().a || small.bannerPopWindow)
        // The task stays in the tasks map under sdk_banner after the window closes.
        assertSame(small, com.ew.sdk.task.presenter.b.a().tasks["sdk_banner"])

        ruled.showTask()
        assertEquals("interstitial", url(ruled))
        val wv = ruled.field<WebView>("webView")
        // Events go straight to the WebView, whose touch handling decides when the window closes.
        fun touch(action: Int, x: Float, y: Float) = wv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 70f, 30f) // mostly sideways: stays
        touch(MotionEvent.ACTION_MOVE, 10f, 34f) // 24 px down, within the slop scaled to 2x: stays
        AppTestSupport.idle()
        assertTrue(ruled.isShowing)
        // From the down point at 10, 10 this is 5 px across and 60 down, beyond the distance the
        // previous step stayed within.
        touch(MotionEvent.ACTION_MOVE, 15f, 70f) // downward: closes
        AppTestSupport.idle()
        assertFalse(ruled.isShowing)

        val bare = Flow()
        // A task without a rule still shows the window but builds no WebView, and the bare flow is
        // still filed under sdk_banner.
        val noRule = TaskPopWindow(home, style, task(null), bare)
        noRule.showTask()
        assertTrue(noRule.isShowing)
        assertNull(noRule.field<WebView>("webView"))
        assertSame(bare, com.ew.sdk.task.presenter.b.a().a("sdk_banner"))
    }

    @Test
    fun rewardsMessageFromTheList() {
        // Session.a().s is set before any list page opens; the pages below differ only in the
        // reward task.
        Session.a().s = true
        val msg = TaskShowMsg.getInstance()
        msg.setShowRewardTask(null)
        web("taskListKey" to true)
        msg.setShowRewardTask(task(rule(rewards = 0)))
        web("taskListKey" to true)
        AppTestSupport.idle()
        // Neither the missing task nor the task with zero rewards brought up a dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        msg.setShowRewardTask(task(rule(rewards = 50)))
        web("taskListKey" to true)
        AppTestSupport.idle()
        // getLatestDialog returns the last dialog shown; the cast fails if another dialog type
        // came last.
        val dialog = ShadowDialog.getLatestDialog() as TaskRewardsMsgDialog
        val text = dialog.findViewById<TextView>(R.id.ew_tv_rewards_msg).text.toString()
        // The text is the prefix string, a space, the reward count, a space and rewardsName, so 50
        // and "Coins" give prefix + " 50 Coins".
        assertEquals(app.getString(R.string.ew_task_rewards_prefix) + " 50 Coins", text)
        shot("task_rewards_msg", dialog.window!!.decorView)
        dialog.findViewById<View>(R.id.ew_ivClose).performClick()
        assertFalse(dialog.isShowing)
    }
}
