/*
 * Binds the web browser screen's banner and curve image, its SwipeRefreshLayout and a WebView.
 * Each view is found by id once, at construction, from the root inflated without a parent.
 */
package com.fentaza.jfkradio.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentaza.jfkradio.R

/** View binding of R.layout.activity_webbrowser, written by hand as there is no Gradle to generate it. */
class ActivityWebbrowserBinding private constructor(val root: LinearLayout) {
    val fragmentWebbrowserTotal: LinearLayout = root.findViewById(R.id.fragmentWebbrowserTotal)
    val bannerImageViewWebbrowser: ImageView = root.findViewById(R.id.bannerImageViewWebbrowser)
    val imageViewCurveWebbrowser: ImageView = root.findViewById(R.id.imageViewCurveWebbrowser)
    val swipeRefreshLayoutWebbrowser: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayoutWebbrowser)
    /**
     * The lookup searches the whole tree from the root, so the WebView is found even when it sits
     * inside the SwipeRefreshLayout.
     */
    val webview: WebView = root.findViewById(R.id.webview)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityWebbrowserBinding(inflater.inflate(R.layout.activity_webbrowser, null, false) as LinearLayout)
    }
}
