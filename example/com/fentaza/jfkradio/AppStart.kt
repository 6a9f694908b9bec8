package com.fentaza.jfkradio

import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, for a person to try (README): the stubs' station files served on 127.0.0.1,
 * the settings pointed there (AppTestBasis), the app opened from Start, and what the main screen
 * shows printed.
 */
class AppStart : AppTestBasis() {
    @Test
    fun hoofdscherm() {
        val main = startApp()
        val titel = main.findViewById<TextView>(R.id.titelText)
        val knop = main.findViewById<ImageButton>(R.id.playStopButtonMediaplayerFragment)
        Gastheer.pomp(50)
        val knopBijOpenen = main.resources.getResourceEntryName(shadowOf(knop.drawable).createdFromResId)
        val speeltBijOpenen = isPlaying
        val titelBijOpenen = "${titel.text} (played so far: ${lastPlayed.size})"
        Gastheer.pomp(15000) { lastPlayed.isNotEmpty() && titel.text == lastPlayed[0][1] }
        val tegels = main.findViewById<RecyclerView>(R.id.menuRecyclerView)
        tegels.measure(1080, 4000)
        tegels.layout(0, 0, 1080, 4000)
        println("=== main screen ===")
        println("on opening: button $knopBijOpenen, stream playing $speeltBijOpenen, title $titelBijOpenen")
        println("player: " + titel.text + " / " + main.findViewById<TextView>(R.id.artiestText).text)
        println("menu: " + (0 until tegels.childCount).map { (tegels.getChildAt(it) as TextView).text })
        println("just played: $lastPlayed")
    }
}
