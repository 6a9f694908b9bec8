/*
 * Shows the station menu as a two-column grid, with a banner, album art and a now-playing title
 * and artist line, and keeps them current from app-internal broadcasts. onCreateView builds the
 * views from shared top-level values such as the banner colour, the banner list and the
 * last-played data. It then registers one receiver that rewrites those views as playback,
 * metadata, menu or theme events arrive. The binding must exist before any broadcast can reach the
 * receiver, and onDestroyView unregisters that receiver. Pressing play/stop only sends a
 * broadcast; the icon changes when the matching playback broadcast comes back.
 */
package com.fentaza.jfkradio

import android.content.BroadcastReceiver
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fentaza.jfkradio.databinding.FragmentMenuBinding

class MenuFragment : Fragment() {
    /**
     * Assigned in onCreateView, before the receiver is registered, so every receiver branch and
     * both button helpers can reach the views through it.
     */
    private lateinit var binding: FragmentMenuBinding
    /**
     * Kept as a field so onDestroyView can pass the same instance to unregisterReceiver.
     */
    private var onBroadcast: BroadcastReceiver? = null
    /**
     * Built once and reused each time zetButtonsUit greys out the play/stop icon. SRC_ATOP paints
     * gray only over the icon's non-transparent pixels.
     */
    private val porterDuffColorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentMenuBinding.inflate(layoutInflater, container, false)
        // Two columns laid out top to bottom; items of different heights stagger within their
        // column.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.menuRecyclerView.layoutManager = staggeredGridLayoutManager
        // Tells the RecyclerView that adapter changes never resize the view itself, so
        // notifyDataSetChanged does not trigger a relayout of the parent.
        binding.menuRecyclerView.setHasFixedSize(true)
        binding.menuRecyclerView.adapter = MenuAdapter()

        // onCreateView already runs on the main thread, so runOnUiThread executes this block at
        // once rather than posting it.
        requireActivity().runOnUiThread {
            // RoundedCorners takes a radius in pixels. The same 20 px rounding is used for every
            // album-art load in this file, so the corners do not change when the artwork is
            // swapped.
            val requestOptions = RequestOptions().transform(RoundedCorners(20))
            Glide
                .with(this)
                .load(logo_albumart)
                .fitCenter()
                .apply(requestOptions)
                .into(binding.albumArtMenuFragment)
        }

        // Color.rgb needs each component in 0..255. If any component is outside that range, for
        // example red = -1, the call is skipped and the layout's own background stays.
        if (bannerkleur_red in 0..255 && bannerkleur_green in 0..255 && bannerkleur_blue in 0..255) {
            binding.bannerImageViewMenuFragment.setBackgroundColor(
                Color.rgb(
                    bannerkleur_red,
                    bannerkleur_green,
                    bannerkleur_blue
                )
            )
        }
        binding.imageViewCurveMenuFragment.visibility =
            if (banner_curved) View.VISIBLE else View.GONE

        // Only the first banner is shown. With an empty list, the banner keeps just the background
        // colour set above.
        if (banners.isNotEmpty()) {
            requireActivity().runOnUiThread {
                Glide
                    .with(this)
                    .load(banners[0])
                    .fitCenter()
                    .into(binding.bannerImageViewMenuFragment)
            }
        }

        // A single receiver instance serves every action registered below. That lets one
        // unregister call in onDestroyView remove all of them.
        onBroadcast = object : BroadcastReceiver() {
            // A receiver registered without a Handler is called on the main thread, so the
            // runOnUiThread wrappers below run their blocks immediately.
            override fun onReceive(ctxt: Context, i: Intent) {
                when (i.action) {
                    "com.fentaza.jfkradio.metaDataReceived" -> {
                        requireActivity().runOnUiThread {
                            // Expects lastPlayed to hold at least one row with at least three
                            // entries. Index 1 fills the title and index 2 fills the artist line.
                            binding.titelTextMenuFragment.text = lastPlayed[0][1]
                            binding.artiestTextMenuFragment.text = lastPlayed[0][2]
                            // With no artwork for the current track, the bundled station drawable
                            // is loaded instead, so the previous track's cover does not linger.
                            if (lastPlayedAlbumart.size > 0) {
                                val requestOptions = RequestOptions().transform(RoundedCorners(20))
                                Glide
                                    .with(this@MenuFragment)
                                    .load(lastPlayedAlbumart[0])
                                    .fitCenter()
                                    .apply(requestOptions)
                                    .into(binding.albumArtMenuFragment)
                            } else {
                                val requestOptions = RequestOptions().transform(RoundedCorners(20))
                                Glide
                                    .with(this@MenuFragment)
                                    .load(R.drawable.jfkradio)
                                    .fitCenter()
                                    .apply(requestOptions)
                                    .into(binding.albumArtMenuFragment)
                            }
                        }
                    }
                    "com.fentaza.jfkradio.mainBuffering" -> {
                        requireActivity().runOnUiThread {
                            binding.titelTextMenuFragment.text = "JFK Radio"
                            binding.artiestTextMenuFragment.text = getString(R.string.buffering)
                            // While buffering, the button already shows stop, so the user can
                            // cancel before audio starts.
                            binding.playStopButtonMenuFragment.setImageResource(R.drawable.stop)
                        }
                    }
                    "com.fentaza.jfkradio.mainPlayPressed" -> {
                        requireActivity().runOnUiThread {
                            binding.titelTextMenuFragment.text = "JFK Radio"
                            binding.artiestTextMenuFragment.text = "The Refreshing Sounds From Ibiza"
                            binding.playStopButtonMenuFragment.setImageResource(R.drawable.stop)
                        }
                    }
                    "com.fentaza.jfkradio.mainStopPressed" -> {
                        requireActivity().runOnUiThread {
                            binding.titelTextMenuFragment.text = "JFK Radio"
                            binding.artiestTextMenuFragment.text = "The Refreshing Sounds From Ibiza"
                            // Only this branch switches the icon back to play; play-pressed and
                            // buffering both show stop.
                            binding.playStopButtonMenuFragment.setImageResource(R.drawable.play)
                        }
                    }
                    "com.fentaza.jfkradio.zetButtonsAan" -> {
                        // Both helpers switch to the UI thread themselves, so they are called
                        // directly here.
                        zetButtonsAan()
                    }
                    "com.fentaza.jfkradio.zetButtonsUit" -> {
                        zetButtonsUit()
                    }
                    "com.fentaza.jfkradio.menuUpdated" -> {
                        println("stationAPP: menuUpdated Received by Menu Fragment")
                        println("menuAangepast = $menuAangepast")
                        println("menuAangepastTijdelijk = $menuAangepastTijdelijk")
                        requireActivity().runOnUiThread {
                            // The adapter is set in onCreateView before registration, so it is
                            // non-null here. The rebind picks up whatever the shared menu data now
                            // contains.
                            binding.menuRecyclerView.adapter!!.notifyDataSetChanged()
                        }
                    }
                    "com.fentaza.jfkradio.darkLighModeChanged" -> {
                        // Masking uiMode keeps only the night bits, so 0x21 becomes 0x20, which is
                        // UI_MODE_NIGHT_YES. UNDEFINED is handled exactly like NO, which gives the
                        // light background and the normal curve.
                        when (context!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                                binding.fragmetMenuTotal.setBackgroundColor(ContextCompat.getColor(context!!, R.color.stationappachtergrondkleurLight))
                                binding.imageViewCurveMenuFragment.setImageResource(R.drawable.bannercurve)
                            }
                            Configuration.UI_MODE_NIGHT_NO -> {
                                binding.fragmetMenuTotal.setBackgroundColor(ContextCompat.getColor(context!!, R.color.stationappachtergrondkleurLight))
                                binding.imageViewCurveMenuFragment.setImageResource(R.drawable.bannercurve)
                            }
                            Configuration.UI_MODE_NIGHT_YES -> {
                                binding.fragmetMenuTotal.setBackgroundColor(ContextCompat.getColor(context!!, R.color.stationappachtergrondkleurDark))
                                binding.imageViewCurveMenuFragment.setImageResource(R.drawable.bannercurvegrijs)
                            }
                        }
                    }
                }
            }
        }

        // Each action gets its own registerReceiver call on the same receiver.
        // RECEIVER_NOT_EXPORTED means broadcasts sent by other apps are not delivered. The
        // background and foreground actions have no branch in onReceive, so they pass through
        // without effect.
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
            onBroadcast, IntentFilter("com.fentaza.jfkradio.zetButtonsAan"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.zetButtonsUit"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.menuUpdated"),
            Context.RECEIVER_NOT_EXPORTED
        )
        requireActivity().registerReceiver(
            onBroadcast, IntentFilter("com.fentaza.jfkradio.darkLighModeChanged"),
            Context.RECEIVER_NOT_EXPORTED
        )

        // The click does not touch the icon; it waits for the mainPlayPressed, mainStopPressed or
        // mainBuffering broadcast to set it.
        binding.playStopButtonMenuFragment.setOnClickListener {
            println("stationAPP: playStopButton MediaplayerFragment")
            val intentStartCommand = Intent("com.fentaza.jfkradio.streamPlayerServicePlayPausePressed")
            requireActivity().sendBroadcast(intentStartCommand)
        }
        binding.artiestInformationVeldMenuFragement.setOnClickListener {
            val intent = Intent(requireContext(), JustPlayed::class.java)
            // Starts the activity with no options bundle, using the fragment's context.
            ContextCompat.startActivity(requireContext(), intent, null)
        }

        return binding.root
    }

    /**
     * Pairs with the registrations in onCreateView. Every action was registered on the one
     * receiver instance, so this single unregister removes them all each time the view is
     * destroyed.
     */
    override fun onDestroyView() {
        Log.i(TAG, "stationAPP: onDestroyView MenuFragment")
        super.onDestroyView()
        requireActivity().unregisterReceiver(onBroadcast)
    }

    /**
     * Reverses zetButtonsUit. Clearing the colour filter restores the icon's own colours.
     */
    fun zetButtonsAan() {
        requireActivity().runOnUiThread {
            binding.playStopButtonMenuFragment.isEnabled = true
            binding.playStopButtonMenuFragment.colorFilter = null
            binding.artiestInformationVeldMenuFragement.isEnabled = true
            binding.menuRecyclerView.isEnabled = true
        }
    }

    /**
     * Disables the play/stop button and the track-info area and greys the icon. The receiver still
     * runs, so text and artwork keep updating while the controls are off.
     */
    fun zetButtonsUit() {
        requireActivity().runOnUiThread {
            binding.playStopButtonMenuFragment.isEnabled = false
            binding.playStopButtonMenuFragment.colorFilter = porterDuffColorFilter
            binding.artiestInformationVeldMenuFragement.isEnabled = false
            binding.menuRecyclerView.isEnabled = false
        }
    }
}
