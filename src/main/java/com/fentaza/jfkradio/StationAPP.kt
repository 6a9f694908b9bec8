/*
 * Holds one station's app settings as read-only values: on/off flags next to the image or URL
 * strings they go with, lists of strings, and link fields up to the stream URL.
 */
package com.fentaza.jfkradio

/**
 * As a data class, equals, hashCode, copy and toString all draw on all 23 constructor properties,
 * so two instances are equal only when every field matches.
 */
data class StationAPP(
    val abonnement:Boolean,
    val actie_zichtbaar:Boolean,
    val actie_img:String,
    val actie_url:String,
    val advertentie_zichtbaar:Boolean,
    val advertenties:List<String>,
    val advertentie_urls:List<String>,
    val webvenster_zichtbaar:Boolean,
    val webvenster_url:String,
    val banners:List<String>,
    val news_url:String,
    val program_url:String,
    val hotkey_url:String,
    val video_url:String,
    val podcast_url:String,
    val website_url:String,
    val mail_url:String,
    val whatsapp_nummer:String,
    val facebook_url:String,
    val facebook_id:String,
    val twitter_name:String,
    val instagram_name:String,
    val stream_url:String
) {
}
