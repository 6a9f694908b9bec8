package com.fentaza.jfkradio.databinding

import android.view.LayoutInflater
import android.widget.ListView
import com.fentaza.jfkradio.R

/** View binding of R.layout.activity_just_played, written by hand as there is no Gradle to generate it. */
class ActivityJustPlayedBinding private constructor(val root: ListView) {
    val justPlayedList: ListView = root.findViewById(R.id.justPlayedList)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityJustPlayedBinding(inflater.inflate(R.layout.activity_just_played, null, false) as ListView)
    }
}
