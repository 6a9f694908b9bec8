/*
 * Drives the now-playing information screen: station title, artist, rounded album art, a coloured
 * or image banner, and a web page in a WebView with pull-to-refresh. onCreateView inflates the
 * binding, applies banner settings from top-level values, and builds one BroadcastReceiver
 * registered for eleven app actions. It then configures the WebView and wires the buttons.
 * Playback is never controlled here: the play/stop button only sends a broadcast, and the texts
 * and icons change when state broadcasts come back. The receiver uses binding, so it is registered
 * only after inflation, and onDestroyView unregisters the same stored instance.
 */
package com.fentaza.jfkradio

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fentaza.jfkradio.databinding.FragmentInformationBinding

class Information : Fragment() {

    /**
     * Grey tint for the disabled play/stop button; SRC_ATOP colours only the image's opaque
     * pixels, so transparent areas stay clear. zetButtonsUit applies this one shared instance and
     * zetButtonsAan removes it by setting null.
     */
    private val porterDuffColorFilter =
        PorterDuffColorFilter(
            Color.GRAY,
            PorterDuff.Mode.SRC_ATOP
        )

    /**
     * Assigned at the start of onCreateView; the receiver, listeners and zetButtons helpers all
     * read it, so using them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding : FragmentInformationBinding

    /**
     * Kept so onDestroyView can unregister the same receiver instance that onCreateView registers.
     */
    private var onBroadcast : BroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = FragmentInformationBinding.inflate(layoutInflater, container, false)

        // Shows logo_albumart as the starting artwork until a metaDataReceived broadcast replaces
        // it; RoundedCorners(20) rounds the bitmap corners with a 20-pixel radius.
        requireActivity().runOnUiThread {
            Glide.with(this)
                .load(logo_albumart)
                .fitCenter()
                .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                .into(binding.albumArtInformationFragment)
        }

        // als banner_kleur kleur is ingesteld
        if (bannerkleur_red in 0..255 && bannerkleur_green in 0..255 && bannerkleur_blue in 0..255) {
            // Applied only when all three components are valid byte values; one component outside
            // 0..255, such as -1 or 300, keeps the layout's own background.
            binding.bannerImageViewInformationFragment.setBackgroundColor(Color.rgb(bannerkleur_red, bannerkleur_green, bannerkleur_blue))
        }

        // GONE, unlike INVISIBLE, also removes the curve overlay's space from the layout.
        if (banner_curved) {
            binding.imageViewCurveInformationFragment.visibility = View.VISIBLE
        } else binding.imageViewCurveInformationFragment.visibility = View.GONE

        // Only the first banner is loaded, drawn over the background colour set above; with an
        // empty list the plain colour stays.
        if (banners.isNotEmpty()) {
            requireActivity().runOnUiThread {
                Glide.with(this)
                    .load(banners[0])
                    .fitCenter()
                    .into(binding.bannerImageViewInformationFragment)
            }
        }

        // One receiver handles every action; it is kept in the field so onDestroyView can
        // unregister this exact object.
        onBroadcast = object : BroadcastReceiver() {
            override fun onReceive(ctxt: Context, i: Intent) {
                // The when has no subject, so branches are tested in order and only the first
                // match runs; a null action matches none, because the nullable equals returns
                // false.
                when  {

                    i.action.equals("com.fentaza.jfkradio.onAppBackgrounded") -> {

                    }

                    i.action.equals("com.fentaza.jfkradio.onAppForegrounded") -> {

                    }


                    i.action.equals("com.fentaza.jfkradio.metaDataReceived") -> {

                        requireActivity().runOnUiThread {
                            // Expects lastPlayed to hold at least one row, reading title from
                            // index 1 and artist from index 2 of that row.
                            binding.titelTextInformationFragment.text = lastPlayed[0][1]
                            binding.artiestTextInformationFragment.text = lastPlayed[0][2]

                            // A non-empty lastPlayedAlbumart supplies the cover from its first
                            // entry; otherwise the bundled app icon is shown with the same
                            // rounding.
                            if (lastPlayedAlbumart.size > 0) {
                                Glide.with(this@Information)
                                    .load(lastPlayedAlbumart[0])
                                    .fitCenter()
                                    .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                                    .into(binding.albumArtInformationFragment)
                            } else {
                                // als album art niet ingesteld default app icoon laten zien
                                Glide.with(this@Information)
                                    .load(R.drawable.jfkradio)
                                    .fitCenter()
                                    .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                                    .into(binding.albumArtInformationFragment)
                            }
                        }
                    }

                    // While buffering, the button already shows stop, since a stream is starting
                    // and the next tap would stop it.
                    i.action.equals("com.fentaza.jfkradio.mainBuffering") -> {
                        requireActivity().runOnUiThread {
                            binding.titelTextInformationFragment.text = "JFK Radio"
                            binding.artiestTextInformationFragment.text = getString(R.string.buffering)
                            binding.playStopButtonInformationFragment.setImageResource(R.drawable.stop)
                        }
                    }

                    // The icon always shows the next action: stop after play is pressed, play
                    // after stop is pressed.
                    i.action.equals("com.fentaza.jfkradio.mainPlayPressed") -> {
                        requireActivity().runOnUiThread {
                            binding.titelTextInformationFragment.text = "JFK Radio"
                            binding.artiestTextInformationFragment.text = "The Refreshing Sounds From Ibiza"
                            binding.playStopButtonInformationFragment.setImageResource(R.drawable.stop)
                        }
                    }

                    i.action.equals("com.fentaza.jfkradio.mainStopPressed") -> {
                        requireActivity().runOnUiThread {
                            binding.titelTextInformationFragment.text = "JFK Radio"
                            binding.artiestTextInformationFragment.text = "The Refreshing Sounds From Ibiza"
                            binding.playStopButtonInformationFragment.setImageResource(R.drawable.play)
                        }
                    }

                    // Reloads from webvenster_url as it is now, so a changed value set elsewhere
                    // takes effect without recreating the fragment.
                    i.action.equals("com.fentaza.jfkradio.updateInformationFragment") -> {
                        System.out.println("stationAPP: updateInformationFragment")

                        requireActivity().runOnUiThread {
                            binding.webview.loadUrl(webvenster_url)
                        }
                    }

                    i.action.equals("com.fentaza.jfkradio.zetButtonsAan") -> {
                        zetButtonsAan()
                    }

                    i.action.equals("com.fentaza.jfkradio.zetButtonsUit") -> {
                        zetButtonsUit()
                    }

                    // Shows the hint for 5000 ms. Each broadcast posts its own hide, so with
                    // overlapping broadcasts the text disappears 5 s after the first one.
                    i.action.equals("com.fentaza.jfkradio.toonPullToRefreshText") -> {
                        binding.pulltoRefreshText.visibility = View.VISIBLE
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            binding.pulltoRefreshText.visibility = View.GONE
                        }, 5000)
                    }

                    i.action.equals("com.fentaza.jfkradio.darkLighModeChanged") -> {

                        // Masking uiMode leaves only the night bits; UNDEFINED is treated like
                        // light mode, with the light background and plain curve.
                        when (context!!.getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                            Configuration.UI_MODE_NIGHT_NO -> {

                                binding.fragmentInformationTotal.setBackgroundColor(ContextCompat.getColor(context!!, R.color.stationappachtergrondkleurLight))
                                binding.imageViewCurveInformationFragment.setImageResource(R.drawable.bannercurve)
                            }

                            Configuration.UI_MODE_NIGHT_YES -> {

                                binding.fragmentInformationTotal.setBackgroundColor(ContextCompat.getColor(context!!, R.color.stationappachtergrondkleurDark))
                                binding.imageViewCurveInformationFragment.setImageResource(R.drawable.bannercurvegrijs)
                            }

                            Configuration.UI_MODE_NIGHT_UNDEFINED -> { // light mode

                                binding.fragmentInformationTotal.setBackgroundColor(ContextCompat.getColor(context!!, R.color.stationappachtergrondkleurLight))
                                binding.imageViewCurveInformationFragment.setImageResource(R.drawable.bannercurve)
                            }
                        }
                    }
                }
            }
        }

        // Each action gets its own registration of the same receiver; RECEIVER_NOT_EXPORTED means
        // only broadcasts sent from inside the app are delivered.
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.onAppBackgrounded"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.onAppForegrounded"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.metaDataReceived"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.mainPlayPressed"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.mainStopPressed"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.mainBuffering"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.updateInformationFragment"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.zetButtonsAan"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.zetButtonsUit"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.toonPullToRefreshText"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.darkLighModeChanged"),
            Context.RECEIVER_NOT_EXPORTED
        )

        // Keeps navigation inside the WebView: shouldOverrideUrlLoading loads the tapped URL
        // itself and returns true, so no outside browser opens. onPageFinished stops the refresh
        // spinner however the load began.
        binding.webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url: String = request?.url.toString()
                view?.loadUrl(url)
                return true
            }
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                binding.swipeRefreshLayoutInformationFragment.isRefreshing = false
            }
        }

        // Alpha 1 out of 255 makes the WebView almost fully transparent, so the fragment
        // background shows behind pages that set no colour of their own.
        binding.webview.setBackgroundColor(Color.argb(1, 0, 0, 0))

        binding.webview.settings.loadsImagesAutomatically = true
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.domStorageEnabled = true
        // Compatibility mode lets a secure page load some plain-HTTP subresources, such as images,
        // instead of blocking all of them.
        binding.webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        binding.webview.loadUrl(webvenster_url)

        // The spinner started by the swipe is cleared in onPageFinished above, not here.
        binding.swipeRefreshLayoutInformationFragment.setOnRefreshListener {
            binding.webview.loadUrl(webvenster_url)
        }

        binding.playStopButtonInformationFragment.setOnClickListener {

            // Only notifies the player service; the icon here changes later, when the
            // mainPlayPressed, mainStopPressed or mainBuffering broadcast arrives.
            requireActivity().sendBroadcast(Intent("com.fentaza.jfkradio.streamPlayerServicePlayPausePressed"))
        }

       // Tapping the artist area opens the JustPlayed activity; it can be disabled through
       // zetButtonsUit.
       binding.artiestInformationVeldInformationFragement.setOnClickListener  {
            val intent = Intent(requireContext(), JustPlayed::class.java)
            ContextCompat.startActivity(requireContext(), intent, null)
        }

        return binding.root
    }

    /**
     * Pairs with the registrations in onCreateView, so the receiver stops getting broadcasts once
     * the fragment's view is destroyed.
     */
    override fun onDestroyView() {
        Log.i(ContentValues.TAG, "stationAPP: onDestroyView InformationFragment")
        super.onDestroyView()

        // Needs the receiver registered in onCreateView; unregistering one instance removes all
        // eleven of its action registrations.
        requireActivity().unregisterReceiver(onBroadcast)
    }

    /**
     * Re-enables both controls and clears the grey tint; it mirrors zetButtonsUit, and both post
     * to the UI thread because they are called from the receiver.
     */
    private fun zetButtonsAan() {
        requireActivity().runOnUiThread {
            binding.playStopButtonInformationFragment.isEnabled = true
            binding.playStopButtonInformationFragment.colorFilter = null
            binding.artiestInformationVeldInformationFragement.isEnabled = true
        }
    }

    /**
     * Disables the play/stop button and artist area and greys the button with the shared filter,
     * so it looks inactive.
     */
    private fun zetButtonsUit() {
        requireActivity().runOnUiThread {
            binding.playStopButtonInformationFragment.isEnabled = false
            binding.playStopButtonInformationFragment.colorFilter = porterDuffColorFilter
            binding.artiestInformationVeldInformationFragement.isEnabled = false
        }
    }
}
