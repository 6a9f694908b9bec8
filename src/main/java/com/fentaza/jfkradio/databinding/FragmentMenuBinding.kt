/*
 * Gives the menu page typed access to its banner, now-playing views, play/stop button and the
 * RecyclerView of tiles. Views are inflated against the fragment's container, and each is looked
 * up by id once, at construction.
 */
package com.fentaza.jfkradio.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentaza.jfkradio.R

/** View binding of R.layout.fragment_menu, written by hand as there is no Gradle to generate it. */
class FragmentMenuBinding private constructor(val root: LinearLayout) {
    val fragmetMenuTotal: LinearLayout = root.findViewById(R.id.fragmetMenuTotal)
    val bannerImageViewMenuFragment: ImageView = root.findViewById(R.id.bannerImageViewMenuFragment)
    val imageViewCurveMenuFragment: ImageView = root.findViewById(R.id.imageViewCurveMenuFragment)
    val albumArtMenuFragment: ImageView = root.findViewById(R.id.albumArtMenuFragment)
    val artiestInformationVeldMenuFragement: LinearLayout = root.findViewById(R.id.artiestInformationVeldMenuFragement)
    val titelTextMenuFragment: TextView = root.findViewById(R.id.titelTextMenuFragment)
    val artiestTextMenuFragment: TextView = root.findViewById(R.id.artiestTextMenuFragment)
    val playStopButtonMenuFragment: ImageButton = root.findViewById(R.id.playStopButtonMenuFragment)
    /**
     * Only the view is bound here. Its adapter and layout manager are not set by the binding.
     */
    val menuRecyclerView: RecyclerView = root.findViewById(R.id.menuRecyclerView)

    companion object {
        // Returns the inflated LinearLayout when attachToParent is false. When it is true, inflate
        // returns parent, and the cast and every lookup act on that parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentMenuBinding(inflater.inflate(R.layout.fragment_menu, parent, attachToParent) as LinearLayout)
    }
}
