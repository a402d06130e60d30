/*
 * The image to show comes from the process-wide SessionData, not from the intent, so whoever
 * starts this screen must set currentImage first. Both ways out, the up arrow and back, finish the
 * activity and then call overrideTransition.
 */
package jalbelia.lovevideostatus.hindicomedy.presentation.image.player

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.utils.CustomAppCompatActivity

/**
 * Shows SessionData.currentImage full size with its title; with no current image it finishes at
 * once.
 */
class PlayerImageActivity : CustomAppCompatActivity() {

    /**
     * The image is read before setContentView. When it is missing, the early return stops
     * onCreate, because finish() alone lets the rest of the method run and would dereference null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = SessionData.currentImage
        if (image == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_player_image)

        // The title bar text is hidden because the title is shown in its own TextView. The up
        // arrow is turned on so that its tap reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(findViewById(R.id.playerImageToolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.playerImageTitleTextView).text = image.title
        Picasso.with(this).load(image.url).into(findViewById<ImageView>(R.id.playerImageView))
    }

    /**
     * The home item finishes the screen but still goes on to super, so super's result is what is
     * returned. Every other item goes to super only.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overrideTransition()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so the screen always closes through finish() followed by the custom
     * transition.
     */
    override fun onBackPressed() {
        finish()
        overrideTransition()
    }
}
