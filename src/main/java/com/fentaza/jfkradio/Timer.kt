/*
 * Lets the user set a sleep timer in minutes and a wake-up alarm time, and styles its banner and
 * background from shared top-level settings. onCreate first restores the seek bar, minute text,
 * time picker and button labels from timerTijd, timerAan, wekkerAan, wekkerUren and wekkerMinuten,
 * and then wires the listeners. The set buttons only send app-specific broadcasts (startTimer,
 * stopTimer, startWekker, stopWekker); no timing is done in this screen. A registered receiver
 * repeats the dark/light styling when a mode-change broadcast arrives, and onDestroy unregisters
 * it.
 */
package com.fentaza.jfkradio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.fentaza.jfkradio.databinding.ActivityTimerBinding

/**
 * The activity holds no timer state of its own beyond the binding and the receiver; the chosen
 * minutes live in onCreate locals that the listeners capture and update.
 */
class Timer : AppCompatActivity() {

    private lateinit var binding: ActivityTimerBinding
    /**
     * It is assigned and registered in onCreate and unregistered in onDestroy, and those two calls
     * must stay paired, because unregistering a receiver that was never registered throws.
     */
    private lateinit var onBroadcast: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        // Start from timerTijd, the minutes the text and bar show when the screen opens.
        var minutenTimer:Int=timerTijd
        // Milliseconds are kept beside the minutes because the start broadcast carries
        // milliseconds; for example, timerTijd 30 gives 1800000.
        var minutenTimerInMiliseconden:Long=(timerTijd*60000).toLong()
        super.onCreate(savedInstanceState)
        binding = ActivityTimerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val progresBalk=findViewById<SeekBar>(R.id.seekBar)
        val minutenTekst=findViewById<TextView>(R.id.minutenText)
        val setTimerButton=findViewById<Button>(R.id.setTimerBtn)
        minutenTekst.text=(timerTijd.toString()+" "+getString(R.string.minuten))
        progresBalk.setProgress(timerTijd)

        // The banner colour is applied only when all three components lie in 0..255; otherwise the
        // layout's own background stays.
        if(bannerkleur_red in 0..255 && bannerkleur_green in 0..255 && bannerkleur_blue in 0..255)
            binding.bannerImageViewTimer.setBackgroundColor(Color.rgb(bannerkleur_red, bannerkleur_green, bannerkleur_blue))                 //bannerkleur uit meegegeven waardes

        binding.imageViewCurveTimer.visibility=if(banner_curved) View.VISIBLE else View.GONE           //Stel zichtbaarheid curve in

        // Only the first entry of banners is loaded, scaled with fitCenter into the banner view.
        if (banners.isNotEmpty()){

            runOnUiThread {
                Glide.with(this).load(banners[0]).fitCenter().into(binding.bannerImageViewTimer)
            }
        }

        // The button label and the bar lock mirror whether a timer is already running, so
        // reopening the screen while timerAan is true shows Reset and a disabled bar.
        if(timerAan){
            runOnUiThread {
                setTimerButton.setText(getString(R.string.reset))
                progresBalk.isEnabled=false
            }
        }
        else{
            runOnUiThread {

                setTimerButton.setText(getString(R.string.set))
                progresBalk.isEnabled = true
            }
        }

        // A running alarm also restores its saved hour and minute into the locked picker; when no
        // alarm is set, the picker keeps its default time.
        if(wekkerAan){
            runOnUiThread {

                binding.setWekkerBtn.setText(getString(R.string.reset))
                binding.timerPicker.isEnabled = false
                binding.timerPicker.hour = wekkerUren
                binding.timerPicker.minute = wekkerMinuten
            }
        }
        else{
            runOnUiThread {

                binding.setWekkerBtn.setText(getString(R.string.set))
                binding.timerPicker.isEnabled = true
            }
        }
        binding.timerPicker.setIs24HourView(true)
        // Masking uiMode keeps only the night bits, which choose the background colour and curve
        // drawable; any other value leaves the layout's styling. The receiver below repeats this
        // logic, so a change must be made in both places.
        when (applicationContext.getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                binding.fragmentTImerTotal.setBackgroundColor(ContextCompat.getColor(applicationContext,
                    R.color.stationappachtergrondkleurDark))
                binding.imageViewCurveTimer.setImageResource(R.drawable.bannercurvegrijs)
            }
            Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                binding.fragmentTImerTotal.setBackgroundColor(ContextCompat.getColor(applicationContext,
                    R.color.stationappachtergrondkleurLight))
                binding.imageViewCurveTimer.setImageResource(R.drawable.bannercurve)
            }
        }

        onBroadcast=object: BroadcastReceiver(){
            override fun onReceive(ctxt: Context, i: Intent){
                // Only this action triggers restyling, and it re-reads the current configuration
                // instead of using any extra from the intent.
                if(i.action == "com.fentaza.jfkradio.darkLighModeChanged"){
                    //Stel achtergrond in
                    when (applicationContext.getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                        Configuration.UI_MODE_NIGHT_YES -> {
                            binding.fragmentTImerTotal.setBackgroundColor(ContextCompat.getColor(applicationContext,
                                R.color.stationappachtergrondkleurDark))
                            binding.imageViewCurveTimer.setImageResource(R.drawable.bannercurvegrijs)
                        }
                        Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                            binding.fragmentTImerTotal.setBackgroundColor(ContextCompat.getColor(applicationContext,
                                R.color.stationappachtergrondkleurLight))
                            binding.imageViewCurveTimer.setImageResource(R.drawable.bannercurve)
                        }
                    }
                }
            }
        }

        //Registreer broadcastreceiver
        registerReceiver(onBroadcast,
            IntentFilter("com.fentaza.jfkradio.darkLighModeChanged"), Context.RECEIVER_EXPORTED)


        progresBalk.setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
            // This runs for user drags and also for setProgress calls that change the value. A
            // progress of 0 is raised to 1, so 0 becomes 1 minute, or 60000 ms.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                minutenTimer = progress
                if(minutenTimer==0)
                    minutenTimer=1
                runOnUiThread {
                    minutenTekst.setText(minutenTimer.toString()+" "+getString(R.string.minuten))
                }
                // Converts minutes to milliseconds, e.g. 20 minutes gives 20 × 60000 = 1200000 ms;
                // 15 minutes gives 900000.
                minutenTimerInMiliseconden = (minutenTimer*60000).toLong()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })


        setTimerButton.setOnClickListener {
            // Starting sends the millisecond value under the extra key "minuten" and then stores
            // the chosen minutes in timerTijd, so the next visit opens on them. timerAan is read
            // here but not set.
            if(!timerAan){
                // This assignment replaces the activity's own intent property, and that same
                // object is then broadcast.
                intent=Intent("com.fentaza.jfkradio.startTimer")

                intent.putExtra("minuten",minutenTimerInMiliseconden)
                applicationContext.sendBroadcast(intent)

                runOnUiThread {
                    setTimerButton.setText(getString(R.string.reset))
                    progresBalk.isEnabled = false
                }
                timerTijd=minutenTimer
            }
            else {


                // Stopping restores the 15-minute default by setting the milliseconds to 900000.
                // If the bar was elsewhere, setProgress(15) then runs onProgressChanged, which
                // rewrites the text and both locals for 15 minutes.
                applicationContext.sendBroadcast(Intent("com.fentaza.jfkradio.stopTimer"))
                setTimerButton.setText(getString(R.string.set) )
                progresBalk.isEnabled=true

                runOnUiThread {
                    minutenTimerInMiliseconden = 900000
                    minutenTekst.setText(getString(R.string.standaardMinutenTimer))
                }
                progresBalk.setProgress(15)
            }
        }
        // The alarm's hour and minute come from the 24-hour picker and are saved globally so the
        // picker can be restored. They are broadcast as the Int extras "uren" and "minuten", while
        // stopping sends only the action. wekkerAan is read here but not set.
        binding.setWekkerBtn.setOnClickListener {
            if(!wekkerAan){
                wekkerUren=binding.timerPicker.hour
                wekkerMinuten=binding.timerPicker.minute
                intent=Intent("com.fentaza.jfkradio.startWekker")
                intent.putExtra("uren",wekkerUren)
                intent.putExtra("minuten",wekkerMinuten)
                applicationContext.sendBroadcast(intent)

                runOnUiThread {
                    binding.setWekkerBtn.setText(getString(R.string.reset))
                    binding.timerPicker.isEnabled = false
                }
            }
            else {
                applicationContext.sendBroadcast(Intent("com.fentaza.jfkradio.stopWekker"))

                runOnUiThread {
                    binding.setWekkerBtn.setText(getString(R.string.set))
                    binding.timerPicker.isEnabled = true
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registerReceiver call in onCreate; without it, the receiver would
        // stay registered after the activity is destroyed.
        unregisterReceiver(onBroadcast)
    }
}
