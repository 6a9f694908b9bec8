/*
 * Holds the app's shared settings as top-level declarations: fixed station identity as
 * compile-time constants, plus mutable defaults for URLs, banner and ad lists, menu order, timer
 * flags and playback state. Because these are package-level vars with no accessors or
 * synchronization, any code in the module can read or overwrite them, and readers see whatever was
 * last assigned. Several URLs start at one placeholder error page and many strings start empty, so
 * those defaults are what readers get until the values are replaced.
 */
package com.fentaza.jfkradio

import android.graphics.Bitmap
import android.graphics.Color

const val appID = "com.fentaza.jfkradio"
const val station_name = "Seaside FM"
const val station_logo_name = "jfkradio.png"
const val station_slogan = "The Refreshing Sounds From Ibiza"
const val playstore_url = "https://apps.apple.com/nl/app/app/idYOUR_APP_ID?mt=8"
var actie_zichtbaar = true
var actie_url = "https://apphost.example/error/"
var actie_img = ""
var advertentie_zichtbaar = false
var webvenster_zichtbaar = false
var wekkerAan = false
var wekkerUren = 0
var wekkerMinuten = 0
var timerAan = false

var stream_url = "http://203.0.113.10/stream"

var news_url             = "https://apphost.example/error/"
var hotkey_url           = "https://apphost.example/error/"
var facebook_url         = ""
var facebook_id          = ""
var twitter_name         = ""
var instagram_name       = ""
var podcast_url          = "https://apphost.example/error/"
var program_url          = "https://apphost.example/error/"
var video_url            = "https://apphost.example/error/"
var whatsapp_nummer      = ""
var tiktok_url           = ""
var tiktok_name          = ""
/**
 * A read-only List, so changing the banners means assigning a new list rather than editing this
 * one.
 */
var banners              = listOf("https://apphost.example/wp-content/themes/hello-elementor/upload/banners/c3c16bb9fee3362de6c13c05edd78f36main_1000x255.png")
var banner_curved        = false
/**
 * Color.rgb expects each component in 0–255; for example 10, 14, 37 packs to 0xFF0A0E25 with full
 * alpha.
 */
var bannerkleur_red      = 10
var bannerkleur_green    = 14
var bannerkleur_blue     = 37
/**
 * Computed once from the three components above. Later changes to those vars do not update this
 * value, so assign it again after changing them.
 */
var stationappBannerKleur = Color.rgb(bannerkleur_red, bannerkleur_green, bannerkleur_blue)
/**
 * listOf("") holds one empty string, so size is 1 and isEmpty() is false even though no ad is set.
 */
var advertenties         = listOf("")
var advertentie_urls     = listOf("")
var mail_url             = ""
var website_url          = "https://apphost.example/error/"
var logo_minimediaplayer = ""
var logo_albumart        = ""
var standaardactie_image = ""

var extra_menubuttons = listOf<ExtraMenubutton>()

/**
 * val fixes only the reference; arrayListOf is mutable, so contents can still change. The three
 * lists start with the same 14 entries but are separate instances, so editing one leaves the
 * others as they were.
 */
val menuBasis = arrayListOf( "hotkey", "whatsapp", "facebook", "twitter", "instagram", "tiktok", "programma", "just played", "video", "podcast", "news", "website", "timer", "setup" )
var menuAangepast             = arrayListOf( "hotkey", "whatsapp", "facebook", "twitter", "instagram", "tiktok", "programma", "just played", "video", "podcast", "news", "website",  "timer", "setup" )
var menuAangepastTijdelijk    = arrayListOf( "hotkey", "whatsapp", "facebook", "twitter", "instagram", "tiktok", "programma", "just played", "video", "podcast", "news", "website", "timer", "setup" )

var timerTijd = 15
var webViewControllerURL = ""

var autoplay = true
var albumart = true
var notificaties = true

var abonnement = true
var webvenster_url = "https://apphost.example/error/"

// *** App gegevens
var isPlaying = false

var stationAPPJsonURL = "https://apphost.example/wp-content/themes/hello-elementor/uploads/json/station.json"
var stationAPPJsonURL2 = "https://apphost.example/wp-content/themes/hello-elementor/uploads/json/station2.json"

/**
 * Nothing here keeps these two lists the same length or in step with each other.
 */
var lastPlayed = mutableListOf<List<String>>()
var lastPlayedAlbumart = mutableListOf<Bitmap>()

/**
 * Nullable, so readers must handle null even though it starts as LOCAL.
 */
var mLocation: PlaybackLocation? = PlaybackLocation.LOCAL
