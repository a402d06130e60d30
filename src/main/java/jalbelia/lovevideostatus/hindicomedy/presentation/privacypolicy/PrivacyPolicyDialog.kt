/*
 * Shows a bottom sheet that cannot be cancelled and that asks the user to accept the privacy
 * policy, then reports acceptance to the host activity. The host activity is stored as the
 * callback in onCreate, so it must implement PrivacyPolicyActions. The close and positive buttons
 * both report acceptance and dismiss the sheet. The negative button opens the policy page through
 * Navigation and leaves the sheet showing.
 */
package jalbelia.lovevideostatus.hindicomedy.presentation.privacypolicy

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
import jalbelia.lovevideostatus.hindicomedy.utils.Navigation
import jalbelia.lovevideostatus.hindicomedy.utils.extensions.setSafeClickListener

class PrivacyPolicyDialog : BottomSheetDialogFragment() {

    interface PrivacyPolicyActions {
        fun onPrivacyPolicyAccepted()
    }

    /**
     * This is the host activity seen through the interface. It is set once in onCreate and is
     * later cast back to Activity for navigation.
     */
    private var parentCallback: PrivacyPolicyActions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A null activity casts to null here instead of failing. A host that does not
            // implement the interface is rethrown with a message naming the required interface.
            parentCallback = activity as PrivacyPolicyActions?

        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement ${PrivacyPolicyActions::class.java.canonicalName}")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With cancelling turned off, back presses and taps outside do not dismiss the sheet, so
        // the user has to press one of the three buttons.
        isCancelable = false

        // A window feature can only be requested before the window content is set, which is why
        // this runs here, before the layout is returned. The transparent background lets the
        // inflated layout's own background show.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_privacy_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.imageViewClose).setSafeClickListener{
            parentCallback?.onPrivacyPolicyAccepted()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.textPositive).setSafeClickListener{
            parentCallback?.onPrivacyPolicyAccepted()
            dismissAllowingStateLoss()
        }
        // This button neither reports acceptance nor dismisses, so the user comes back to the same
        // sheet after viewing the policy. The callback can be cast to Activity because it was
        // taken from the host activity.
        requireView().findViewById<TextView>(R.id.textNegative).setSafeClickListener {
            try {
                val activity = parentCallback as Activity
                Navigation.navigateToPrivacyPolicyView(activity)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        fun newInstance(): PrivacyPolicyDialog {
            return PrivacyPolicyDialog()
        }
    }
}
