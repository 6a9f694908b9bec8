/*
 * Drives the player screen of the radio app: it shows the current track, album art, a rotating
 * banner, optional rotating ads and an action button, all filled from shared top-level values such
 * as banners, advertenties and lastPlayed. A single BroadcastReceiver, registered in onCreateView
 * and unregistered in onDestroyView, maps the app's internal broadcast actions to UI changes and
 * to starting or stopping the rotations. Each rotation is a self-reposting Runnable on its own
 * main-looper Handler, so clearing that Handler ends the pending step. Button presses go out as a
 * broadcast or open another activity.
 */
package com.fentaza.jfkradio

import android.content.BroadcastReceiver
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fentaza.jfkradio.databinding.FragmentMediaplayerBinding
import com.google.android.gms.cast.framework.CastButtonFactory

class Mediaplayer : Fragment() {

    /**
     * Runs on the main looper, so its callbacks may touch views. It carries both the banner
     * rotation Runnable and the delayed calls that start the cycles, so clearing it cancels both
     * at once.
     */
    val bannerHandler = Handler(Looper.getMainLooper())
    /**
     * Holds only the ad rotation Runnable, which lets the ads be stopped without touching the
     * banner timing.
     */
    val advertentieHandler = Handler(Looper.getMainLooper())
    /**
     * Index of the next ad to load. It rises only after an image has actually loaded, so the ad on
     * screen is always at this index minus one.
     */
    private var advertentieNummer: Int = 0
    /**
     * Index of the banner currently on screen. Zero means the first banner, which onCreateView
     * loads.
     */
    private var bannerNummer: Int = 0

    private lateinit var binding: FragmentMediaplayerBinding
    /**
     * Kept in a field so that onDestroyView unregisters the same instance that was registered.
     */
    private var onBroadcast: BroadcastReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflated anew on every onCreateView, so binding always points at the views of the
        // current view lifecycle.
        binding = FragmentMediaplayerBinding.inflate(layoutInflater, container, false);

        //laad albumart
        requireActivity().runOnUiThread {
            (Glide.with(this).load(logo_albumart).fitCenter().apply(RequestOptions.bitmapTransform(RoundedCorners(20)))).into(binding.albumArt)
        }

        //zet de banner achtergrond en kleur van mediaplayer
        if (bannerkleur_red in 0..255 && bannerkleur_green in 0..255 && bannerkleur_blue in 0..255) {
            // Color.rgb expects each component in 0..255. If any component is out of range, the
            // layout's own background stays.
            binding.bannerImageViewMediaplayerFragment.setBackgroundColor(Color.rgb(bannerkleur_red,bannerkleur_green,bannerkleur_blue))
        }
        // GONE rather than INVISIBLE, so the curve takes no space when banner_curved is false.
        binding.imageViewCurveMediaplayerFragment.setVisibility(if (banner_curved){View.VISIBLE} else {View.GONE})

        //laad eerste banner via internet
        if (banners.isNotEmpty()) {
            // Shows banners[0] straight away. startBannerCyclus only swaps banners after its first
            // 10 s delay, and stopBannerCyclus returns to this same image.
            requireActivity().runOnUiThread {
                (Glide.with(this).load(banners.get(0)).fitCenter()).into(binding.bannerImageViewMediaplayerFragment)
            }
        }


        //als er een actie is laad actie-knop met die afbeelding, anders laad standaardactie

        if (actie_zichtbaar) {
            // When an action is active its own image is shown. Otherwise standaardactie_image is
            // loaded, with the bundled actienu drawable shown until that load completes.
            requireActivity().runOnUiThread {
                (Glide.with(this).load(actie_img).fitCenter()).into(binding.actieButton)
            }
        } else {
            requireActivity().runOnUiThread {
                (Glide.with(this).load(standaardactie_image).placeholder(R.drawable.actienu).fitCenter()).into(binding.actieButton)

            }
        }


        //alles betreffende het ontvangen van intents
        onBroadcast = object : BroadcastReceiver() {

            // Each action is checked in its own if, not in an else chain, so the order of the
            // checks does not matter. An intent whose action is null matches none of them.
            override fun onReceive(ctxt: Context, intent: Intent) {

                if (intent.action.equals("com.fentaza.jfkradio.onAppBackgrounded")) {
                    // While the app is in the background, both rotations halt: pending steps are
                    // removed, the ad button is hidden and the first banner returns.
                    stopAdvertentieCyclus()
                    stopBannerCyclus()


                }

                if (intent.action.equals("com.fentaza.jfkradio.onAppForegrounded")) {
                    // Clearing first drops any rotation or start still pending. This keeps
                    // repeated foreground broadcasts from stacking several 10 s starts.
                    bannerHandler.removeCallbacksAndMessages(null)
                    bannerHandler.postDelayed({
                        if (advertentie_zichtbaar) {
                            startAdvertentieCyclus()
                        }
                        startBannerCyclus()
                    }, 10000)
                }


                // lastPlayed is read as rows of fields: row 0 is the newest track, field 1 its
                // title and field 2 its artist. The album art falls back to the bundled station
                // logo when lastPlayedAlbumart is empty.
                if (intent.action.equals("com.fentaza.jfkradio.metaDataReceived")) {
                    println("stationAPP: metaDataReceived in MAIN")
                    println(lastPlayed)

                    requireActivity().runOnUiThread {
                        binding.titelText.setText( lastPlayed[0][1])
                        binding.artiestText.setText( lastPlayed[0][2])
                        if (lastPlayedAlbumart.size > 0) {
                            // this@Mediaplayer is needed because a bare this inside the receiver
                            // refers to the BroadcastReceiver, not the fragment that Glide should
                            // tie the request to.
                            Glide.with(this@Mediaplayer).load(lastPlayedAlbumart[0]).fitCenter().apply(RequestOptions.bitmapTransform(RoundedCorners(20))).into(binding.albumArt)

                        } else {
                            Glide.with(this@Mediaplayer).load(R.drawable.jfkradio).fitCenter().apply(RequestOptions.bitmapTransform(RoundedCorners(20))).into(binding.albumArt)

                        }

                    }
                }
                // While buffering, the stop icon is already shown, so a press at that point goes
                // out as a stop.
                if (intent.action.equals("com.fentaza.jfkradio.mainBuffering")) {
                    requireActivity().runOnUiThread {
                        binding.titelText.setText("JFK Radio")
                        binding.artiestText.setText(getString(R.string.buffering))
                        binding.playStopButtonMediaplayerFragment.setImageResource(R.drawable.stop)
                    }
                }
                if (intent.action.equals("com.fentaza.jfkradio.mainPlayPressed")) {
                    requireActivity().runOnUiThread {
                        binding.titelText.setText("JFK Radio")
                        binding.artiestText.setText("The Refreshing Sounds From Ibiza")
                        binding.playStopButtonMediaplayerFragment.setImageResource(R.drawable.stop)
                    }
                }
                if (intent.action.equals("com.fentaza.jfkradio.mainStopPressed")) {
                    requireActivity().runOnUiThread {
                        binding.titelText.setText("JFK Radio")
                        binding.artiestText.setText("The Refreshing Sounds From Ibiza")
                        binding.playStopButtonMediaplayerFragment.setImageResource(R.drawable.play)
                    }
                }

                // These only swap the action button's image. Whether a press opens a page is
                // decided in its click listener from actie_zichtbaar.
                if (intent.action.equals("com.fentaza.jfkradio.actieButtonAan")) {
                    actieButtonAan()
                }

                if (intent.action.equals("com.fentaza.jfkradio.actieButtonUit")) {
                    actieButtonUit()
                }

                // Same restart as on foregrounding. The buttons are enabled at once, while the
                // rotations resume only after 10 s.
                if (intent.action.equals("com.fentaza.jfkradio.zetButtonsAan")) {
                    zetButtonsAan()
                    bannerHandler.removeCallbacksAndMessages(null)
                    bannerHandler.postDelayed({
                        if (advertentie_zichtbaar) {
                            startAdvertentieCyclus()
                        }
                        startBannerCyclus()
                    }, 10000)
                }

                // Disabling uses setEnabled, so the views stay on screen but ignore clicks.
                if (intent.action.equals("com.fentaza.jfkradio.zetButtonsUit")) {
                    zetButtonsUit()
                    stopAdvertentieCyclus()
                    stopBannerCyclus()
                }

                if (intent.action.equals("com.fentaza.jfkradio.darkLighModeChanged")) {

                    // Masking uiMode keeps only the night bits. UNDEFINED is treated the same as
                    // NO, so any state other than YES gets the light background and the normal
                    // curve.
                    when (context!!.getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                        Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                            binding.fragmentMediaplayerTotal.setBackgroundColor(ContextCompat.getColor(context!!, R.color.stationappachtergrondkleurLight));
                            binding.imageViewCurveMediaplayerFragment.setImageResource(R.drawable.bannercurve)
                        }

                        Configuration.UI_MODE_NIGHT_YES -> {
                            binding.fragmentMediaplayerTotal.setBackgroundColor(ContextCompat.getColor(context!!, R.color.stationappachtergrondkleurDark));
                            binding.imageViewCurveMediaplayerFragment.setImageResource(R.drawable.bannercurvegrijs)
                        }
                        Configuration.UI_MODE_NIGHT_NO -> {
                            binding.fragmentMediaplayerTotal.setBackgroundColor(ContextCompat.getColor(context!!, R.color.stationappachtergrondkleurLight));
                            binding.imageViewCurveMediaplayerFragment.setImageResource(R.drawable.bannercurve)
                        }
                    }

                }

                // During cast playback, SRC_ATOP paints the play/stop icon gray and the button is
                // disabled. RemotePlaybackStopped removes the filter and enables it again.
                if (intent.action.equals("com.fentaza.jfkradio.RemotePlaybackStarted")) {
                    val filter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)

                    binding.playStopButtonMediaplayerFragment.setColorFilter(filter)
                    binding.playStopButtonMediaplayerFragment.setEnabled(false)
                }
                if (intent.action.equals("com.fentaza.jfkradio.RemotePlaybackStopped")) {
                    binding.playStopButtonMediaplayerFragment.setColorFilter(null);
                    binding.playStopButtonMediaplayerFragment.setEnabled(true)
                }


            }
        }

        //Play en stop buttons in scherm
        binding.playStopButtonMediaplayerFragment.setOnClickListener(View.OnClickListener {
            // The fragment does not play or stop the stream itself. It only broadcasts the press,
            // and its icon changes once the mainPlayPressed, mainStopPressed or mainBuffering
            // broadcast comes back.
            requireActivity().sendBroadcast(Intent("com.fentaza.jfkradio.streamPlayerServicePlayPausePressed"))
        })

        binding.informatieView.setOnClickListener(View.OnClickListener {
            // ContextCompat.startActivity with null options behaves like a plain startActivity for
            // the JustPlayed screen.
            val intent = Intent(requireContext(), JustPlayed::class.java)
            ContextCompat.startActivity(requireContext(), intent, null)
        })

        binding.actieButton.setOnClickListener(View.OnClickListener {
            if (actie_zichtbaar) {
                // The address reaches Webbrowser through the shared webViewControllerURL, not
                // through an intent extra, so it must be set before the activity starts.
                webViewControllerURL = actie_url;
                val intent = Intent(requireContext(), Webbrowser::class.java)
                ContextCompat.startActivity(requireContext(), intent, null)
            }
        })

        binding.advertentieBtn.setOnClickListener(View.OnClickListener {
            // The minus one gives the ad now on screen. For example, after the first ad has loaded
            // advertentieNummer is 1, so advertentie_urls[0] opens. The two lists are indexed in
            // parallel.
            webViewControllerURL = advertentie_urls[advertentieNummer - 1];
            val intent = Intent(requireContext(), Webbrowser::class.java)
            ContextCompat.startActivity(requireContext(), intent, null)
        })



        // The same receiver is registered once per action. A single unregisterReceiver call
        // removes all of these registrations. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching it.
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.onAppBackgrounded"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.onAppForegrounded"), Context.RECEIVER_NOT_EXPORTED)

        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.metaDataReceived"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.mainPlayPressed"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.mainStopPressed"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.mainBuffering"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.actieButtonAan"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.actieButtonUit"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.zetButtonsAan"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.zetButtonsUit"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.darkLighModeChanged"), Context.RECEIVER_NOT_EXPORTED)

        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.RemotePlaybackStarted"), Context.RECEIVER_NOT_EXPORTED)
        requireActivity().registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.RemotePlaybackStopped"), Context.RECEIVER_NOT_EXPORTED)


        // Binds the layout's route button to the Cast framework, which shows and handles the
        // device picker.
        CastButtonFactory.setUpMediaRouteButton(requireContext(), binding.mediaRouteButton);

       // The cycles first start 1 s after the view is created. The ad cycle starts only when ads
       // are set to be visible. Posted on bannerHandler, so onDestroyView cancels a start still due.
       bannerHandler.postDelayed({
           if (advertentie_zichtbaar) {
               startAdvertentieCyclus()
           }
           startBannerCyclus()
       }, 1000)




        return binding.root

    }


    override fun onDestroyView() {
        Log.i(TAG, "stationAPP: onDestroyView MediaplayerFragment")
        super.onDestroyView()
        // Unregistering and clearing both Handlers stops broadcasts and delayed Runnables from
        // reaching binding after its views are gone.
        requireActivity().unregisterReceiver(onBroadcast)
        advertentieHandler.removeCallbacksAndMessages(null)
        bannerHandler.removeCallbacksAndMessages(null)

    }

    /**
     * Clears any running ad cycle before starting a new one, so repeated calls never run two
     * loops. The first ad appears after 10 s, and a new one follows every 10 s after that. With no
     * ads, or ads switched off, nothing is posted.
     */
    fun startAdvertentieCyclus() {
        println("stationAPP: startAdvertentieCyclus")
        advertentieHandler.removeCallbacksAndMessages(null)
        if (advertentie_zichtbaar && advertenties.isNotEmpty()) {
            advertentieNummer = 0
            advertentieHandler.postDelayed(object : Runnable {
                override fun run() {
                    veranderAdvertentie()
                    // Call the Runnable again after 10 seconds
                    advertentieHandler.postDelayed(this, 10000)
                }
            }, 10000)
        }
    }

    fun veranderAdvertentie() {
        println("stationAPP: veranderAdvertentie")
        // Once the index passes the last ad, the ad button is hidden through
        // stopAdvertentieCyclus. For example, with three ads, indexes 0, 1 and 2 load in turn, and
        // the step at index 3 hides the button.
        if (advertentieNummer > advertenties.size - 1) {
           stopAdvertentieCyclus()
        } else {
            Glide.with(this)
                .asBitmap()
                .load(advertenties[advertentieNummer])
                .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        binding.advertentieBtn.setImageBitmap(resource)
                        binding.advertentieBtn.setVisibility(View.VISIBLE)

                        // Advanced only on a successful load. A failed load leaves the index as it
                        // is, so the same ad is tried again on the next step.
                        advertentieNummer += 1
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}

                  })
        }
    }


    fun stopAdvertentieCyclus() {
        println("stationAPP: stopAdvertentieCyclus")
        advertentieHandler.removeCallbacksAndMessages(null)
        // Hiding the button here means it can only become visible again after a new ad has
        // finished loading.
        requireActivity().runOnUiThread {
           binding.advertentieBtn.setVisibility(View.GONE)
        }
    }


    fun startBannerCyclus() {
        println("stationAPP: startBannerCyclus")
        bannerHandler.removeCallbacksAndMessages(null)
        // Rotation needs at least two banners. With one banner, banners[0] from onCreateView
        // simply stays on screen.
        if ( banners.isNotEmpty() && banners.size > 1) {
            bannerNummer = 0
            bannerHandler.postDelayed(object : Runnable {
                override fun run() {
                    veranderBanner()
                    // Call the Runnable again after 10 seconds
                    bannerHandler.postDelayed(this, 10000)
                }
            }, 10000)
        }
    }

    fun veranderBanner() {
        println("stationAPP: veranderBanner")
        // The index is raised before loading, because banner 0 is already showing. With three
        // banners, the steps show 1 and 2, and the third step reaches 3, which passes the last
        // index and returns to banner 0 through stopBannerCyclus.
        bannerNummer += 1
        //als bannernummer langer is dan lijst-1, stop de cyclus en toon de eerste banner weer

        if (bannerNummer > banners.size - 1) {
           stopBannerCyclus()
        } else {
            (Glide.with(this).asBitmap().load(banners[bannerNummer]).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    binding.bannerImageViewMediaplayerFragment.setImageBitmap(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

            }))
        }
    }

    fun stopBannerCyclus() {
        println("stationAPP: stopBannerCyclus")
        // Besides cancelling pending banner steps, this also cancels any delayed cycle start
        // posted on bannerHandler, then puts banners[0] back on screen.
        bannerHandler.removeCallbacksAndMessages(null)
        requireActivity().runOnUiThread {
            if (banners.isNotEmpty()) {
                (Glide.with(this).load(banners[0]).fitCenter()).into(binding.bannerImageViewMediaplayerFragment)
            }
        }

        }


    /**
     * Loads actie_img without a placeholder, so the previous image stays until the new one
     * arrives.
     */
    private fun actieButtonAan() {
        requireActivity().runOnUiThread {
            (Glide.with(this).load(actie_img).fitCenter()).into(binding.actieButton)

        }
    }

    private fun actieButtonUit() {
        requireActivity().runOnUiThread {
            (Glide.with(this).load(standaardactie_image).placeholder(R.drawable.actienu).fitCenter()).into(binding.actieButton)

        }
    }

    /**
     * All four tappable views are switched together, so they are never left partly enabled.
     */
    private fun zetButtonsAan() {
        requireActivity().runOnUiThread {
            binding.playStopButtonMediaplayerFragment.setEnabled(true)
            binding.actieButton.setEnabled(true)
            binding.advertentieBtn.setEnabled(true)
            binding.informatieView.setEnabled(true)
        }
    }

    private fun zetButtonsUit() {
        requireActivity().runOnUiThread {
            binding.playStopButtonMediaplayerFragment.setEnabled(false)
            binding.actieButton.setEnabled(false)
            binding.advertentieBtn.setEnabled(false)
            binding.informatieView.setEnabled(false)
        }
    }

}
