/*
 * Gives the Information page typed access to its now-playing views (album art, title, artist and
 * play/stop) along with a refreshable WebView and its pull-to-refresh text. Unlike the activity
 * bindings, inflate takes the fragment's container, so the root gets layout parameters from it.
 * Every field is resolved once, at construction.
 */
package com.fentaza.jfkradio.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentaza.jfkradio.R

/** View binding of R.layout.fragment_information, written by hand as there is no Gradle to generate it. */
class FragmentInformationBinding private constructor(val root: LinearLayout) {
    /**
     * findViewById also matches the root, so this works whether the id sits on the root or on a
     * child.
     */
    val fragmentInformationTotal: LinearLayout = root.findViewById(R.id.fragmentInformationTotal)
    val bannerImageViewInformationFragment: ImageView = root.findViewById(R.id.bannerImageViewInformationFragment)
    val imageViewCurveInformationFragment: ImageView = root.findViewById(R.id.imageViewCurveInformationFragment)
    val albumArtInformationFragment: ImageView = root.findViewById(R.id.albumArtInformationFragment)
    val artiestInformationVeldInformationFragement: LinearLayout = root.findViewById(R.id.artiestInformationVeldInformationFragement)
    val titelTextInformationFragment: TextView = root.findViewById(R.id.titelTextInformationFragment)
    val artiestTextInformationFragment: TextView = root.findViewById(R.id.artiestTextInformationFragment)
    val playStopButtonInformationFragment: ImageButton = root.findViewById(R.id.playStopButtonInformationFragment)
    val pulltoRefreshText: TextView = root.findViewById(R.id.pulltoRefreshText)
    val swipeRefreshLayoutInformationFragment: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayoutInformationFragment)
    val webview: WebView = root.findViewById(R.id.webview)

    companion object {
        // parent supplies the layout parameters for the root. With attachToParent true, inflate
        // returns the parent instead of the inflated view, so the cast and every lookup would then
        // act on the parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentInformationBinding(inflater.inflate(R.layout.fragment_information, parent, attachToParent) as LinearLayout)
    }
}
