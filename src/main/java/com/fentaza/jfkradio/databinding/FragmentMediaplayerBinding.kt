/*
 * Gives the player page typed access to its banner, cast button, album art, title and artist
 * texts, and play/stop, action and advertisement buttons. The tree is inflated against the
 * fragment's container, and each field is resolved by id once, at construction.
 */
package com.fentaza.jfkradio.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import com.fentaza.jfkradio.R

/** View binding of R.layout.fragment_mediaplayer, written by hand as there is no Gradle to generate it. */
class FragmentMediaplayerBinding private constructor(val root: LinearLayout) {
    val fragmentMediaplayerTotal: LinearLayout = root.findViewById(R.id.fragmentMediaplayerTotal)
    val bannerImageViewMediaplayerFragment: ImageView = root.findViewById(R.id.bannerImageViewMediaplayerFragment)
    val imageViewCurveMediaplayerFragment: ImageView = root.findViewById(R.id.imageViewCurveMediaplayerFragment)
    /**
     * The field is typed as the AndroidX MediaRouteButton, so the view at this id must be of that
     * class or building the binding throws.
     */
    val mediaRouteButton: MediaRouteButton = root.findViewById(R.id.mediaRouteButton)
    val albumArt: ImageView = root.findViewById(R.id.albumArt)
    val informatieView: LinearLayout = root.findViewById(R.id.informatieView)
    val titelText: TextView = root.findViewById(R.id.titelText)
    val artiestText: TextView = root.findViewById(R.id.artiestText)
    val playStopButtonMediaplayerFragment: ImageButton = root.findViewById(R.id.playStopButtonMediaplayerFragment)
    val actieButton: ImageButton = root.findViewById(R.id.actieButton)
    val advertentieBtn: ImageButton = root.findViewById(R.id.advertentieBtn)

    companion object {
        // With attachToParent false the inflated LinearLayout is returned and cast. With true,
        // inflate returns parent, and the cast applies to the parent instead.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentMediaplayerBinding(inflater.inflate(R.layout.fragment_mediaplayer, parent, attachToParent) as LinearLayout)
    }
}
