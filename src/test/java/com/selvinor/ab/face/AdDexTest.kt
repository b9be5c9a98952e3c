/*
 * Tests, under Robolectric, the path from an encrypted config served by a local MockWebServer into
 * AdFace's static config and per-type ad info, the image copies saved on disk, ATestActivity's
 * screen and its install and close buttons. The dispatcher records every requested path and
 * answers the AdFace URLs, the config, the three images and the click events from this class's own
 * fields. fetch() writes a fresh config and runs ConfigFetchTask's IO step on the test thread.
 * setUp clears AdFace's static state and points both of its URLs at this server before each test,
 * and tearDown undoes the global changes.
 */
package com.selvinor.ab.face

import ad.dex.core.AdPathHelper
import ad.dex.core.ConfigFetchTask
import ad.dex.core.KeyDecoder
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import com.fennolor.draw.finger.spinner.AppTestSupport
import com.fennolor.draw.finger.spinner.Draw
import com.fennolor.draw.finger.spinner.IndexActivity
import com.google.gson.JsonParser
import com.selvinor.ab.face.activity.ATestActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowWifiInfo
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** Job 7: AdDex's config from a local server, its rules, and ATestActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdDexTest {
    /**
     * The application context that fetch, the file checks and the package manager shadow all use.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so tearDown can undo the French default that fetchShowInstallClose sets for the whole
     * JVM.
     */
    private val locale = Locale.getDefault()
    /**
     * The server thread writes to this list while the test thread reads it, so it needs a
     * thread-safe list.
     */
    private val paths = CopyOnWriteArrayList<String>()
    /**
     * Lets the test wait, with a timeout, for an event body that arrives on the server thread.
     */
    private val events = LinkedBlockingQueue<String>()
    /**
     * The body served for the config path. fetch sets it before each run of the fetch task.
     */
    private var config = ""
    /** Each file its own picture, so that a copy saved under another file's name shows. */
    private val files = listOf("i1.png" to 0xFFE53935, "shot1.png" to 0xFF1E88E5, "shot2.png" to 0xFF43A047).associate { (name, color) ->
        "/srv/$name" to ByteArrayOutputStream().also {
            // Each image is a 48x48 square of one colour. A copy saved under the wrong name
            // therefore fails the byte comparison.
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
    }
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The path is recorded before the answer is chosen, so requests that get a 404
                // still show in paths.
                paths += request.path!!
                // Image paths are matched by looking them up in files. Any path not listed gets a
                // 404.
                return when (request.path) {
                    "/ad-dex/url" -> MockResponse().setBody(url("/srv/").toString())
                    "/ad-dex/url2" -> MockResponse().setBody("ftp://x/")
                    "/srv/as-v3.json?alt=media" -> MockResponse().setBody(config)
                    in files -> MockResponse().setBody(Buffer().write(files[request.path]!!))
                    "/srv/event" -> MockResponse().also { events += request.body.readUtf8() }
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
    }

    companion object {
        /** The app's start fetches the config on the IO scheduler; run it at once, so it can't reach this test's server. */
        @BeforeClass @JvmStatic
        fun startFetchInline() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

        /**
         * Passing null restores RxJava's default IO scheduler for the test classes that run after
         * this one.
         */
        @AfterClass @JvmStatic
        fun startFetchAsync() = RxJavaPlugins.setIoSchedulerHandler(null)
    }

    @Before
    fun setUp() {
        AdFace.adDexConfig = null
        (AdFace::class.java.getDeclaredField("adInfoMap").apply { isAccessible = true }.get(AdFace) as MutableMap<*, *>).clear()
        // Both URLs point at this server, so every request AdFace makes lands in the dispatcher
        // above.
        AdFace.url = "${server.hostName}:${server.port}/ad-dex/url"
        AdFace.url2 = "${server.hostName}:${server.port}/ad-dex/url2"
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        server.shutdown()
        AppTestSupport.reset()
    }

    /**
     * Encrypts with AES/ECB/PKCS5Padding under the UTF-8 bytes of KeyDecoder(0)'s key. Flag 8 is
     * Android's Base64.URL_SAFE.
     */
    private fun encrypt(json: String) = Base64.encodeToString(Cipher.getInstance("AES/ECB/PKCS5Padding").run {
        init(Cipher.ENCRYPT_MODE, SecretKeySpec(KeyDecoder(0).decodeKey().toByteArray(Charsets.UTF_8), "AES"))
        doFinal(json.toByteArray())
    }, 8)

    /**
     * more is pasted just before the closing brace, so it must start with a comma. For example,
     * entry(",\"star\":\"4.5\"") adds a star field to the object.
     */
    private fun entry(more: String = "") =
        """{"type":"interstitial","weight":1,"apkPkg":"x.y","name":{"en":"N","fr":"Nf"},"apkIcon":{"en":"i1.png"},"imageUrlList":{"en":["shot1.png","shot2.png"]}$more}"""

    /**
     * wifi and cc are pasted as raw JSON array items, so callers pass quoted strings such as
     * "\"Home\"". The defaults leave both arrays empty.
     */
    private fun fetch(wifi: String = "", cc: String = "") {
        config = encrypt("""{"isOpen":true,"exception":{"wifiNames":[$wifi],"countryCodes":[$cc]},"application":[${entry(
            ""","content":{"en":"Content"},"contentShort":{"fr":"Court"},"star":"4.5","starUser":"12","downloadNum":"1000"""")}]}""")
        // Called directly, so the fetch, the decryption and the downloads have all finished when
        // fetch returns.
        ConfigFetchTask<Any>(app).onIOThread()
    }

    @Test
    fun fetchShowInstallClose() {
        Locale.setDefault(Locale.FRANCE)
        fetch()
        assertTrue(AdFace.adDexConfig!!.isOpen)
        val info = AdFace.getAdInfo("interstitial")!!
        // With the French locale, fr values are used where they exist (Nf, Court). Otherwise the
        // en values are used (Content).
        assertEquals(listOf("Nf", "Content", "Court", "4.5", "x.y"), listOf(info.name, info.content, info.contentShort, info.star, info.apkPkg))
        assertEquals("i1.png", info.apkIcon)
        assertArrayEquals(arrayOf("shot1.png", "shot2.png"), info.imageUrlList)
        val copies = File(app.filesDir, "AdDex/x.y")
        // Only the icon and the two screenshots are saved, in a folder named after apkPkg.
        assertEquals(setOf("i1.png", "shot1.png", "shot2.png"), copies.list()!!.toSet())
        // Each served image must match, byte for byte, the file at the path AdPathHelper builds
        // from its name.
        for ((path, bytes) in files) assertArrayEquals(bytes, File(AdPathHelper.buildFilePath(app, "x.y", AdPathHelper.resolveUrl(path.removePrefix("/srv/")))!!).readBytes())

        val home = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        ATestActivity.Launcher.start(home, info)
        // ATestActivity is built from the intent that Launcher.start recorded on the home
        // activity.
        val ad = Robolectric.buildActivity(ATestActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals("Nf", ad.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Content", ad.findViewById<TextView>(R.id.tvTitleSub).text.toString())
        assertEquals("1000", ad.findViewById<TextView>(R.id.tvDownloadNum).text.toString())
        Draw.waitFor { ad.findViewById<ImageView>(R.id.ivIcon).drawable != null }
        println("ADDEX SCREEN " + AppTestSupport.shot(ad, "addex"))

        // Tapping install must open a view intent with the package as its id parameter and post a
        // click_ad event to the server.
        Draw.tap(ad, R.id.btInstall)
        val store = shadowOf(ad).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("x.y", store.data!!.getQueryParameter("id"))
        val event = JsonParser.parseString(events.poll(5, TimeUnit.SECONDS)).asJsonObject
        assertEquals("click_ad", event["event"].asString)
        assertEquals("x.y", event["pkg"].asString)
        Draw.tap(ad, R.id.ivClose)
        assertTrue(ad.isFinishing)
    }

    @Test
    fun serverFailures() {
        // /none falls to the 404 branch. The test then expects a request to url2, and no /srv
        // request, because url2 answers with an ftp address.
        AdFace.url = "${server.hostName}:${server.port}/none"
        fetch()
        assertNull(AdFace.adDexConfig)
        assertTrue("/ad-dex/url2" in paths)
        assertFalse(paths.any { it.startsWith("/srv") })
        // Once the server is down, every request fails and the config stays null.
        server.shutdown()
        fetch()
        assertNull(AdFace.adDexConfig)
        // Three bytes that are not valid ciphertext give null rather than an exception.
        assertNull(AdFace.decrypt(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun notAllowed() {
        // The excluded country list holds the current default country, so the fetched config comes
        // back closed.
        fetch(cc = "\"${Locale.getDefault().country}\"")
        assertFalse(AdFace.adDexConfig!!.isOpen)
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("Home")
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)
        // The country list is empty here, so only the matching SSID closes the config. No ad info
        // is stored and no AdDex folder is created.
        fetch(wifi = "\"Home\"")
        assertFalse(AdFace.adDexConfig!!.isOpen)
        assertNull(AdFace.getAdInfo("interstitial"))
        assertFalse(File(app.filesDir, "AdDex").exists())
    }

    @Test
    fun selection() {
        fun a(p: String, w: Int, t: String = "interstitial") = AdDexConfig.Application().apply { apkPkg = p; weight = w; type = t }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "in.st" })
        // None of these can be chosen: one has weight 0, one is installed, and one is a video.
        val c = AdDexConfig().apply { application = arrayOf(a("zero", 0), a("in.st", 5), a("v", 9, "video")) }
        AdFace.selectAndLoad(app, c, "interstitial")
        assertNull(AdFace.getAdInfo("interstitial"))
        c.application += a("ok", 1)
        // Twenty runs show that, once ok is added, it is the only candidate ever picked.
        repeat(20) {
            AdFace.selectAndLoad(app, c, "interstitial")
            assertEquals("ok", AdFace.getAdInfo("interstitial")!!.apkPkg)
        }
    }
}
