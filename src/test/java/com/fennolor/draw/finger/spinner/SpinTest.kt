/*
 * Opens the spin screen from the home's spinner link, takes the GameView's renderer by reflection
 * and calls its surface and frame callbacks by hand. The Choreographer is paused in setUp, so time
 * moves only when idle() advances the looper clock. The tests check four things: the swipe
 * counter, speed and timer texts; a friction step that brings speed to zero without crossing it;
 * the angle the renderer applies per frame; and MatrixState's composed matrix against
 * android.opengl.Matrix.
 */
package com.fennolor.draw.finger.spinner

import android.app.Activity
import android.content.Intent
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.fennolor.draw.finger.spinner.renderer.SpinnerRenderer
import com.fennolor.draw.finger.spinner.ui.GameView
import com.fennolor.draw.finger.spinner.utils.MatrixState
import com.fennolor.draw.finger.spinner.utils.ShaderUtil
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystem

/** Job 4: the spin screen opened from the home, its GL frames driven by hand; then its rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumented, so their System.currentTimeMillis reads the looper clock that idle() advances.
@Config(instrumentedPackages = ["com.fennolor.draw.finger.spinner.GameActivity", "com.fennolor.draw.finger.spinner.ui.GameView"])
class SpinTest {
    @After
    fun tearDown() = AppTestSupport.reset()

    /** Unpaused frames would move the clock on their own. */
    @Before
    fun setUp() = ShadowChoreographer.setPaused(true)

    /**
     * Set by open() and used by each test that draws a frame; matrixAndShaders never opens the
     * screen and never touches it.
     */
    private lateinit var gl: GLSurfaceView.Renderer

    private fun home(id: Int): IndexActivity {
        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        // Lets the double-tap guard accept the click below.
        AppTestSupport.idle()
        home.findViewById<View>(id).performClick()
        return home
    }

    private fun open(i: Intent): Pair<GameActivity, GameView> {
        val g = Robolectric.buildActivity(GameActivity::class.java, i).setup().get()
        // The GameView is taken as the frame layout's last child.
        val v = g.findViewById<FrameLayout>(R.id.frameLayout).run { getChildAt(childCount - 1) } as GameView
        gl = GameView::class.java.getDeclaredField("mRenderer").apply { isAccessible = true }.get(v) as GLSurfaceView.Renderer
        // Called in a GL thread's order, created then sized to 1080x1920, before any test calls
        // onDrawFrame.
        gl.onSurfaceCreated(null, null)
        gl.onSurfaceChanged(null, 1080, 1920)
        AppTestSupport.idle()
        return g to v
    }

    private fun spinner() = open(shadowOf(home(R.id.tvSpinner)).nextStartedActivity)

    /**
     * Finger down at (500, 900), 100 ms of looper time, finger up dx to the side; returns whether
     * the view took the up event, which spin uses to see a swipe refused.
     */
    private fun swipe(v: GameView, dx: Float): Boolean {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 900f, 0))
        AppTestSupport.idle(100)
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 500f + dx, 900f, 0))
    }

    /** Paused, a frame comes per idle: step the clock a frame at a time. */
    private fun run(ms: Int) = repeat(ms / 16) { AppTestSupport.idle(16) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun spin() {
        val (g, v) = spinner()
        run(400)
        println("SPIN SCREEN " + AppTestSupport.shot(g, "spin"))
        // One 100 px swipe leaves three of the four; the single frame drawn after it is the only
        // one before the next swipes.
        assertTrue(swipe(v, 100f))
        assertEquals("Swipe 3 more times", text(g, R.id.tvSwipe))
        gl.onDrawFrame(null)
        AppTestSupport.idle()
        assertEquals("17.81r/Min", text(g, R.id.tvSpeed))
        repeat(3) { swipe(v, 100f) }
        // The next three equal swipes add 5.4 in total to the 1.781 from the first swipe and its
        // frame.
        assertEquals(1.781f + 5.4f, v.speed, 1e-3f)
        assertEquals("Swipe 0 more times", text(g, R.id.tvSwipe))
        run(400)
        // After 400 ms of frames the done tip is fully shown.
        assertEquals(1f, g.findViewById<View>(R.id.tvTipDone).alpha, 0f)
        // A fifth swipe is refused: the up event is not taken and the count stays at 4.
        assertFalse(swipe(v, 100f))
        assertEquals(4, v.swipeNum)
        // 500 frames 16 ms apart, 8 s of clock, let friction bring the speed to exactly zero; then
        // the timer holds a time and the again tip shows.
        repeat(500) { gl.onDrawFrame(null); AppTestSupport.idle(16) }
        assertEquals(0f, v.speed, 0f)
        assertNotEquals("00:00.000", text(g, R.id.tvTime))
        assertEquals(View.VISIBLE, g.findViewById<View>(R.id.tvTipAgain).visibility)
        // Again resets the count, the timer and the swipe text to four.
        g.findViewById<View>(R.id.tvTipAgain).performClick()
        run(1000)
        assertEquals(0, v.swipeNum)
        assertEquals("00:00.000", text(g, R.id.tvTime))
        assertEquals("Swipe 4 more times", text(g, R.id.tvSwipe))
        g.onBackPressed()
        run(1000)
        assertTrue(g.isFinishing)
    }

    @Test
    fun homeClosesCanvas() {
        val home = home(R.id.tvNew)
        val canvas = Robolectric.buildActivity(GameCanvasActivity::class.java,
            shadowOf(home).nextStartedActivityForResult.intent).setup().get()
        AppTestSupport.idle()
        // The play intent appears only after work off the main looper, so it is polled up to 100
        // times with 20 ms sleeps.
        canvas.findViewById<View>(R.id.ivPlay).performClick()
        var r = shadowOf(canvas).nextStartedActivityForResult
        for (n in 1..100) if (r == null) { Thread.sleep(20); AppTestSupport.idle(20); r = shadowOf(canvas).nextStartedActivityForResult }
        val g = open(r.intent).first
        // Home finishes the spin screen with RESULT_OK; handing that result to the canvas makes it
        // finish too, so the tap leads back past both.
        g.findViewById<View>(R.id.ivHome).performClick()
        run(1000)
        assertTrue(g.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(g).resultCode)
        shadowOf(canvas).receiveResult(r.intent, Activity.RESULT_OK, null)
        assertTrue(canvas.isFinishing)
    }

    @Test
    fun frictionSignAndFinish() {
        val v = spinner().second
        swipe(v, -100f)
        // A leftward swipe gives negative speed and positive acceleration: friction opposes the
        // spin's direction.
        assertTrue(v.speed < 0 && v.acceleration > 0)
        for (d in listOf(1f, -1f)) {
            v.speed = 0.5f * d
            v.acceleration = -0.25f * d
            // For d = 1: 0.5 - 0.25 gives 0.25, then 0, and the third frame stays at 0 instead of
            // going to -0.25; d = -1 mirrors it.
            for (s in listOf(0.25f * d, 0f, 0f)) { gl.onDrawFrame(null); assertEquals(s, v.speed, 0f) }
        }
        val sr = gl.javaClass.getDeclaredField("spinnerRenderer").apply { isAccessible = true }.get(gl) as SpinnerRenderer
        // A finished spin leaves the angle where it was, 0 here.
        v.isFinish = true
        gl.onDrawFrame(null)
        assertEquals(0f, sr.zAngle, 0f)
        v.isFinish = false
        v.speed = 10.25f
        v.acceleration = -0.25f
        // One frame turns by the speed after friction: 10.25 - 0.25 = 10.
        gl.onDrawFrame(null)
        assertEquals(10f, sr.zAngle, 0f)
    }

    @Test
    fun clock() {
        val g = spinner().first
        assertEquals("00:00.000", g.timeStr)
        // Reads the instrumented clock that GameActivity also sees; 75 000 ms since firstTime
        // shows as 01:15, and nowTime's 250 shows as the milliseconds.
        g.firstTime = ShadowSystem.currentTimeMillis() - 75000
        g.nowTime = 250
        assertEquals("01:15.250", g.timeStr)
    }

    @Test
    fun matrixAndShaders() {
        MatrixState.setProjectFrustum(-1f, 1f, -1f, 1f, 1f, 10f)
        MatrixState.setCamera(1f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f)
        MatrixState.setInitStack()
        MatrixState.rotate(90f, 0f, 0f, 1f)
        MatrixState.translate(0f, 0.5f, 0f)
        // The expected matrix is projection times camera times model, with the model rotated and
        // then translated, as MatrixState was driven above.
        val (p, c, m, pc, e) = List(5) { FloatArray(16) }
        Matrix.frustumM(p, 0, -1f, 1f, -1f, 1f, 1f, 10f)
        Matrix.setLookAtM(c, 0, 1f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f)
        Matrix.setRotateM(m, 0, 90f, 0f, 0f, 1f)
        Matrix.translateM(m, 0, 0f, 0.5f, 0f)
        Matrix.multiplyMM(pc, 0, p, 0, c, 0)
        Matrix.multiplyMM(e, 0, pc, 0, m, 0)
        assertArrayEquals(e, MatrixState.getFinalMatrix(), 1e-5f)
        // The vertex shader read from assets must declare the attribute and uniform names the
        // renderer uses.
        val vs = ShaderUtil.loadFromAssetsFile("vertex.sh", RuntimeEnvironment.getApplication().resources)
        for (w in listOf("aPosition", "aTexCoor", "uMVPMatrix")) assertTrue(vs.contains(w))
    }
}
