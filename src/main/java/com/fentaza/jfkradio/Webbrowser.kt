/*
 * Shows a web page inside the app under a banner that takes its colour, image and curve from
 * shared settings. The app's day or night mode sets the page background, both at start and
 * whenever the app broadcasts a mode change. Links are opened in the same WebView, and the shared
 * depth flag records whether the user has left the allowed sites. The back button and
 * pull-to-refresh read and reset that flag to choose between leaving the screen and going back to
 * the start URL.
 */
package com.fentaza.jfkradio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.fentaza.jfkradio.databinding.ActivityWebbrowserBinding

/**
 * Back-navigation depth shared by this file: 0 means back closes the browser, 1 means back first
 * returns to the start URL. It is reset to 0 in onCreate, on refresh and after such a return.
 */
var diepte = 0

class Webbrowser : AppCompatActivity() {
    private lateinit var binding: ActivityWebbrowserBinding
    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    var onBroadcast : BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityWebbrowserBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //Reset tweede laag voor terugknop
        diepte = 0

        //Zet de achtergrondkleur van de standaardbanner op de gekozen banneerkleur
        if (bannerkleur_red >= 0 && bannerkleur_red < 256 && bannerkleur_green >= 0 && bannerkleur_green < 256 && bannerkleur_blue >= 0 && bannerkleur_blue < 256) {
            // Color.rgb needs each component in 0..255, so a value such as red 300 skips this and
            // the banner keeps its layout background.
            binding.bannerImageViewWebbrowser.setBackgroundColor(Color.rgb(bannerkleur_red,bannerkleur_green,bannerkleur_blue))
        }

        //Toon de curve als die aan moet
        binding.imageViewCurveWebbrowser.visibility = if (banner_curved) View.VISIBLE else View.GONE

        //Banner plaatsen met glide
        if (banners.isNotEmpty()) {
            // onCreate already runs on the UI thread, so this block runs at once rather than being
            // queued.
            runOnUiThread() {
                Glide.with(this)
                    .load(banners[0])
                    .fitCenter()
                    .into(binding.bannerImageViewWebbrowser)
            }
        }

        // An alpha of 1 out of 255 makes the WebView almost fully transparent, so the activity
        // background set below shows through.
        binding.webview.setBackgroundColor(Color.argb(1, 0, 0, 0))
        // Masking keeps only the night bits of uiMode. The undefined case is handled like light
        // mode.
        when (applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                binding.fragmentWebbrowserTotal.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.stationappachtergrondkleurDark))
                binding.imageViewCurveWebbrowser.setImageResource(R.drawable.bannercurvegrijs)
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                binding.fragmentWebbrowserTotal.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.stationappachtergrondkleurLight))
                binding.imageViewCurveWebbrowser.setImageResource(R.drawable.bannercurve)
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                binding.fragmentWebbrowserTotal.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.stationappachtergrondkleurLight))
                binding.imageViewCurveWebbrowser.setImageResource(R.drawable.bannercurve)
            }
        }

        //Ontvangen van andere broadcasts als ander light dark mode
        onBroadcast = object : BroadcastReceiver() {
            override fun onReceive(ctxt: Context, i: Intent) {
                val action = i.action
                // Calling equals on the nullable action makes a missing action compare false
                // instead of throwing.
                if(action.equals("com.fentaza.jfkradio.darkLighModeChanged")) {
                    when (applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                        Configuration.UI_MODE_NIGHT_YES -> {
                            binding.fragmentWebbrowserTotal.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.stationappachtergrondkleurDark))
                            binding.imageViewCurveWebbrowser.setImageResource(R.drawable.bannercurvegrijs)
                        }
                        Configuration.UI_MODE_NIGHT_NO -> {
                            binding.fragmentWebbrowserTotal.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.stationappachtergrondkleurLight))
                            binding.imageViewCurveWebbrowser.setImageResource(R.drawable.bannercurve)
                        }
                        Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                            binding.fragmentWebbrowserTotal.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.stationappachtergrondkleurLight))
                            binding.imageViewCurveWebbrowser.setImageResource(R.drawable.bannercurve)
                        }
                    }
                }
            }
        }
        // The filter's action string must match exactly the one the app broadcasts, or mode
        // changes are never received here.
        registerReceiver(onBroadcast,
            IntentFilter("com.fentaza.jfkradio.darkLighModeChanged"),
            AppCompatActivity.RECEIVER_EXPORTED)

        //Openen van een nieuwe url in de webview
        binding.webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // With a null request this becomes the text "null", which matches neither site and
                // so sets depth 1.
                val kijkurl = request?.url.toString()
                if (kijkurl.contains("jfkibiza.com") || kijkurl.contains("youtube.com")) {
                    println("stationAPP: url contains = true")
                    diepte = 0
                    view?.loadUrl(kijkurl)
                } else {
                    println("stationAPP: url contains = false")
                    diepte = 1
                    view?.loadUrl(kijkurl)
                }
                // Returning true stops the WebView from loading the link itself. The page is
                // already loading through the loadUrl call above, so it stays in this WebView.
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Stops the pull-to-refresh spinner once a page, whether refreshed or followed,
                // has finished loading.
                binding.swipeRefreshLayoutWebbrowser.isRefreshing = false
            }
        }
        binding.webview.settings.loadsImagesAutomatically = true
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.domStorageEnabled = true
        // Lets https pages load some http content instead of blocking all of it.
        binding.webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        binding.webview.loadUrl(webViewControllerURL)
        binding.swipeRefreshLayoutWebbrowser.setOnRefreshListener {
            // A refresh always returns to the start URL, so the depth is cleared to match.
            diepte = 0
            binding.webview.loadUrl(webViewControllerURL)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        println("radioNED: onBackPressed")
        // Stops the current load before the WebView is destroyed or sent to the start URL.
        binding.webview.stopLoading()
        // At depth 0 the WebView is destroyed and the activity closes. At depth 1 the user stays
        // here and is sent back to the start URL.
        if (diepte == 0) {
            binding.webview.destroy()
            super.onBackPressed()
        } else {
            binding.webview.loadUrl(webViewControllerURL)
            diepte = 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in onCreate, so no broadcasts reach the receiver after the
        // activity is destroyed.
        unregisterReceiver(onBroadcast)
    }
}
