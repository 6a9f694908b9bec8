/*
 * Tests the start flow before MainActivity opens. With no network, a dialog appears whose negative
 * button exits the process. Both station JSON files fill the globals and the menu, and blanked
 * fields drop menu items. A bad first file or no answer gives the loading error, while a bad
 * second file changes nothing visible. Without a subscription MainActivity never opens; with one
 * it opens after about three and a half seconds. dialoog waits for Robolectric's latest alert
 * dialog, and titel reads the dialog's title.
 */
package com.fentaza.jfkradio

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class StartTest : AppTestBasis() {

    private fun dialoog(): AlertDialog? {
        // pomp stops early once a dialog exists. The return is read again anyway, so it is null
        // when none appeared within 5 s.
        Gastheer.pomp(5000) { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun titel(dialog: AlertDialog?) = shadowOf(dialog).title.toString()

    @Test
    fun zonderNetwerkSluitOkeDeApp() {
        Gastheer.netwerk(false)
        val start = start()
        val dialog = dialoog()
        assertEquals("No internet for JFK Radio", titel(dialog))
        val exit = Regex("exit (-?\\d+)")
        // System.exit would end the test JVM, so checkExit throws a SecurityException naming the
        // status instead. checkPermission is left empty so every other check passes, and the
        // finally block removes the manager again.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        val fout = try {
            dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            null
        } catch (e: SecurityException) {
            e.message
        } finally {
            System.setSecurityManager(null)
        }
        // The exit status must be -1. If no exit happened, fout is null, the regex finds nothing
        // in "", and the assert fails.
        assertEquals("-1", exit.find(fout ?: "")?.groupValues?.get(1))
        assertFalse(dialog!!.isShowing)
    }

    @Test
    fun beideBestandenLadenInDeGlobalsEnHetMenu() {
        startApp()
        assertEquals("${station.base}/webvenster", webvenster_url)
        assertEquals(3, banners.size)
        assertEquals("${station.base}/logo.png", logo_albumart)
        assertEquals(2, extra_menubuttons.size)
        // This is the full order with every field present; "just played", "timer" and "setup" come
        // last.
        assertEquals(listOf("Shop", "Agenda", "hotkey", "whatsapp", "facebook", "twitter", "instagram", "tiktok",
            "programma", "video", "podcast", "news", "website", "just played", "timer", "setup"), menuAangepast)
        assertEquals(1, verzonden("menuUpdated"))
    }

    @Test
    fun tiktokStaatNaInstagramOokAlsErVelenOntbreken() {
        // Blanking the hotkey URL and every "jfkradio" value in the first file removes hotkey,
        // twitter and instagram, while tiktok stays where it was.
        station.station = station.station.replace("\"{base}/hotkey\"", "\"\"").replace("\"jfkradio\"", "\"\"")
        startApp()
        assertEquals(listOf("Shop", "Agenda", "whatsapp", "facebook", "tiktok", "programma", "video", "podcast",
            "news", "website", "just played", "timer", "setup"), menuAangepast)

        // A blank tiktok_name in the second file alone removes tiktok.
        station.station2 = station.station2.replace("\"tiktok_name\": \"jfkradio\"", "\"tiktok_name\": \"\"")
        startApp()
        assertFalse(menuAangepast.contains("tiktok"))
    }

    @Test
    fun eenOngeldigEersteBestandOfGeenAntwoordGeeftDeFoutmelding() {
        station.station = "<html>no json</html>"
        start()
        assertEquals("Problem loading JFK Radio", titel(dialoog()))
        // On the loading error no activity is started.
        assertNull(shadowOf(app).nextStartedActivity)

        // reset clears the latest dialog, so each check sees only the dialog of its own start.
        ShadowAlertDialog.reset()
        station.station = ""
        start()
        assertEquals("Problem loading JFK Radio", titel(dialoog()))

        ShadowAlertDialog.reset()
        // Port 1 on the local host gives no answer, which leads to the same dialog as invalid JSON
        // or an empty body.
        stationAPPJsonURL = "http://127.0.0.1:1/station.json"
        start()
        assertEquals("Problem loading JFK Radio", titel(dialoog()))
    }

    @Test
    fun eenOngeldigTweedeBestandWordtAlleenGelogd() {
        val oudMenu = menuAangepast
        station.station2 = "<html>no json</html>"
        startApp()
        assertEquals("${station.base}/webvenster", webvenster_url)
        // The menu list is the very same object (===), so a bad second file leaves the menu
        // unbuilt. The first file's values still arrive, and no dialog appears.
        assertTrue(oudMenu === menuAangepast)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun zonderAbonnementOpentMainActivityNooit() {
        station.station = station.station.replace("\"abonnement\": true", "\"abonnement\": false")
        start()
        assertEquals("No subscription for JFK Radio", titel(dialoog()))
        Gastheer.pomp(5000)
        // Even 5 s after the dialog, no activity has been started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun metAbonnementOpentMainActivityNaDrieEnEenHalveSeconde() {
        start()
        // Waits up to 3 s until the subscription and the three banners are in, and by then no
        // activity may be queued yet.
        Gastheer.pomp(3000) { abonnement && banners.size == 3 }
        assertNull(shadowOf(app).peekNextStartedActivity())
        // peekNextStartedActivity leaves the intent in the queue, so Gastheer.open can still take
        // it.
        assertTrue(Gastheer.pomp(3600) { shadowOf(app).peekNextStartedActivity() != null })
        val main = Gastheer.open(MainActivity::class.java).get()
        // The title shows the newest lastPlayed title, or "JFK Radio" when lastPlayed is empty.
        assertEquals(lastPlayed.firstOrNull()?.get(1) ?: "JFK Radio", main.findViewById<TextView>(R.id.titelText).text)
    }
}
