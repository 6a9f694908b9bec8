package com.fentaza.jfkradio.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.fentaza.jfkradio.R

/** View binding of R.layout.activity_start, written by hand as there is no Gradle to generate it. */
class ActivityStartBinding private constructor(val root: FrameLayout) {

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityStartBinding(inflater.inflate(R.layout.activity_start, null, false) as FrameLayout)
    }
}
