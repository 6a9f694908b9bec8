/*
 * Launch screen that reads three stored switches, starts the background media service if it is not
 * already running, and downloads the station settings before the main screen opens. fetchJson
 * checks connectivity, requests stationAPPJsonURL, copies the parsed fields into shared top-level
 * variables and builds a temporary menu list. It then starts fetchJson2 and calls startStationAPP
 * without waiting, so the second file may finish after MainActivity is already open. fetchJson2
 * sets banner colour, logos and tiktok, extends the menu, publishes it as menuAangepast and
 * broadcasts the change. Losing the first file ends the app through a dialog, while a failed
 * second file is only logged.
 */
package com.fentaza.jfkradio

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ContentValues.TAG
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.util.Util
import com.fentaza.jfkradio.databinding.ActivityStartBinding
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class Start : AppCompatActivity() {
    /**
     * One client serves both requests, which are queued on its own worker threads rather than the
     * main thread.
     */
    private val client = OkHttpClient()
    private lateinit var binding: ActivityStartBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStartBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // -------------------- Check for notifications --------------------------- //
        notificaties = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getBoolean("notificaties", true)
        // As with notificaties, each switch in the UserInfo preferences defaults to true when the
        // key has never been stored.
        autoplay = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getBoolean("autoplay", true)
        albumart = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getBoolean("albumart", true)
        // ------------------- Check if service is running ------------------------ //
        if(!isMyServiceRunning(MyService::class.java)) {
            println("stationAPP: SERVICE NOT RUNNING")
            // Skipped when isMyServiceRunning already finds the service, so reopening the launch
            // screen does not start it again.
            Util.startForegroundService(this, Intent(this, MyService::class.java))
        }
        // ------------------- Check if settings are loaded ----------------------- //
        // Once station.json is parsed, startStationAPP opens the main activity after 3.5 seconds
        fetchJson()
    }
    // ------------------- Start main activity ------------------------- //
    fun startStationAPP() {
        // Called from fetchJson's response callback once station.json is parsed, so abonnement
        // holds the value that file gives.
        println("stationAPP: postDelayed 3,5 seconden")
        // A station without a subscription never reaches MainActivity; the dialog is the only way
        // out. runOnUiThread is needed because this method is called from an OkHttp callback
        // thread.
        if (!abonnement) {
            runOnUiThread {
                val dlgAlert = AlertDialog.Builder(this, R.style.DialogTheme).create()
                dlgAlert.setTitle("No subscription for JFK Radio")
                dlgAlert.setMessage("The JFK Radio radio app has no valid subscription (anymore) with radioplatform.example.")
                dlgAlert.setButton(
                    DialogInterface.BUTTON_NEGATIVE, "Oke"
                ) { dialog1, _ ->
                    dialog1.dismiss()
                    // moveTaskToBack hides the task first, then System.exit ends the whole process
                    // rather than only this activity.
                    this.moveTaskToBack(true)
                    System.exit(-1);
                }
                // show it
                if (!isFinishing) {
                    // Not shown once the activity is finishing, for example when the user left
                    // during the download, because its window may no longer accept a dialog.
                    dlgAlert.show()
                }
            }
        } else {
            // Posted to the main looper because the caller runs on a worker thread. Start does not
            // call finish, so it stays below MainActivity in the back stack.
            Handler(Looper.getMainLooper()).postDelayed({
                startActivity(Intent(this, MainActivity::class.java))
            }, 3500) // 3.5 seconds
        }
    }

    // ------------------- Check if background service is running ---------------------- //
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Matches by fully qualified class name. On newer Android versions this list only holds
        // the app's own services, which is all this check needs.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    // ------------------- Check if StationAPP settings can be loaded ---------------------- //
    private fun fetchJson() {
        // Without a usable transport no request is made and the closing dialog in the else branch
        // appears at once.
        if(isNetworkAvailable()) {
            val request = Request.Builder().url(stationAPPJsonURL).build()

            // Both callbacks run on an OkHttp worker thread, so anything touching views goes
            // through runOnUiThread.
            client.newCall(request).enqueue(object : Callback {

                override fun onResponse(call: Call, response: Response) {
                    Log.i(TAG, "stationAPP: stationAPPJsonURL START aan het laden")
                    // The body can be read only once; a missing body gives null here, which
                    // fromJson turns into a null result.
                    val body = response.body?.string()
                    val gson = GsonBuilder().create()
                    try {
                        // A null result, from an empty body or no body, is turned into
                        // JsonParseException so it takes the same dialog path as malformed JSON.
                        val parsedSettings = gson.fromJson(body, StationAPP::class.java) ?: throw JsonParseException("station.json is empty")
                        abonnement = parsedSettings.abonnement
                        actie_zichtbaar = parsedSettings.actie_zichtbaar
                        actie_img = parsedSettings.actie_img
                        actie_url = parsedSettings.actie_url
                        advertentie_zichtbaar = parsedSettings.advertentie_zichtbaar
                        advertenties = parsedSettings.advertenties
                        advertentie_urls = parsedSettings.advertentie_urls
                        webvenster_zichtbaar = parsedSettings.webvenster_zichtbaar
                        webvenster_url = parsedSettings.webvenster_url
                        banners = parsedSettings.banners
                        hotkey_url = parsedSettings.hotkey_url
                        news_url = parsedSettings.news_url
                        program_url = parsedSettings.program_url
                        video_url = parsedSettings.video_url
                        podcast_url = parsedSettings.podcast_url
                        website_url = parsedSettings.website_url
                        mail_url = parsedSettings.mail_url
                        whatsapp_nummer = parsedSettings.whatsapp_nummer
                        facebook_url = parsedSettings.facebook_url
                        facebook_id = parsedSettings.facebook_id
                        twitter_name = parsedSettings.twitter_name
                        instagram_name = parsedSettings.instagram_name

                        // Alleen wanneer stream_url is aangepast de service daarvan op de hoogte stellen
                        if(stream_url != parsedSettings.stream_url) {
                            stream_url = parsedSettings.stream_url
                            // Service op de hoogt stellen dat de stream_url veranderd is
                            applicationContext.sendBroadcast(Intent("com.fentaza.jfkradio.streamPlayerServiceChangeStreamurl"))
                        }
                        // Each item is inserted at index 0, so the last check ends up first. With
                        // every field filled the order is hotkey, whatsapp, facebook, twitter,
                        // instagram, tiktok, programma, video, podcast, news, website, just
                        // played, timer, setup. tiktok comes from station2.json, so fetchJson2
                        // puts it in its place.
                        menuAangepastTijdelijk = arrayListOf("just played","timer","setup")
                        if(website_url != "") { menuAangepastTijdelijk.add(0,"website") }
                        if(news_url != "") { menuAangepastTijdelijk.add(0,"news") }
                        if(podcast_url != "") { menuAangepastTijdelijk.add(0,"podcast") }
                        if(video_url != "") { menuAangepastTijdelijk.add(0,"video") }
                        if(program_url != "") { menuAangepastTijdelijk.add(0,"programma") }
                        if(instagram_name != "") { menuAangepastTijdelijk.add(0,"instagram") }
                        if(twitter_name != "") { menuAangepastTijdelijk.add(0,"twitter") }
                        // Facebook needs both the page URL and the id; either one empty leaves the
                        // item out.
                        if(facebook_url != "" && facebook_id != "") { menuAangepastTijdelijk.add(0,"facebook") }
                        if(whatsapp_nummer != "") { menuAangepastTijdelijk.add(0,"whatsapp") }
                        if(hotkey_url != "") { menuAangepastTijdelijk.add(0,"hotkey") }

                        // fetchJson2 only queues its request, so startStationAPP runs straight
                        // away. menuAangepastTijdelijk is complete before the second request
                        // starts.
                        fetchJson2()
                        startStationAPP()
                    } catch (e: JsonParseException) {
                        println("stationAPP: Error")
                        runOnUiThread {
                            val dlgAlert = AlertDialog.Builder(this@Start, R.style.DialogTheme).create()
                            dlgAlert.setTitle("Problem loading JFK Radio")
                            dlgAlert.setMessage("The JFK Radio radio app will close, please try again later.")
                            dlgAlert.setButton(
                                DialogInterface.BUTTON_NEGATIVE, "Oke"
                            ) { dialog1, _ ->
                                dialog1.dismiss()
                                this@Start.moveTaskToBack(true)
                                System.exit(-1);
                            }
                            // show it
                            if (!isFinishing) {
                                dlgAlert.show()
                            }
                        }
                    }
                }

                // Called for connection errors, timeouts and cancellations; the user gets the same
                // closing dialog as for a bad file.
                override fun onFailure(call: Call, e: IOException) {
                    println("stationAPP: Error")
                    runOnUiThread {
                        val dlgAlert = AlertDialog.Builder(this@Start, R.style.DialogTheme).create()
                        dlgAlert.setTitle("Problem loading JFK Radio")
                        dlgAlert.setMessage("The JFK Radio radio app will close, please try again later.")
                        dlgAlert.setButton(
                            DialogInterface.BUTTON_NEGATIVE, "Oke"
                        ) { dialog1, _ ->
                            dialog1.dismiss()
                            this@Start.moveTaskToBack(true)
                            System.exit(-1);
                        }
                        // show it
                        if (!isFinishing) {
                            dlgAlert.show()
                        }
                    }
                }
            })
        } else {
            // Already on the main thread here from onCreate, but the dialog code matches the
            // callback branches.
            println("stationAPP: Error")
            runOnUiThread {
                val dlgAlert = AlertDialog.Builder(this, R.style.DialogTheme).create()
                dlgAlert.setTitle("No internet for JFK Radio")
                dlgAlert.setMessage("The JFK Radio radio app needs a working internet connection. Please check your connection and try again. The JFK Radio will close after pressing oke.")
                dlgAlert.setButton(
                    DialogInterface.BUTTON_NEGATIVE, "Oke"
                ) { dialog1, _ ->
                    dialog1.dismiss()
                    this.moveTaskToBack(true)
                    System.exit(-1);
                }
                // show it
                if (!isFinishing) {
                    dlgAlert.show()
                }
            }
        }
    }

    /**
     * There is no network check of its own; it runs only after fetchJson has received a response.
     */
    private fun fetchJson2() {
        val request = Request.Builder().url(stationAPPJsonURL2).build()

        client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {
                Log.i(TAG, "stationAPP: stationAPPJsonURL2 START aan het laden")
                val body = response.body?.string()
                val gson = GsonBuilder().create()
                try {
                    val parsedSettings = gson.fromJson(body, StationAPP2::class.java) ?: throw JsonParseException("station2.json is empty")
                    print(parsedSettings)
                    bannerkleur_red = parsedSettings.bannerkleur_red
                    bannerkleur_green = parsedSettings.bannerkleur_green
                    bannerkleur_blue = parsedSettings.bannerkleur_blue
                    // Always false, whatever the second file contains.
                    banner_curved = false
                    standaardactie_image = parsedSettings.standaardactie_image
                    // The colour changes only when all three parts are in range; otherwise
                    // stationappBannerKleur keeps its earlier value. Example: 255, 128, 0 gives
                    // opaque orange 0xFFFF8000, while 256 for red leaves the old colour in place.
                    if(bannerkleur_red in 0..255) {
                        if(bannerkleur_green in 0..255) {
                            if(bannerkleur_blue in 0..255) {
                                stationappBannerKleur = Color.rgb(bannerkleur_red, bannerkleur_green, bannerkleur_blue)
                            }
                        }
                    }
                    logo_minimediaplayer = parsedSettings.logo_minimediaplayer
                    logo_albumart = parsedSettings.logo_albumart
                    tiktok_name = parsedSettings.tiktok_name
                    tiktok_url = parsedSettings.tiktok_url
                    // tiktok goes after instagram and before programma, past the items of
                    // menuBasis ahead of it that this station has
                    if(tiktok_url != "" && tiktok_name != "") {
                        // The insert index is the number of current menu entries that appear in
                        // menuBasis before "tiktok". Example: if two entries of the list are found
                        // in that part of menuBasis, tiktok is inserted at index 2.
                        menuAangepastTijdelijk.add(menuAangepastTijdelijk.count { it in menuBasis.subList(0, menuBasis.indexOf("tiktok")) }, "tiktok")
                    }
                    extra_menubuttons = parsedSettings.extra_menubuttons
                    for(extra_menubutton in extra_menubuttons) {
                        // Each extra button goes to index 0, so they end up ahead of everything
                        // else in reverse order. Example: extra buttons A then B give B, A, then
                        // the rest of the list.
                        menuAangepastTijdelijk.add(0, extra_menubutton.button_naam)
                    }

                    // menuAangepast now refers to the same list object as menuAangepastTijdelijk,
                    // not a copy. It is only replaced when the second file parses.
                    menuAangepast = menuAangepastTijdelijk

                    // Update menu and banner
                    applicationContext.sendBroadcast(Intent("com.fentaza.jfkradio.menuUpdated"))
                } catch(e: JsonParseException) {
                    // A bad second file is only logged. menuAangepast and the banner values stay
                    // as they were, and no update broadcast is sent.
                    println( "stationAPP: Error2")
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                // A failed request is handled the same way: the app keeps running with the
                // settings from the first file.
                println( "stationAPP: Error2")
            }
        })
    }

    // ------------------- Check if there is an internet connection ---------------------- //
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network or when its capabilities cannot be read.
        val activeNetwork = connectivityManager.activeNetwork ?:return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?:return false
        // Only Wi-Fi, cellular, Ethernet and Bluetooth count. A network that reports none of these
        // transports is treated as offline, and the no-internet dialog follows.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
            else -> false
        }
    }
}
