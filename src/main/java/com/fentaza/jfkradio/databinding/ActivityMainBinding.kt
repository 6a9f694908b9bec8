package com.fentaza.jfkradio.databinding

import android.view.LayoutInflater
import androidx.viewpager2.widget.ViewPager2
import com.fentaza.jfkradio.R

/** View binding of R.layout.activity_main, written by hand as there is no Gradle to generate it. */
class ActivityMainBinding private constructor(val root: ViewPager2) {
    val viewPager: ViewPager2 = root.findViewById(R.id.viewPager)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as ViewPager2)
    }
}
