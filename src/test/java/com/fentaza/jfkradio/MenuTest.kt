/*
 * Tests the menu grid of MainActivity, where each tile is a TextView named after an entry of
 * menuAangepast. tegels lays the grid out and reads its tiles, and tik taps one tile and returns
 * the intent the app started. The first test checks three kinds of target: Webbrowser with
 * webViewControllerURL set, a plain ACTION_VIEW link, or one of the app's own screens. The second
 * test checks that a menuUpdated broadcast redraws the grid.
 */
package com.fentaza.jfkradio

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MenuTest : AppTestBasis() {

    private fun tegels(): List<TextView> {
        val grid = main.get().findViewById<RecyclerView>(R.id.menuRecyclerView)
        // A RecyclerView makes its child views only in a layout pass, so without measure and
        // layout childCount is 0 and the list is empty; the 4000-pixel height gives room for more
        // tiles to be laid out.
        grid.measure(1080, 4000)
        grid.layout(0, 0, 1080, 4000)
        return (0 until grid.childCount).map { grid.getChildAt(it) as TextView }
    }

    private fun tik(naam: String): Intent {
        // first throws NoSuchElementException when no tile has that text.
        tegels().first { it.text == naam }.performClick()
        // nextStartedActivity takes the start out of Robolectric's queue, so each tap's intent is
        // read once, in order.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun eenTegelPerItemEnEenTikOpentZijnDoel() {
        prefs("autoplay" to false)
        startApp()
        assertEquals(menuAangepast, tegels().map { it.text.toString() })
        for ((naam, url) in listOf("hotkey" to hotkey_url, "news" to news_url, "Shop" to "${station.base}/shop")) {
            assertEquals(Webbrowser::class.java.name, tik(naam).component!!.className)
            assertEquals(url, webViewControllerURL)
        }
        for ((naam, link) in listOf("whatsapp" to "https://wa.me/31612345678", "twitter" to "https://twitter.com/jfkradio",
                "facebook" to "${station.base}/facebook", "tiktok" to "${station.base}/tiktok")) {
            val intent = tik(naam)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(link, intent.dataString)
        }
        for ((naam, scherm) in listOf("just played" to JustPlayed::class.java, "timer" to Timer::class.java, "setup" to Setup::class.java)) {
            assertEquals(scherm.name, tik(naam).component!!.className)
        }
    }

    @Test
    fun menuUpdatedTekentHetGridOpnieuw() {
        prefs("autoplay" to false)
        startApp()
        menuAangepast = arrayListOf("timer", "setup")
        app.sendBroadcast(Intent("com.fentaza.jfkradio.menuUpdated"))
        // Pumping 100 ms of main-looper time lets the broadcast arrive and the grid redraw before
        // the tiles are read.
        Gastheer.pomp(100)
        assertEquals(listOf("timer", "setup"), tegels().map { it.text.toString() })
    }
}
