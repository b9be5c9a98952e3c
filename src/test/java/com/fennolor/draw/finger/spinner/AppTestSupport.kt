package com.fennolor.draw.finger.spinner

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.squareup.leakcanary.internal.LeakCanaryInternals
import com.tjbaobao.framework.utils.Tools
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Test setup shared by the app's tests. Robolectric makes a new Application and restarts its clock
 * for every test, while statics stay: LeakCanary refuses a second install in one JVM, and the
 * double-tap guard would refuse taps at the restarted clock. Both are cleared after each test.
 */
object AppTestSupport {
    fun reset() {
        LeakCanaryInternals.installedRefWatcher = null
        // This puts the last tap 600 ms before the restarted clock's zero, the same step idle()
        // takes by default.
        Tools::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; set(null, -600L) }
    }

    /** Lets the double-tap guard pass, then runs what the main looper has due. */
    fun idle(millis: Long = 600) {
        // Moves the looper clock on by [millis] and runs every message due by then.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
    }

    /** Draws the activity's window into target/NAME.png and returns the file. */
    fun shot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        // createBitmap throws on a zero size, which a window not yet laid out has.
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and FileOutputStream does not create
        // target/.
        val file = File("target/$name.png").absoluteFile
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
