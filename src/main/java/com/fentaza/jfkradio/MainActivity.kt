/*
 * Builds the main screen as a ViewPager2 of page factories and turns system events into
 * app-internal broadcasts. Lifecycle changes (onStart, onStop), default-network changes and the
 * menuUpdated broadcast each become one or more broadcasts that the pages and other receivers act
 * on. The receiver and the network callback are registered in onCreate and released in onDestroy,
 * so they live from one to the other of those calls.
 */
package com.fentaza.jfkradio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.fentaza.jfkradio.databinding.ActivityMainBinding

/**
 * Main screen: the player, the menu and, when webvenster_zichtbaar, the web window as pages to
 * swipe between. It sends the app-wide broadcasts the fragments follow.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private var onBroadcast: BroadcastReceiver? = null

    /**
     * Follows the system's default network only. A network becoming available sends zetButtonsAan,
     * and losing it sends zetButtonsUit.
     */
    private val netwerkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            sendBroadcast(Intent("com.fentaza.jfkradio.zetButtonsAan"))
        }

        override fun onLost(network: Network) {
            sendBroadcast(Intent("com.fentaza.jfkradio.zetButtonsUit"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // These are factories rather than instances, because FragmentStateAdapter calls
        // createFragment whenever it needs a page and each call builds a new fragment. The order
        // is Mediaplayer at 0, MenuFragment at 1, and Information at 2 only when
        // webvenster_zichtbaar is true at creation. Changing that flag later adds or removes no
        // page until the activity is created again.
        val paginas = mutableListOf<() -> Fragment>({ Mediaplayer() }, { MenuFragment() })
        if (webvenster_zichtbaar) {
            paginas.add { Information() }
        }
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = paginas.size
            override fun createFragment(position: Int) = paginas[position]()
        }
        // Every page stays alive, so all of them follow the broadcasts.
        binding.viewPager.offscreenPageLimit = paginas.size - 1
        // Runs after the first layout, when the pages exist: they show what they missed before.
        binding.viewPager.post {
            if (isPlaying) {
                sendBroadcast(Intent("com.fentaza.jfkradio.mainPlayPressed"))
            }
            if (lastPlayed.isNotEmpty()) {
                sendBroadcast(Intent("com.fentaza.jfkradio.metaDataReceived"))
            }
        }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // the third page, when there is one, is Information
                if (position == 2) {
                    sendBroadcast(Intent("com.fentaza.jfkradio.toonPullToRefreshText"))
                }
            }
        })

        // Turns menuUpdated into two broadcasts. The first is actieButtonAan or actieButtonUit,
        // chosen by actie_zichtbaar as it stands when the broadcast arrives, and the second is
        // updateInformationFragment.
        onBroadcast = object : BroadcastReceiver() {
            override fun onReceive(ctxt: Context, intent: Intent) {
                if (intent.action.equals("com.fentaza.jfkradio.menuUpdated")) {
                    sendBroadcast(Intent(if (actie_zichtbaar) "com.fentaza.jfkradio.actieButtonAan" else "com.fentaza.jfkradio.actieButtonUit"))
                    sendBroadcast(Intent("com.fentaza.jfkradio.updateInformationFragment"))
                }
            }
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        registerReceiver(onBroadcast, IntentFilter("com.fentaza.jfkradio.menuUpdated"), Context.RECEIVER_NOT_EXPORTED)
        getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(netwerkCallback)
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop alternate, so foregrounded and backgrounded also alternate. A
        // recreated activity sends backgrounded and then foregrounded again.
        sendBroadcast(Intent("com.fentaza.jfkradio.onAppForegrounded"))
    }

    override fun onStop() {
        super.onStop()
        sendBroadcast(Intent("com.fentaza.jfkradio.onAppBackgrounded"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes both registrations made in onCreate. Leaving either in place would keep this
        // destroyed activity receiving and sending broadcasts.
        unregisterReceiver(onBroadcast)
        getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(netwerkCallback)
    }
}
