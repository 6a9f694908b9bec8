package com.fentaza.jfkradio

import android.content.Context
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Each test gets its own station server on 127.0.0.1 and the app's globals as a fresh process has them. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBasis {
    lateinit var station: StationServer
    var dienst: MyService? = null
    lateinit var main: ActivityController<MainActivity>
    val app get() = Gastheer.app

    @Before
    fun basis() {
        station = StationServer().start()
        stationAPPJsonURL = "${station.base}/station.json"
        stationAPPJsonURL2 = "${station.base}/station2.json"
        stream_url = "${station.base}/stream"
        lastPlayed.clear()
        lastPlayedAlbumart.clear()
        timerAan = false
        isPlaying = false
        wekkerAan = false
        timerTijd = 15
        mLocation = PlaybackLocation.LOCAL
        MediaCodecUtil.clearDecoderInfoCache()
        Gastheer.netwerk(true)
    }

    @After
    fun opruimen() {
        dienst?.onDestroy()
        station.stop()
        // Glide is one per process; each test has its own app
        Glide.tearDown()
    }

    fun prefs(vararg waarden: Pair<String, Boolean>) {
        val editor = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
        waarden.forEach { editor.putBoolean(it.first, it.second) }
        editor.commit()
    }

    fun start(): Start {
        val start = Robolectric.buildActivity(Start::class.java).setup().get()
        dienst = Gastheer.startDienst()
        return start
    }

    /** The app from its start: Start, the service it asks for, and MainActivity once Start opens it. */
    fun startApp(): MainActivity {
        start()
        check(Gastheer.pomp(5000) { shadowOf(app).peekNextStartedActivity() != null })
        main = Gastheer.open(MainActivity::class.java)
        return main.get()
    }

    fun verzonden(actie: String) = shadowOf(app).broadcastIntents.count { it.action == "com.fentaza.jfkradio.$actie" }
}
