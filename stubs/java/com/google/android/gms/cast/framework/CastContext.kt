// Stand-in for the cast framework's CastContext, SessionManager and session listener: one
// session on a stand-in device, started and ended by the stand-in MediaRouteButton.
package com.google.android.gms.cast.framework

import android.content.Context

open class Session

class CastSession : Session()

interface SessionManagerListener<T : Session> {
    fun onSessionStarted(session: T, sessionId: String)
    fun onSessionEnded(session: T, error: Int)
}

class SessionManager {
    private val luisteraars = mutableListOf<SessionManagerListener<CastSession>>()
    private var sessie: CastSession? = null

    /**
     * This stub ignores sessionClass and tells every listener about every session; the Cast
     * framework's SessionManager reports only sessions of the given class.
     */
    fun addSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        luisteraars.add(listener)
    }

    fun removeSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        luisteraars.remove(listener)
    }

    internal fun wisselSessie() {
        val huidige = sessie
        if (huidige == null) {
            val nieuwe = CastSession()
            sessie = nieuwe
            luisteraars.toList().forEach { it.onSessionStarted(nieuwe, "stand-in device") }
        } else {
            sessie = null
            luisteraars.toList().forEach { it.onSessionEnded(huidige, 0) }
        }
    }
}

class CastContext private constructor(private val context: Context) {
    val sessionManager = SessionManager()

    companion object {
        private var instance: CastContext? = null

        @JvmStatic
        fun getSharedInstance(context: Context): CastContext {
            val huidige = instance
            if (huidige != null && huidige.context === context.applicationContext) return huidige
            return CastContext(context.applicationContext).also { instance = it }
        }
    }
}
