/*
 * Gives typed access to the setup screen's banner, curve image and three switches. The tree is
 * inflated without a parent, and every field finds its view once, when the binding is built.
 */
package com.fentaza.jfkradio.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import com.fentaza.jfkradio.R

/** View binding of R.layout.activity_setup, written by hand as there is no Gradle to generate it. */
class ActivitySetupBinding private constructor(val root: LinearLayout) {
    /**
     * If the root itself carries this id, findViewById returns the root. A missing id makes
     * construction throw, because the field is non-null.
     */
    val fragmentSetupTotal: LinearLayout = root.findViewById(R.id.fragmentSetupTotal)
    val bannerImageViewSetup: ImageView = root.findViewById(R.id.bannerImageViewSetup)
    val imageViewCurveSetup: ImageView = root.findViewById(R.id.imageViewCurveSetup)
    val autoPlaySwitch: Switch = root.findViewById(R.id.autoPlaySwitch)
    val albumartSwitch: Switch = root.findViewById(R.id.albumartSwitch)
    val notificatiesSwitch: Switch = root.findViewById(R.id.notificatiesSwitch)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivitySetupBinding(inflater.inflate(R.layout.activity_setup, null, false) as LinearLayout)
    }
}
