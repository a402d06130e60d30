/*
 * Shows a bottom sheet that cannot be cancelled and that invites the user to rate the app. Only
 * the positive button records the app as rated in Preferences and then opens the store page
 * through Navigation. The negative and close buttons just dismiss the sheet.
 */
package jalbelia.lovevideostatus.hindicomedy.presentation.rate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.data.Preferences
import jalbelia.lovevideostatus.hindicomedy.utils.Navigation
import jalbelia.lovevideostatus.hindicomedy.utils.extensions.setSafeClickListener

class RateDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and taps outside are ignored, so one of the three buttons has to be used.
        isCancelable = false
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.textPositive).setSafeClickListener {
            try {
                // The rated flag is written before the store is opened, so it stays set even when
                // no activity can handle the store link. The sheet is dismissed either way,
                // because dismiss sits outside the try.
                Preferences.getInstance(context).setAppRated(true)
                val activity = context as Activity
                Navigation.navigateToRateView(activity)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            dismiss()
        }
        // Declining records nothing in Preferences, so the rated flag keeps its previous value.
        requireView().findViewById<TextView>(R.id.textNegative).setSafeClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.imageViewClose).setSafeClickListener {
            dismiss()
        }
    }

    companion object {
        fun newInstance() = RateDialog()
    }
}
