/*
 * Tests the streaming service and the screens that follow its state: the foreground notification,
 * play/stop, now-playing data in lastPlayed, album art, a changed stream URL, the sleep timer, the
 * alarm, autoplay off, night mode and a cast session. Each test starts through AppTestBasis
 * helpers and then moves time with Gastheer.pomp. pomp advances the main looper clock in steps,
 * with short real pauses for other threads, until a condition holds or the time is up, and then
 * returns that condition. The app's own controls are reached through broadcasts with the
 * com.fentaza.jfkradio prefix, and results are read from shared globals such as isPlaying and
 * lastPlayed.
 */
package com.fentaza.jfkradio

import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MyServiceTest : AppTestBasis() {

    /**
     * createdFromResId is the drawable resource the image was set from, so icons are compared by
     * id, such as R.drawable.play against R.drawable.stop, and not by pixels.
     */
    private fun icoon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun tekst(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Adds the app's action prefix, so "streamPlayerServicePlayPausePressed" is sent as
     * "com.fentaza.jfkradio.streamPlayerServicePlayPausePressed".
     */
    private fun stuur(actie: String) = app.sendBroadcast(Intent("com.fentaza.jfkradio.$actie"))

    private fun klik(view: View) {
        view.performClick()
        // After the click, 50 ms of looper time run whatever the click posted (broadcasts,
        // redraws) before the test reads the result.
        Gastheer.pomp(50)
    }

    @Test
    fun stuktOpDeVoorgrondMetDeZender() {
        start()
        // This is the notification given to startForeground; its title, its text and the name of
        // its channel must all match the station.
        val melding = shadowOf(dienst).lastForegroundNotification
        assertEquals(station_name, shadowOf(melding).contentTitle)
        assertEquals(station_slogan, shadowOf(melding).contentText)
        assertEquals(station_name, app.getSystemService(NotificationManager::class.java).getNotificationChannel(melding.channelId).name)
    }

    @Test
    fun playStopOpHetSpelerschermVolgtDeStream() {
        // With no titles, the stream names no track, so the check further down expects the artist
        // line to show station_slogan once playback runs.
        station.titels = emptyList()
        start()
        // autoplay: the stream plays before the screen opens, and the screen shows it
        check(Gastheer.pomp(5000) { isPlaying && shadowOf(app).peekNextStartedActivity() != null })
        // Gastheer.open takes the queued activity intent and fails unless it names MainActivity.
        val main = Gastheer.open(MainActivity::class.java).get()
        Gastheer.pomp(50)
        val knoppen = listOf(R.id.playStopButtonMediaplayerFragment, R.id.playStopButtonMenuFragment, R.id.playStopButtonInformationFragment)
            .map { main.findViewById<ImageButton>(it) }
        // The player, menu and information fragments each have a play/stop button, and all three
        // show stop while the stream plays.
        assertEquals(listOf(R.drawable.stop, R.drawable.stop, R.drawable.stop), knoppen.map { icoon(it) })
        val knop = knoppen[0]
        knop.performClick()
        assertTrue(Gastheer.pomp(2000) { !isPlaying && icoon(knop) == R.drawable.play })
        // A tap on the player button also turns the information fragment's button to play, so the
        // buttons follow one shared state.
        assertEquals(R.drawable.play, icoon(knoppen[2]))

        knop.performClick()
        // The second tap first shows the buffering text on the artist line, and the button already
        // shows stop while buffering.
        assertTrue(Gastheer.pomp(3000) { tekst(main, R.id.artiestText) == main.getString(R.string.buffering) })
        assertEquals(R.drawable.stop, icoon(knop))
        assertTrue(Gastheer.pomp(5000) { isPlaying })
        assertEquals(station_slogan, tekst(main, R.id.artiestText))
        assertEquals(R.drawable.stop, icoon(knoppen[1]))
        // station.paden holds the paths the test server was asked for, so "/stream" shows the
        // stream was really fetched.
        assertTrue(station.paden.contains("/stream"))
    }

    @Test
    fun nuSpelendGaatNaarLastPlayedDeSchermenEnJustPlayed() {
        val main = startApp()
        // Each lastPlayed row is [time, title, artist], newest first. A track with no artist gives
        // [hh:mm, "Just A Title", ""], and the older row is ["…", "Title One", "Artist One"].
        assertTrue(Gastheer.pomp(20000) { lastPlayed.size == 2 && tekst(main, R.id.titelTextMenuFragment) == "Just A Title" })
        assertTrue(Regex("\\d\\d:\\d\\d").matches(lastPlayed[0][0]))
        assertEquals(listOf("Just A Title", ""), lastPlayed[0].drop(1))
        assertEquals(listOf("Title One", "Artist One"), lastPlayed[1].drop(1))
        assertEquals("Just A Title", tekst(main, R.id.titelText))
        assertEquals("", tekst(main, R.id.artiestTextInformationFragment))

        // A tap on informatieView opens JustPlayed, which has one list line per lastPlayed row
        // ending "title - artist", so an empty artist leaves the line ending in "- ".
        main.findViewById<View>(R.id.informatieView).performClick()
        val lijst = Gastheer.open(JustPlayed::class.java).get().findViewById<ListView>(R.id.justPlayedList)
        assertEquals(2, lijst.adapter.count)
        assertTrue(lijst.adapter.getItem(0).toString().endsWith("Just A Title - "))
        assertTrue(lijst.adapter.getItem(1).toString().endsWith("Title One - Artist One"))
    }

    @Test
    fun albumartVanDeStreamAlleenAlsDieAanStaat() {
        // The single track names "/hoes.png" as its image, so with album art on it is fetched and
        // stored.
        station.titels = listOf("Artist One - Title One" to "/hoes.png")
        startApp()
        // on, and the track names an image: it stands at lastPlayedAlbumart[0]
        assertTrue(Gastheer.pomp(5000) { lastPlayedAlbumart.size == 1 })
        assertTrue(station.paden.contains("/hoes.png"))

        albumart = false
        station.paden.clear()
        // Two PlayPause broadcasts stop and restart the stream, and the 100 ms pump between them
        // lets the stop arrive first. The track is then read again with album art off.
        stuur("streamPlayerServicePlayPausePressed")
        Gastheer.pomp(100)
        stuur("streamPlayerServicePlayPausePressed")
        assertTrue(Gastheer.pomp(5000) { lastPlayed.size == 2 })
        // After the replay lastPlayedAlbumart holds nothing, and the server never got a request
        // for the image.
        assertTrue(lastPlayedAlbumart.isEmpty())
        assertFalse(station.paden.contains("/hoes.png"))
    }

    @Test
    fun eenNieuweStreamUrlSpeeltAlleenAlsErGespeeldWerd() {
        start()
        assertTrue(Gastheer.pomp(5000) { isPlaying })
        stream_url = "${station.base}/stream?nieuw"
        // While playing, a ChangeStreamurl broadcast restarts playback on the new stream_url.
        stuur("streamPlayerServiceChangeStreamurl")
        assertTrue(Gastheer.pomp(5000) { isPlaying && station.paden.contains("/stream?nieuw") })

        stuur("streamPlayerServicePlayPausePressed")
        assertTrue(Gastheer.pomp(2000) { !isPlaying })
        // When stopped, the new URL is taken but not played: 3 s later nothing plays and
        // "/stream?stil" was never requested.
        stream_url = "${station.base}/stream?stil"
        stuur("streamPlayerServiceChangeStreamurl")
        Gastheer.pomp(3000)
        assertFalse(isPlaying || station.paden.contains("/stream?stil"))
    }

    @Test
    fun slaaptimerStoptNaDeMinutenEnResetAnnuleert() {
        startApp()
        assertTrue(Gastheer.pomp(5000) { isPlaying })
        timerTijd = 1
        var timer = Robolectric.buildActivity(Timer::class.java).setup().get()
        val knop = timer.findViewById<Button>(R.id.setTimerBtn)
        klik(knop)
        // set starts what the screen shows
        assertEquals(60000L, shadowOf(app).broadcastIntents.last { it.action == "com.fentaza.jfkradio.startTimer" }.getLongExtra("minuten", 0))
        assertTrue(timerAan)
        assertEquals(timer.getString(R.string.reset), knop.text)
        // The second click on the same button is reset. The timer goes off, the label goes back to
        // the default, and the stream still plays 61 s later.
        klik(knop)
        assertFalse(timerAan)
        assertEquals(timer.getString(R.string.standaardMinutenTimer), timer.findViewById<TextView>(R.id.minutenText).text)
        Gastheer.pomp(61000, 100)
        assertTrue(isPlaying)

        timer = Robolectric.buildActivity(Timer::class.java).setup().get()
        // Progress 0 on the SeekBar shows "1 " plus the minuten string, so the bar starts at one
        // minute.
        timer.findViewById<SeekBar>(R.id.seekBar).progress = 0
        assertEquals("1 " + timer.getString(R.string.minuten), timer.findViewById<TextView>(R.id.minutenText).text)
        klik(timer.findViewById<Button>(R.id.setTimerBtn))
        // After 59 s the stream still plays with the timer on, and within 2 s more both are off. A
        // freshly opened Timer then shows set again.
        Gastheer.pomp(59000, 100)
        assertTrue(isPlaying && timerAan)
        assertTrue(Gastheer.pomp(2000, 100) { !isPlaying && !timerAan })
        assertEquals(timer.getString(R.string.set), Robolectric.buildActivity(Timer::class.java).setup().get().findViewById<Button>(R.id.setTimerBtn).text)
    }

    @Test
    fun wekkerStartDeStreamOpDieTijdEnResetAnnuleert() {
        prefs("autoplay" to false)
        startApp()
        val over2 = Calendar.getInstance().apply { add(Calendar.MINUTE, 2) }
        // Opens a fresh Timer, sets the picker to over2 and clicks set-alarm once.
        fun zetWekker(): Timer {
            val timer = Robolectric.buildActivity(Timer::class.java).setup().get()
            timer.findViewById<TimePicker>(R.id.timerPicker).hour = over2.get(Calendar.HOUR_OF_DAY)
            timer.findViewById<TimePicker>(R.id.timerPicker).minute = over2.get(Calendar.MINUTE)
            klik(timer.findViewById<Button>(R.id.setWekkerBtn))
            return timer
        }
        // A second click on the same screen resets the alarm, so nothing plays in the three pumped
        // minutes.
        klik(zetWekker().findViewById<Button>(R.id.setWekkerBtn))
        assertFalse(wekkerAan)
        Gastheer.pomp(3 * 60000L, 200)
        assertFalse(isPlaying)

        // Moves the alarm three minutes later, to five minutes after the first reading of the
        // clock.
        over2.add(Calendar.MINUTE, 3)
        zetWekker()
        assertTrue(wekkerAan)
        // A freshly opened Timer shows the stored alarm minute and a disabled picker while the
        // alarm is set.
        val weer = Robolectric.buildActivity(Timer::class.java).setup().get().findViewById<TimePicker>(R.id.timerPicker)
        assertEquals(over2.get(Calendar.MINUTE), weer.minute)
        assertFalse(weer.isEnabled)
        // The stream starts within six pumped minutes, and the alarm flag is cleared once it has
        // gone off.
        assertTrue(Gastheer.pomp(6 * 60000L, 200) { isPlaying })
        assertFalse(wekkerAan)
    }

    @Test
    fun zonderAutoplaySpeeltDeDienstNietBijHetStarten() {
        prefs("autoplay" to false)
        start()
        Gastheer.pomp(3000)
        // With autoplay off, nothing plays 3 s after the start and the stream is never requested.
        assertFalse(isPlaying || station.paden.contains("/stream"))
    }

    @Test
    fun eenAndereNachtmodusKleurtElkOpenScherm() {
        val main = startApp()
        val setup = Robolectric.buildActivity(Setup::class.java).setup().get()
        // setQualifiers("+night") switches the configuration to night mode. The service then gets
        // the same configuration twice, and exactly one darkLighModeChanged must follow.
        RuntimeEnvironment.setQualifiers("+night")
        dienst!!.onConfigurationChanged(app.resources.configuration)
        dienst!!.onConfigurationChanged(app.resources.configuration)
        Gastheer.pomp(100)
        assertEquals(1, verzonden("darkLighModeChanged"))
        val donker = app.getColor(R.color.stationappachtergrondkleurDark)
        // Every open screen (both MainActivity fragments and Setup) takes the dark background
        // colour, and the player curve switches to the grey drawable.
        for (scherm in listOf(main.findViewById<View>(R.id.fragmentMediaplayerTotal), main.findViewById(R.id.fragmetMenuTotal), setup.findViewById(R.id.fragmentSetupTotal))) {
            assertEquals(donker, (scherm.background as ColorDrawable).color)
        }
        assertEquals(R.drawable.bannercurvegrijs, icoon(main.findViewById(R.id.imageViewCurveMediaplayerFragment)))
    }

    @Test
    fun eenCastSessieZetDePlayknopGrijsEnUit() {
        val main = startApp()
        assertTrue(Gastheer.pomp(5000) { isPlaying })
        val knop = main.findViewById<ImageButton>(R.id.playStopButtonMediaplayerFragment)
        // The MediaRouteButton's tap starts a cast session. The location then becomes REMOTE,
        // local playback stops, and the play button is disabled and tinted with a colour filter.
        main.findViewById<View>(R.id.mediaRouteButton).performClick()
        Gastheer.pomp(1000)
        assertEquals(PlaybackLocation.REMOTE, mLocation)
        assertFalse(knop.isEnabled || isPlaying)
        assertNotNull(knop.colorFilter)

        // A second tap ends the session, so the location is LOCAL again and the button is enabled
        // with no filter.
        main.findViewById<View>(R.id.mediaRouteButton).performClick()
        Gastheer.pomp(100)
        assertEquals(PlaybackLocation.LOCAL, mLocation)
        assertTrue(knop.isEnabled && knop.colorFilter == null)
    }
}
