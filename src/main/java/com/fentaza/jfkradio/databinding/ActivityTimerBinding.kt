/*
 * Holds typed references to the timer screen's banner, curve image, TimePicker and setWekkerBtn.
 * All of them are found by id once, when the binding is built.
 */
package com.fentaza.jfkradio.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TimePicker
import com.fentaza.jfkradio.R

/** View binding of R.layout.activity_timer, written by hand as there is no Gradle to generate it. */
class ActivityTimerBinding private constructor(val root: LinearLayout) {
    val fragmentTImerTotal: LinearLayout = root.findViewById(R.id.fragmentTImerTotal)
    val bannerImageViewTimer: ImageView = root.findViewById(R.id.bannerImageViewTimer)
    val imageViewCurveTimer: ImageView = root.findViewById(R.id.imageViewCurveTimer)
    val timerPicker: TimePicker = root.findViewById(R.id.timerPicker)
    val setWekkerBtn: Button = root.findViewById(R.id.setWekkerBtn)

    companion object {
        // The inflated root must be a LinearLayout, or the cast throws. With no parent, the root's
        // XML layout parameters are not applied.
        fun inflate(inflater: LayoutInflater) = ActivityTimerBinding(inflater.inflate(R.layout.activity_timer, null, false) as LinearLayout)
    }
}
