/*
 * Base activity that applies the slide-in and slide-out animations right after creation.
 * Subclasses can override overrideTransition to change or drop them.
 */
package jalbelia.lovevideostatus.hindicomedy.utils

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jalbelia.lovevideostatus.hindicomedy.R

/**
 * The lint check for activities missing from the manifest is turned off for this open base class.
 */
@SuppressLint("Registered")
open class CustomAppCompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overrideTransition()
    }

    protected open fun overrideTransition() {
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out)
    }
}
