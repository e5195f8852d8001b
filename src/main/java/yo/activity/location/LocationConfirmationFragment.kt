/*
 * Shows a yes/no screen asking whether the location found by IP detection is the user's location,
 * and passes the answer to the LocationOnboardingController taken from the hosting MainActivity.
 * doCreateView reads the IP location from that controller, so the controller must already hold one
 * when this fragment is created, or creation throws. Yes goes to onConfirmationAccepted and No
 * goes to onConfirmationDeclined.
 */
package yo.activity.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import rs.lib.mp.locale.Translator
import yo.activity.MainActivity
import yo.app.R
import yo.lib.android.BaseFragment
import yo.lib.mp.model.location.LocationInfoCollection

class LocationConfirmationFragment : BaseFragment() {
    init {
        // The controller writes this name to its log when it shows the fragment and when back is
        // pressed.
        name = "ConfirmationFragment"
    }
    private fun onYesClicked(controller: LocationOnboardingController, view: View) {
        controller.onConfirmationAccepted()
    }

    private fun onNoClicked(controller: LocationOnboardingController, view: View) {
        controller.onConfirmationDeclined()
    }

    override fun hasActionBar(): Boolean {
        return false
    }

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.ip_location_confirmation_fragment, container, false)
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        val activity = activity as MainActivity
        val controller = activity.getLocationOnboardingController()

        var button = v.findViewById<Button>(R.id.right_button)
        button.isActivated = true
        button.text = Translator.translate("Yes")
        button.setOnClickListener { onYesClicked(controller, it) }

        button = v.findViewById<Button>(R.id.left_button)
        button.text = Translator.translate("No")
        button.setOnClickListener { onNoClicked(controller, it) }

        val view = v.findViewById<TextView>(R.id.top_text)
        // The controller shows this fragment only from continueWithIpLocation after checking that
        // ipLocationInfo is non-null, so this throw marks a broken call order.
        val ipLocationInfo = controller.getIpLocation() ?: throw NullPointerException("ipLocationInfo is null")
        // The title comes from the collection entry for the resolved id, not from the detected
        // info object itself.
        view.text = LocationInfoCollection.get(ipLocationInfo.getResolvedId()).formatTitle()

        v.findViewById<TextView>(R.id.bottom_text).text = Translator.translate("Is this your location?")
        return v
    }
}
