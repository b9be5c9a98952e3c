package com.fennolor.draw.finger.spinner

import android.app.Activity
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fennolor.draw.finger.spinner.dialog.SpinnerDialog
import com.fennolor.draw.finger.spinner.info.ColorEnum
import com.fennolor.draw.finger.spinner.info.IndexConfigInfo
import com.fennolor.draw.finger.spinner.ui.GameCanvasView
import com.fennolor.draw.finger.spinner.utils.AppConfigUtil
import com.tjbaobao.framework.utils.ConstantUtil
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Steps shared by the home and draw tests. */
object Draw {
    /** Runs the main looper and lets the IO threads work until [done], a few seconds at most. */
    fun waitFor(done: () -> Boolean) {
        // At most 100 rounds of 50 ms looper time and 20 ms real sleep: 5 s on the clock, about 2
        // s of wall time. The sleep gives the IO threads time to run.
        repeat(100) { if (done()) return; AppTestSupport.idle(50); Thread.sleep(20) }
        fail("timed out")
    }

    fun tap(a: Activity, id: Int) = tap(a.findViewById(id))
    /**
     * Idles first so the double-tap guard lets this tap through.
     */
    fun tap(v: View) { AppTestSupport.idle(); v.performClick() }
    /**
     * This fails with a null error when the item is not laid out yet.
     */
    fun item(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
    fun view(c: Activity) = c.findViewById<GameCanvasView>(R.id.gameView)
    fun paths(c: Activity) = view(c).gameConfigInfo.pathList

    /** The canvas's finished-strokes bitmap, null until its IO thread has built it. */
    fun board(c: Activity) = GameCanvasView::class.java.getDeclaredField("bitmapHome")
        .apply { isAccessible = true }.get(view(c)) as Bitmap?

    /** Taps the home's "New drawing" and builds the canvas with the intent it started. */
    fun open(home: Activity = Robolectric.buildActivity(IndexActivity::class.java).setup().get()) =
        Robolectric.buildActivity(GameCanvasActivity::class.java,
            tap(home, R.id.tvNew).let { shadowOf(home).nextStartedActivityForResult.intent })
            .setup().also { c -> waitFor { board(c.get()) != null } }

    /** Finger down at (x, y), [n] moves [dx] px apart to the right, finger up. */
    fun stroke(c: Activity, x: Float, y: Float, n: Int = 10, dx: Float = 4f) {
        // Every event has down and event time 0; only x changes, by i * dx.
        fun ev(a: Int, i: Int) = view(c).dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x + i * dx, y, 0))
        // One down, [n] moves and one up give n + 1 distinct points; the up repeats the last
        // move's x.
        ev(MotionEvent.ACTION_DOWN, 0); for (i in 1..n) ev(MotionEvent.ACTION_MOVE, i); ev(MotionEvent.ACTION_UP, n)
    }
}

/** Job 3, the drawing board, and the rules it rests on; a picture goes to target/draw.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawTest {
    @After
    fun tearDown() = AppTestSupport.reset()

    @Test
    fun draw() {
        val ctl = Draw.open(); val c = ctl.get(); val v = Draw.view(c)
        val code = c.intent.getStringExtra("code")!!
        // Item 1 is the second colour in the list.
        Draw.tap(Draw.item(c.findViewById(R.id.colorRecyclerView), 1))
        assertEquals(ColorEnum.COLOR2.name, AppConfigUtil.GAME_CONFIG_COLOR_NAME.value<String>())
        val tools = c.findViewById<View>(R.id.llMore)
        Draw.tap(c, R.id.ivLine); Draw.tap(c, R.id.ivLine) // hides the tools, then shows them again
        Draw.tap(c, R.id.ivLine); AppTestSupport.idle() // and hides them again
        // Hidden tools stay INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, tools.visibility)
        Draw.tap(c, R.id.ivLine2)
        assertEquals(2, AppConfigUtil.GAME_CONFIG_LINE_NUM.value<Int>()); assertEquals(2, v.lineNum)
        // 25 moves of 4 px, 100 px in all.
        Draw.stroke(c, 100f, 60f, 25)
        assertEquals(ColorEnum.COLOR2.color, Draw.paths(c)[0].color)
        AppTestSupport.idle()
        println("DRAW SCREEN " + AppTestSupport.shot(c, "draw"))
        Draw.tap(c, R.id.ivSpinner)
        val dialog = ShadowDialog.getLatestDialog() as SpinnerDialog
        // The dialog's list must lay out before item() can find a holder.
        AppTestSupport.idle()
        Draw.tap(Draw.item(dialog.findViewById(R.id.recyclerView), 1))
        assertEquals(R.drawable.centre_2, AppConfigUtil.GAME_CONFIG_CENTRE_ID.value<Int>())
        AppTestSupport.idle()
        // Picking a centre closes the dialog and unpauses the view.
        assertFalse(dialog.isShowing || v.isPause)
        Draw.tap(c, R.id.ivUndo); assertEquals(0, Draw.paths(c).size)
        Draw.tap(c, R.id.ivRedo); assertEquals(1, Draw.paths(c).size)
        Draw.tap(c, R.id.ivPlay)
        // Play saves the images on an IO thread, and the next screen starts only after that.
        Draw.waitFor { shadowOf(c).peekNextStartedActivityForResult() != null }
        val play = shadowOf(c).nextStartedActivityForResult.intent
        // The preview is CODE_pre.png, and the full image is CODE.png in the same folder.
        val pre = ConstantUtil.getImageFilesPath() + code + "_pre.png"
        assertEquals(GameActivity::class.java.name, play.component!!.className)
        assertEquals(pre, play.getStringExtra("resPath"))
        assertTrue(File(pre).exists() && File(ConstantUtil.getImageFilesPath() + code + ".png").exists())
        val saved = Paper.book("config").read<IndexConfigInfo>(code)!!
        assertEquals(pre, saved.path); assertEquals(R.drawable.centre_2, saved.centerId)
        ctl.pause().resume()
        Draw.tap(c, R.id.ivClean)
        // Clean asks for confirmation first; btContinue confirms it.
        Draw.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btContinue))
        assertEquals(0, Draw.paths(c).size)
        c.onBackPressed()
        // Back also saves before it finishes, so this polls.
        Draw.waitFor { c.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(c).resultCode)
        // The result carries the drawing's code back to the home.
        assertEquals(code, shadowOf(c).resultIntent.getStringExtra("code"))
    }

    /** Undo/redo history, and a stroke's split after 100 segments. */
    @Test
    fun historyAndSegments() {
        val c = Draw.open().get(); val p = Draw.paths(c)
        Draw.stroke(c, 50f, 50f); Draw.stroke(c, 50f, 90f)
        val b = p[1]
        Draw.view(c).undo(); assertEquals(1, p.size)
        // Redo puts back the same object that undo took.
        Draw.view(c).redo(); assertSame(b, p[1])
        Draw.view(c).undo(); Draw.stroke(c, 50f, 130f)
        // A new stroke after an undo drops the redo history, so this redo does nothing.
        Draw.view(c).redo(); assertEquals(2, p.size); assertNotSame(b, p[1])
        Draw.stroke(c, 0f, 200f, 150, 3f)
        // 150 moves give 151 points. The first 101 points (100 segments) stay in p[2], and the
        // rest start p[3].
        assertEquals(4, p.size); assertEquals(101, p[2].size())
        Draw.stroke(c, 0f, 250f, 20, 2f) // a 2 px move adds nothing, the next one from the kept anchor does
        // The down point plus every second one of the 20 moves: 1 + 10 = 11.
        assertEquals(11, p[4].size())
    }

    /** Copies rotate round the centre per line count; save writes the PNGs, and Paper only for a drawn board. */
    @Test
    fun mirrorsAndSave() {
        val c = Draw.open().get(); val v = Draw.view(c)
        val code = c.intent.getStringExtra("code")!!
        // Four points 90 px from (150, 150), a quarter turn apart. A pixel counts as painted when
        // its alpha is above 0.
        fun painted() = Draw.board(c)!!.let { b -> listOf(150 to 60, 240 to 150, 150 to 240, 60 to 150).map { b.getPixel(it.first, it.second) ushr 24 > 0 } }
        v.lineNum = 1; Draw.stroke(c, 130f, 60f)
        // The stroke runs from x 130 to 170 at y 60, which covers only the top point.
        assertEquals(listOf(true, false, false, false), painted())
        v.clean(); v.lineNum = 4; Draw.stroke(c, 130f, 60f)
        // With four lines, each quarter turn gets a copy.
        assertEquals(listOf(true, true, true, true), painted())
        // An empty board still writes its preview PNG, but Paper gets no record.
        v.clean(); c.onBackPressed(); Draw.waitFor { c.isFinishing }
        assertTrue(File(ConstantUtil.getImageFilesPath() + code + "_pre.png").exists())
        assertFalse(Paper.book("config").contains(code))
    }
}
