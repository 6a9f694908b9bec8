package com.fentaza.jfkradio

/**
 * One extra menu button from station2.json: the name shown on its tile and the page it opens in
 * Webbrowser.
 */
data class ExtraMenubutton(
    val button_naam: String,
    val button_url: String
)
