/*
 * Shows a settings screen whose three switches display and change the shared autoplay, albumart
 * and notificaties flags, saving each change to the "UserInfo" shared preferences under a key of
 * the same name. On creation it styles the banner from the shared colour, curve and image values.
 * It then picks the page background and curve drawable from the current night-mode bits. A
 * receiver registered in onCreate repeats that night-mode styling each time the
 * "darkLighModeChanged" action arrives, and onDestroy unregisters it, so those two calls must stay
 * paired.
 */
package com.fentaza.jfkradio

import android.content.BroadcastReceiver
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.fentaza.jfkradio.databinding.ActivitySetupBinding

class Setup : AppCompatActivity() {

    private lateinit var binding: ActivitySetupBinding
    /**
     * Nullable because the receiver is only built in onCreate; onDestroy hands this same instance
     * to unregisterReceiver.
     */
    var onBroadcast: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySetupBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        Log.i(TAG, "radioNED: autoplay = $autoplay")
        // The switches get their starting state here, before the listeners further down are
        // attached, so showing the saved values does not fire a listener and rewrite the
        // preferences.
        binding.autoPlaySwitch.isChecked = autoplay
        binding.albumartSwitch.isChecked = albumart
        binding.notificatiesSwitch.isChecked = notificaties

        // Color.rgb expects each component in 0..255, so the banner colour is only set when all
        // three fit; for example a red of 300 skips the call and the layout's own background
        // stays.
        if (bannerkleur_red in 0..255 && bannerkleur_green in 0..255 && bannerkleur_blue in 0..255) {
            binding.bannerImageViewSetup.setBackgroundColor(
                Color.rgb(
                    bannerkleur_red,
                    bannerkleur_green,
                    bannerkleur_blue
                )
            )
        }

        // The curve image under the banner is shown or removed entirely; GONE also frees its
        // layout space.
        if (banner_curved) {
            binding.imageViewCurveSetup.visibility = View.VISIBLE
        } else {
            binding.imageViewCurveSetup.visibility = View.GONE
        }

        //==============================================================================================
        //load the banner images

        if(banners.isNotEmpty()) {
            // Only the first banner is loaded; fitCenter scales it to fit the view while keeping
            // its aspect ratio.
            runOnUiThread {
                Glide.with(this)
                    .load(banners[0])
                    .fitCenter()
                    .into(binding.bannerImageViewSetup)
            }
        }

        //==============================================================================================
        //check if device is in darkmode or lightmode

        val context: Context = this.applicationContext
        // Masking uiMode keeps only the night bits, so other uiMode flags do not affect the match.
        // UNDEFINED is styled like light mode, and any value outside the three branches leaves the
        // colours unchanged because the when has no else.
        when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                //Consider the device in the dark mode state
                binding.fragmentSetupTotal.setBackgroundColor(ContextCompat.getColor(context, R.color.stationappachtergrondkleurDark))
                binding.imageViewCurveSetup.setImageResource(R.drawable.bannercurvegrijs)
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                //Consider the device in the light mode state
                binding.fragmentSetupTotal.setBackgroundColor(ContextCompat.getColor(context, R.color.stationappachtergrondkleurLight))
                binding.imageViewCurveSetup.setImageResource(R.drawable.bannercurve)
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                //Consider the device in the light mode state
                binding.fragmentSetupTotal.setBackgroundColor(ContextCompat.getColor(context, R.color.stationappachtergrondkleurLight))
                binding.imageViewCurveSetup.setImageResource(R.drawable.bannercurve)
            }
        }

        onBroadcast = object : BroadcastReceiver() {
            override fun onReceive(ctxt: Context, intent: Intent) {
                // The nullable action is compared with Kotlin's String? equals, so a broadcast
                // with no action gives false and nothing is restyled.
                if (intent.action.equals("com.fentaza.jfkradio.darkLighModeChanged")) {

                    //check if device is in darkmode or lightmode

                    val context: Context = applicationContext
                    when (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                        Configuration.UI_MODE_NIGHT_YES -> {
                            //Consider the device in the dark mode state
                            binding.fragmentSetupTotal.setBackgroundColor(ContextCompat.getColor(context, R.color.stationappachtergrondkleurDark))
                            binding.imageViewCurveSetup.setImageResource(R.drawable.bannercurvegrijs)
                        }
                        Configuration.UI_MODE_NIGHT_NO -> {
                            //Consider the device in the light mode state
                            binding.fragmentSetupTotal.setBackgroundColor(ContextCompat.getColor(context, R.color.stationappachtergrondkleurLight))
                            binding.imageViewCurveSetup.setImageResource(R.drawable.bannercurve)
                        }
                        Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                            //Consider the device in the light mode state
                            binding.fragmentSetupTotal.setBackgroundColor(ContextCompat.getColor(context, R.color.stationappachtergrondkleurLight))
                            binding.imageViewCurveSetup.setImageResource(R.drawable.bannercurve)
                        }
                    }
                }
            }
        }

        // RECEIVER_EXPORTED lets broadcasts sent by other apps reach this receiver as well as the
        // app's own.
        registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.darkLighModeChanged"),
            RECEIVER_EXPORTED
        )

        //listener for autoplay switch
        binding.autoPlaySwitch.setOnCheckedChangeListener { _, _ ->
            if (!binding.autoPlaySwitch.isChecked) {
                // The listener reads isChecked instead of its lambda argument. It updates the
                // shared flag first, so other screens see the change at once, then saves it with
                // apply, which commits in memory immediately and writes to disk in the background.
                autoplay = false
                Log.i(TAG, "stationAPP: autoplay OFF")
                val pref = this.getSharedPreferences("UserInfo", MODE_PRIVATE)
                val editor = pref.edit()
                editor.putBoolean("autoplay", autoplay)
                editor.apply()
            } else {
                autoplay = true
                Log.i(TAG, "stationAPP: autoplay ON")
                val pref = this.getSharedPreferences("UserInfo", MODE_PRIVATE)
                val editor = pref.edit()
                editor.putBoolean("autoplay", autoplay)
                editor.apply()
            }
        }

        //listener for albumart switch
        binding.albumartSwitch.setOnCheckedChangeListener { _, _ ->
            if (!binding.albumartSwitch.isChecked) {
                // Same pattern for album art: the shared flag changes first, then "albumart" is
                // saved without blocking the UI thread.
                albumart = false
                Log.i(TAG, "stationAPP: albumart OFF")
                val pref = this.getSharedPreferences("UserInfo", MODE_PRIVATE)
                val editor = pref.edit()
                editor.putBoolean("albumart", albumart)
                editor.apply()
            } else {
                albumart = true
                Log.i(TAG, "stationAPP: albumart ON")
                val pref = this.getSharedPreferences("UserInfo", MODE_PRIVATE)
                val editor = pref.edit()
                editor.putBoolean("albumart", albumart)
                editor.apply()
            }
        }

        //listener for notificaties switch
        binding.notificatiesSwitch.setOnCheckedChangeListener { _, _ ->
            if (!binding.notificatiesSwitch.isChecked) {
                // Same pattern for notifications, saved under the "notificaties" key.
                notificaties = false
                Log.i(TAG, "stationAPP: notificaties OFF")
                val pref = this.getSharedPreferences("UserInfo", MODE_PRIVATE)
                val editor = pref.edit()
                editor.putBoolean("notificaties", notificaties)
                editor.apply()
            } else {
                notificaties = true
                Log.i(TAG, "stationAPP: notificaties ON")
                val pref = this.getSharedPreferences("UserInfo", MODE_PRIVATE)
                val editor = pref.edit()
                editor.putBoolean("notificaties", notificaties)
                editor.apply()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate so the receiver does not outlive this activity and
        // keep touching its destroyed views.
        unregisterReceiver(onBroadcast)
    }
}
