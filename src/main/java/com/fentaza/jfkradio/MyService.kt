/*
 * Owns the one ExoPlayer that plays the stream and runs as a foreground service. Commands arrive
 * as app-internal broadcasts on a single receiver. Two main-looper runnables carry out the sleep
 * timer, which stops playback, and the alarm, which starts it. A Cast session listener hands
 * playback to a remote device. Results go back out through the globals isPlaying, lastPlayed,
 * lastPlayedAlbumart and mLocation, along with matching broadcasts.
 */
package com.fentaza.jfkradio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Plays stream_url for the whole app. The screens talk to it by broadcast only: it takes
 * play/stop, a new stream_url, the sleep timer and the alarm, and answers with the player's state
 * and each new now-playing title.
 */
class MyService : Service() {
    private lateinit var player: ExoPlayer
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the night-mode bits of uiMode last seen, so onConfigurationChanged can tell a
     * light/dark switch from any other change.
     */
    private var nachtModus = 0

    private val timerKlaar = Runnable {
        timerAan = false
        stopStream()
    }

    private val wekkerAfgegaan = Runnable {
        wekkerAan = false
        speelStream()
    }

    private val onBroadcast = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            // playWhenReady, not isPlaying, decides the toggle, so a press while buffering counts
            // as playing and stops playback. A new stream_url restarts playback only while
            // playback is wanted. Otherwise speelStream reads the new URL at the next play.
            when (intent.action) {
                "com.fentaza.jfkradio.streamPlayerServicePlayPausePressed" ->
                    if (player.playWhenReady) stopStream() else speelStream()
                "com.fentaza.jfkradio.streamPlayerServiceChangeStreamurl" ->
                    if (player.playWhenReady) speelStream()
                "com.fentaza.jfkradio.startTimer" -> {
                    // Any pending timer is removed first, so starting again restarts the countdown
                    // instead of adding a second one.
                    handler.removeCallbacks(timerKlaar)
                    timerAan = true
                    // The extra is used directly as a delay in milliseconds. Without it, the
                    // default of 900000 ms is 15 minutes.
                    handler.postDelayed(timerKlaar, intent.getLongExtra("minuten", 900000))
                }
                "com.fentaza.jfkradio.stopTimer" -> {
                    handler.removeCallbacks(timerKlaar)
                    timerAan = false
                }
                "com.fentaza.jfkradio.startWekker" -> {
                    val nu = Calendar.getInstance()
                    val wekker = (nu.clone() as Calendar).apply {
                        set(Calendar.HOUR_OF_DAY, intent.getIntExtra("uren", 0))
                        set(Calendar.MINUTE, intent.getIntExtra("minuten", 0))
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                        // Example: at 22:30 with uren 7 and minuten 15, the time is first set to
                        // 07:15 today. That is not after now, so a day is added and the delay
                        // becomes 8 h 45 min, which is 31,500,000 ms. A time equal to now also
                        // moves to tomorrow.
                        if (!after(nu)) add(Calendar.DAY_OF_MONTH, 1)
                    }
                    handler.removeCallbacks(wekkerAfgegaan)
                    wekkerAan = true
                    handler.postDelayed(wekkerAfgegaan, wekker.timeInMillis - nu.timeInMillis)
                }
                "com.fentaza.jfkradio.stopWekker" -> {
                    handler.removeCallbacks(wekkerAfgegaan)
                    wekkerAan = false
                }
            }
        }
    }

    private val castLuisteraar = object : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            // Local playback stops before the location becomes REMOTE, so the phone does not keep
            // playing beside the cast device.
            stopStream()
            mLocation = PlaybackLocation.REMOTE
            sendBroadcast(Intent("com.fentaza.jfkradio.RemotePlaybackStarted"))
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
            mLocation = PlaybackLocation.LOCAL
            sendBroadcast(Intent("com.fentaza.jfkradio.RemotePlaybackStopped"))
        }
    }

    override fun onCreate() {
        super.onCreate()
        nachtModus = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        player = ExoPlayer.Builder(this).build()
        player.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                // Other events, such as metadata or timeline updates, send nothing. For the rest,
                // one broadcast is chosen: playing, wanted but buffering, or anything else as
                // stopped. For example, pressing play while the stream loads gives mainBuffering
                // and then mainPlayPressed.
                if (!events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_IS_PLAYING_CHANGED)) return
                isPlaying = player.isPlaying
                sendBroadcast(Intent(when {
                    player.isPlaying -> "com.fentaza.jfkradio.mainPlayPressed"
                    player.playWhenReady && player.playbackState == Player.STATE_BUFFERING -> "com.fentaza.jfkradio.mainBuffering"
                    else -> "com.fentaza.jfkradio.mainStopPressed"
                }))
            }

            override fun onMetadata(metadata: Metadata) {
                for (i in 0 until metadata.length()) {
                    // Only ICY entries that carry a title count. Several in one Metadata each add
                    // their own lastPlayed entry.
                    val icy = metadata.get(i) as? IcyInfo ?: continue
                    nieuweTitel(icy.title ?: continue, icy.url)
                }
            }
        })
        // There is one registration per action for the same receiver. The player must already
        // exist here because every command reads it. The single unregisterReceiver in onDestroy
        // removes all of them.
        for (actie in listOf("streamPlayerServicePlayPausePressed", "streamPlayerServiceChangeStreamurl",
                "startTimer", "stopTimer", "startWekker", "stopWekker")) {
            registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.$actie"), Context.RECEIVER_NOT_EXPORTED)
        }
        CastContext.getSharedInstance(this).sessionManager.addSessionManagerListener(castLuisteraar, CastSession::class.java)
        if (autoplay) {
            speelStream()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This runs on every start request, and creating a channel with an id that already exists
        // makes no second channel. START_STICKY asks the system to recreate the service after
        // killing it.
        val kanaal = NotificationChannel("jfkradio", station_name, NotificationManager.IMPORTANCE_LOW)
        getSystemService(NotificationManager::class.java).createNotificationChannel(kanaal)
        val melding = Notification.Builder(this, kanaal.id)
            .setContentTitle(station_name)
            .setContentText(station_slogan)
            .setSmallIcon(R.drawable.jfkradio)
            .build()
        startForeground(1, melding)
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val modus = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Other changes, such as rotation, leave the night bits equal and send nothing.
        if (modus != nachtModus) {
            nachtModus = modus
            sendBroadcast(Intent("com.fentaza.jfkradio.darkLighModeChanged"))
        }
    }

    override fun onDestroy() {
        // Pending timer and alarm runnables are dropped before the player is released, so neither
        // can reach a released player.
        handler.removeCallbacksAndMessages(null)
        unregisterReceiver(onBroadcast)
        CastContext.getSharedInstance(this).sessionManager.removeSessionManagerListener(castLuisteraar, CastSession::class.java)
        player.release()
        super.onDestroy()
    }

    private fun speelStream() {
        player.setMediaItem(MediaItem.fromUri(stream_url))
        player.prepare()
        player.play()
    }

    private fun stopStream() {
        player.pause()
        player.stop()
    }

    // StreamTitle comes as 'Artist - Title'; without " - " it is all title.
    private fun nieuweTitel(streamTitle: String, streamUrl: String?) {
        val delen = streamTitle.split(" - ", limit = 2)
        val artiest = if (delen.size == 2) delen[0] else ""
        val titel = delen.last()
        // The entry holds the time as HH:mm, then title, then artist, and goes in at index 0 so
        // the list stays newest first. Example: "A - B - C" gives artist "A" and title "B - C".
        // "Jingle" gives title "Jingle" and an empty artist.
        lastPlayed.add(0, listOf(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()), titel, artiest))
        // icy.url is used as the album-art address. metaDataReceived goes out in every outcome,
        // but after the image load finishes when art is fetched. A loaded image goes in front of
        // lastPlayedAlbumart, while a failure or no art empties that list.
        if (albumart && !streamUrl.isNullOrEmpty()) {
            Glide.with(applicationContext).asBitmap().load(streamUrl).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    lastPlayedAlbumart.add(0, resource)
                    sendBroadcast(Intent("com.fentaza.jfkradio.metaDataReceived"))
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    lastPlayedAlbumart.clear()
                    sendBroadcast(Intent("com.fentaza.jfkradio.metaDataReceived"))
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        } else {
            lastPlayedAlbumart.clear()
            sendBroadcast(Intent("com.fentaza.jfkradio.metaDataReceived"))
        }
    }
}
