/*
 * Tests the screens with autoplay off: the banner and ad cycle and how it stops in the background
 * or without a network, the action button, the web window and its pull-to-refresh, the
 * Webbrowser's link handling, receivers left behind by closed screens, and saved settings. Images
 * are recognised by pixel colour through toont, and banner narrows that to the player's banner
 * view. View lookups go through MainActivity's controller main, and Gastheer.pomp moves time on so
 * that the timed cycles run.
 */
package com.fentaza.jfkradio

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Switch
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SchermenTest : AppTestBasis() {

    /**
     * Runs before each test, so no test in this class starts with the stream playing.
     */
    @Before
    fun zonderAutoplay() = prefs("autoplay" to false)

    /**
     * T is inferred at the call site, so asking for the wrong view type fails only where the view
     * is used.
     */
    private fun <T : View> view(id: Int): T = main.get().findViewById(id)

    // The station server's images are one colour each, made from their path.
    private fun toont(id: Int, pad: String) = Gastheer.pomp(2000) {
        // Anything but a BitmapDrawable, such as an empty view or another drawable, counts as not
        // shown yet, and pomp keeps waiting for up to 2 s.
        val beeld = view<ImageView>(id).drawable as? BitmapDrawable
        // Masking both sides with 0xFFFFFF drops alpha, so only the pixel's RGB must equal the low
        // 24 bits of the path's hashCode.
        beeld != null && beeld.bitmap.getPixel(32, 16) and 0xFFFFFF == pad.hashCode() and 0xFFFFFF
    }

    private fun banner(pad: String) = toont(R.id.bannerImageViewMediaplayerFragment, pad)

    private fun advertentieZichtbaar() = view<View>(R.id.advertentieBtn).visibility == View.VISIBLE

    private fun ververs(laag: SwipeRefreshLayout) {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // as a finished pull would. getDeclaredField throws NoSuchFieldException if the library
        // names the field otherwise.
        val luisteraar = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (luisteraar.get(laag) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    // An ad tap opens the page of the ad on screen.
    private fun advertentieTik(): String {
        view<View>(R.id.advertentieBtn).performClick()
        // nextStartedActivity removes the start from the queue, so each ad tap is checked on its
        // own.
        assertEquals(Webbrowser::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        return webViewControllerURL
    }

    @Test
    fun bannersEnAdvertentiesGaanEenmaalRond() {
        startApp()
        // Traced: at 0 s banner0 with no ad; at 11 s banner1 with advertentiepagina0; 10 s later
        // banner2 with advertentiepagina1; another 10 s later banner0 again with the ad hidden.
        // The ad shown is always the page one below the banner's number.
        assertTrue(banner("/banner0.png"))
        Gastheer.pomp(11000)
        assertTrue(banner("/banner1.png") && Gastheer.pomp(2000) { advertentieZichtbaar() })
        assertEquals("${station.base}/advertentiepagina0", advertentieTik())
        Gastheer.pomp(10000)
        assertTrue(banner("/banner2.png"))
        assertEquals("${station.base}/advertentiepagina1", advertentieTik())
        Gastheer.pomp(10000)
        assertTrue(banner("/banner0.png"))
        assertFalse(advertentieZichtbaar())
    }

    @Test
    fun opDeAchtergrondStoppenDeCycliEnErnaStartenZeNaTienSeconden() {
        startApp()
        Gastheer.pomp(11000)
        assertTrue(banner("/banner1.png"))
        // Going to the background resets to banner0 and hides the ad, and 20 s later nothing has
        // moved.
        main.pause().stop()
        Gastheer.pomp(100)
        assertTrue(banner("/banner0.png"))
        assertFalse(advertentieZichtbaar())
        Gastheer.pomp(20000)
        assertTrue(banner("/banner0.png"))

        // After resume the banner stays banner0 for at least 19 s and shows banner1 with its ad by
        // 20.5 s.
        main.start().resume()
        Gastheer.pomp(19000)
        assertTrue(banner("/banner0.png"))
        Gastheer.pomp(1500)
        assertTrue(banner("/banner1.png") && advertentieZichtbaar())
    }

    @Test
    fun zonderNetwerkGaanDeKnoppenUitEnDaarnaWeerAan() {
        startApp()
        Gastheer.pomp(11000)
        assertTrue(banner("/banner1.png"))
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val knoppen = listOf(R.id.playStopButtonMediaplayerFragment, R.id.playStopButtonMenuFragment, R.id.playStopButtonInformationFragment,
            R.id.actieButton, R.id.artiestInformationVeldMenuFragement, R.id.artiestInformationVeldInformationFragement)
        // Calling onLost on every network callback the app registered stands for a lost network.
        // All six buttons are disabled and the cycle falls back to banner0 with no ad.
        // cm.activeNetwork must not be null here.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        Gastheer.pomp(100)
        assertTrue(knoppen.none { view<View>(it).isEnabled })
        assertTrue(banner("/banner0.png"))
        assertFalse(advertentieZichtbaar())

        // onAvailable enables every button again, and the cycle reaches banner1 within 21 s.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        Gastheer.pomp(100)
        assertTrue(knoppen.all { view<View>(it).isEnabled })
        Gastheer.pomp(21000)
        assertTrue(banner("/banner1.png"))
    }

    @Test
    fun deActieknopOpentActieUrlAlleenAlsErEenActieIs() {
        startApp()
        // With an action set, the button shows /actie.png and a tap opens Webbrowser on the /actie
        // URL.
        assertTrue(toont(R.id.actieButton, "/actie.png"))
        view<View>(R.id.actieButton).performClick()
        assertEquals(Webbrowser::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("${station.base}/actie", webViewControllerURL)

        // Once actie_zichtbaar is off, a menuUpdated broadcast leads to one actieButtonUit. The
        // button then shows the default image, and a tap starts nothing.
        actie_zichtbaar = false
        app.sendBroadcast(Intent("com.fentaza.jfkradio.menuUpdated"))
        Gastheer.pomp(100)
        assertEquals(1, verzonden("actieButtonUit"))
        assertTrue(toont(R.id.actieButton, "/standaardactie.png"))
        view<View>(R.id.actieButton).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun hetWebvensterLaadtVerverstEnToontZijnHint() {
        startApp()
        val web = shadowOf(view<WebView>(R.id.webview))
        // The web window opens on webvenster_url. A refresh reloads that URL, not the page the
        // view moved to.
        assertEquals("${station.base}/webvenster", web.lastLoadedUrl)
        view<WebView>(R.id.webview).loadUrl("${station.base}/elders")
        ververs(view(R.id.swipeRefreshLayoutInformationFragment))
        assertEquals("${station.base}/webvenster", web.lastLoadedUrl)

        // A new webvenster_url sent with menuUpdated is loaded at once.
        webvenster_url = "${station.base}/nieuw"
        app.sendBroadcast(Intent("com.fentaza.jfkradio.menuUpdated"))
        Gastheer.pomp(100)
        assertEquals("${station.base}/nieuw", web.lastLoadedUrl)

        val hint = view<View>(R.id.pulltoRefreshText)
        // Page 2 of the pager shows the pull-to-refresh hint, and the hint is gone again within 5
        // s.
        view<ViewPager2>(R.id.viewPager).currentItem = 2
        Gastheer.pomp(100)
        assertEquals(View.VISIBLE, hint.visibility)
        Gastheer.pomp(5000)
        assertEquals(View.GONE, hint.visibility)
    }

    @Test
    fun deWebbrowserHoudtLinksBinnenEnTerugGaatNaarHetBegin() {
        webViewControllerURL = "${station.base}/hotkey"
        val browser = Robolectric.buildActivity(Webbrowser::class.java).setup().get()
        val webview = browser.findViewById<WebView>(R.id.webview)
        val web = shadowOf(webview)
        // volg hands the WebViewClient a main-frame GET with a gesture, as a tapped link would. A
        // true result means the client handled the link itself.
        fun volg(url: String) = web.webViewClient.shouldOverrideUrlLoading(webview, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertEquals(webViewControllerURL, web.lastLoadedUrl)

        // A link under station.base raises diepte to 1. Back then reloads the starting URL and
        // keeps the screen open.
        assertTrue(volg("${station.base}/elders"))
        assertEquals(1, diepte)
        browser.onBackPressed()
        assertEquals(webViewControllerURL, web.lastLoadedUrl)
        assertFalse(browser.isFinishing)

        volg("${station.base}/elders")
        // A refresh sets diepte back to 0 and reloads the starting URL.
        ververs(browser.findViewById(R.id.swipeRefreshLayoutWebbrowser))
        assertEquals(0, diepte)
        assertEquals(webViewControllerURL, web.lastLoadedUrl)

        // A link to another site is loaded but leaves diepte at 0, so Back finishes the screen.
        volg("https://www.youtube.com/jfkradio")
        assertEquals(0, diepte)
        assertEquals("https://www.youtube.com/jfkradio", web.lastLoadedUrl)
        browser.onBackPressed()
        assertTrue(browser.isFinishing)
    }

    @Test
    fun eenGeslotenSchermOfEenNieuweViewLaatNietsAchter() {
        startApp()
        // Counts the registered receivers whose filter holds the prefixed action.
        fun ontvangers(actie: String) = shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("com.fentaza.jfkradio.$actie") }
        val modus = ontvangers("darkLighModeChanged")
        // Opening and destroying Timer and Webbrowser must leave the darkLighModeChanged count as
        // it was.
        Robolectric.buildActivity(Timer::class.java).setup().destroy()
        Robolectric.buildActivity(Webbrowser::class.java).setup().destroy()
        assertEquals(modus, ontvangers("darkLighModeChanged"))

        val fragmenten = main.get().supportFragmentManager
        val informatie = fragmenten.fragments.first { it is Information }
        val metaData = ontvangers("metaDataReceived")
        // Detach and attach rebuild the Information fragment's view, and the metaDataReceived
        // count must stay the same.
        fragmenten.beginTransaction().detach(informatie).commitNow()
        fragmenten.beginTransaction().attach(informatie).commitNow()
        assertEquals(metaData, ontvangers("metaDataReceived"))

        // closed within the second before the player screen starts its cycles
        main.pause().stop()
        Gastheer.pomp(100)
        // No assert follows. Pumping 21 s after destroy checks that nothing the destroyed screen
        // left on the looper fails.
        main.destroy()
        Gastheer.pomp(21000)
    }

    @Test
    fun deInstellingenWordenBewaardEnBijDeVolgendeStartGelezen() {
        val setup = Robolectric.buildActivity(Setup::class.java).setup().get()
        autoplay = true
        albumart = true
        notificaties = true
        for (id in listOf(R.id.autoPlaySwitch, R.id.albumartSwitch, R.id.notificatiesSwitch)) {
            // Each switch change is written to the "UserInfo" preferences at once, and they must
            // hold exactly these three keys.
            setup.findViewById<Switch>(id).isChecked = false
        }
        val opgeslagen = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
        assertEquals(mapOf("autoplay" to false, "albumart" to false, "notificaties" to false), opgeslagen.all)

        autoplay = true
        albumart = true
        notificaties = true
        // start reads the saved values back, overwriting the true values set just before.
        start()
        assertFalse(autoplay || albumart || notificaties)
    }
}
