/*
 * Shows each name in menuAangepast as a tile and turns a tap into an activity launch. The count
 * and the names are read from the global list on demand, so the adapter keeps no copy of it.
 * openMenuItem decides for each name whether it opens an in-app web page, an outside link or one
 * of the app's own screens.
 */
package com.fentaza.jfkradio

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * One tile per entry of menuAangepast. The list is read at every bind, because Start swaps in a
 * new one and then sends menuUpdated.
 */
class MenuAdapter : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    class MenuViewHolder(val tekst: TextView) : RecyclerView.ViewHolder(tekst)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MenuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.menu_item, parent, false) as TextView)

    override fun getItemCount() = menuAangepast.size

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val naam = menuAangepast[position]
        holder.tekst.text = naam
        // The listener is set again on every bind with this position's name, so a recycled holder
        // never opens the entry it showed before.
        holder.tekst.setOnClickListener { openMenuItem(holder.tekst, naam) }
    }

    private fun openMenuItem(view: TextView, naam: String) {
        val context = view.context
        // Names that are not fixed pages fall back to extra_menubuttons, and the first button with
        // an equal name wins. For example, an extra button named "whatsapp" yields a webpagina, so
        // it opens in Webbrowser and the wa.me link is never used.
        val webpagina = when (naam) {
            "hotkey" -> hotkey_url
            "programma" -> program_url
            "video" -> video_url
            "podcast" -> podcast_url
            "news" -> news_url
            "website" -> website_url
            else -> extra_menubuttons.firstOrNull { it.button_naam == naam }?.button_url
        }
        val link = when (naam) {
            "whatsapp" -> "https://wa.me/$whatsapp_nummer"
            "facebook" -> facebook_url
            "twitter" -> "https://twitter.com/$twitter_name"
            "instagram" -> "https://www.instagram.com/$instagram_name"
            "tiktok" -> tiktok_url
            else -> null
        }
        // Precedence runs in-app page first, then outside link, then the three built-in screens. A
        // name that matches none of them launches nothing.
        val intent = when {
            // Webbrowser reads its page from webViewControllerURL, as Mediaplayer hands it on
            webpagina != null -> {
                webViewControllerURL = webpagina
                Intent(context, Webbrowser::class.java)
            }
            link != null -> Intent(Intent.ACTION_VIEW, Uri.parse(link))
            naam == "just played" -> Intent(context, JustPlayed::class.java)
            naam == "timer" -> Intent(context, Timer::class.java)
            naam == "setup" -> Intent(context, Setup::class.java)
            else -> return
        }
        ContextCompat.startActivity(context, intent, null)
    }
}
