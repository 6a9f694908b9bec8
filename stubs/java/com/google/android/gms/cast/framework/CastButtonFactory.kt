// Stand-in for the cast framework, which no registry here serves (a cast device is a device): a
// tap on the MediaRouteButton starts a session on a stand-in device, a second tap ends it.
package com.google.android.gms.cast.framework

import android.content.Context
import androidx.mediarouter.app.MediaRouteButton

object CastButtonFactory {
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, button: MediaRouteButton) {
        val sessionManager = CastContext.getSharedInstance(context).sessionManager
        button.setOnClickListener { sessionManager.wisselSessie() }
    }
}
