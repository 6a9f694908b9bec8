// Stand-in for the part of the Android host that Robolectric leaves to its caller: a network that
// is up or down, creating the service and opening the activity the app asked for, and running the
// main looper while other threads (OkHttp, ExoPlayer, Glide) work.
package com.fentaza.jfkradio

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

object Gastheer {
    val app get() = RuntimeEnvironment.getApplication()

    fun netwerk(aan: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        if (!aan) {
            shadowOf(cm).setActiveNetworkInfo(null)
            return
        }
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    // The main looper's clock moves a step (10 ms unless told), with a short real pause for the other threads.
    fun pomp(maxMs: Long = 10000, stap: Long = 10, klaar: () -> Boolean = { false }): Boolean {
        var tijd = 0L
        while (tijd < maxMs && !klaar()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stap))
            Thread.sleep(2)
            tijd += stap
        }
        return klaar()
    }

    fun startDienst(): MyService {
        val intent = shadowOf(app).nextStartedService
        return Robolectric.buildService(MyService::class.java, intent).create().startCommand(0, 1).get()
    }

    fun <T : Activity> open(klasse: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        check(intent?.component?.className == klasse.name) { "asked for ${intent?.component}, not $klasse" }
        return Robolectric.buildActivity(klasse, intent).setup()
    }
}
