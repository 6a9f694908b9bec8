package com.fentaza.jfkradio

/**
 * Whether playback runs locally on the device or remotely.
 */
enum class PlaybackLocation {
    /**
     * LOCAL plays on this device, REMOTE plays on another device.
     */
    LOCAL, REMOTE
}
