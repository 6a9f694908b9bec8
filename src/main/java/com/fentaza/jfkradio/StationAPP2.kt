/*
 * Read-only extra station settings: social links, image strings, a banner colour split into three
 * integer channels, and a list of ExtraMenubutton.
 */
package com.fentaza.jfkradio

data class StationAPP2(
    val tiktok_name:String,
    val tiktok_url:String,
    val standaardactie_image:String,
    val bannerkleur_red:Int,
    val bannerkleur_green:Int,
    val bannerkleur_blue:Int,
    val logo_minimediaplayer:String,
    val logo_albumart:String,
    val extra_menubuttons:List<ExtraMenubutton>
    ) {
}
