/*
 * Starts the app as the platform would. It checks that the Application Robolectric made from the
 * manifest is TJApplication, that it has flagged SDKAgent as child-directed, and that it has set
 * AdFace's url. It then resolves the package's launch intent, builds that activity, checks that it
 * is IndexActivity and that BaseApplication's activity list holds it, and saves a screenshot.
 */
package com.fennolor.draw.finger.spinner

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.ew.sdk.SDKAgent
import com.ew.sdk.plugin.BaseApplication
import com.selvinor.ab.face.AdFace
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Job 1, and the README's start: the manifest's Application, then the manifest's launcher
 * activity, as Android starts them; a picture of the screen goes to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @After
    fun tearDown() = AppTestSupport.reset()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is TJApplication)
        assertTrue(SDKAgent.childDirected)
        assertTrue(AdFace.url.isNotEmpty())
        // The launcher is looked up rather than named, so the test follows the manifest.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<android.app.Activity>
        // The controller gets a copy of the launch intent rather than the one the package manager
        // returned.
        val activity = Robolectric.buildActivity(cls, Intent(launch)).setup().get()
        assertEquals(IndexActivity::class.java, activity.javaClass)
        assertTrue(BaseApplication.ACTIVITY_LINKED_LIST.contains(activity))
        println("START SCREEN " + AppTestSupport.shot(activity, "start"))
    }
}
