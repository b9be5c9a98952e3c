package com.fennolor.draw.finger.spinner

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.squareup.leakcanary.internal.LeakCanaryInternals
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Test setup shared by the app's tests. LeakCanary refuses a second install in one JVM, while
 * Robolectric makes a new Application for every test: its static is cleared after each test.
 */
object AppTestSupport {
    fun resetLeakCanary() {
        LeakCanaryInternals.installedRefWatcher = null
    }

    /** Lets the double-tap guard pass, then runs what the main looper has due. */
    fun idle(millis: Long = 600) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)
    }

    /** Draws the activity's window into target/NAME.png and returns the file. */
    fun shot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(1, view.width), maxOf(1, view.height), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/$name.png").absoluteFile
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
