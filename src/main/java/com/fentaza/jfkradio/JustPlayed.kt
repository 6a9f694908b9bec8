package com.fentaza.jfkradio

import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.fentaza.jfkradio.databinding.ActivityJustPlayedBinding

/**
 * Lists the tracks played, newest first: MyService puts each new title at lastPlayed[0] as time,
 * title and artist.
 */
class JustPlayed : AppCompatActivity() {
    private lateinit var binding: ActivityJustPlayedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityJustPlayedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val regels = lastPlayed.map { "${it[0]}  ${it[1]} - ${it[2]}" }
        binding.justPlayedList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, regels)
    }
}
