/*
 * Explains why location access is wanted before the system permission dialog, and hands control to
 * the controller when Next is pressed. All texts go through Translator. The paragraph about
 * background access is visible only below Android 11, and a sentence about ads is added to it when
 * ads are enabled in settings. The image is hidden on phones in landscape, and this is worked out
 * again whenever the configuration changes, so rotation takes effect without rebuilding the view.
 */
package yo.activity.location

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import lib.android.DeviceInfo
import rs.lib.mp.locale.Translator
import yo.activity.MainActivity
import yo.app.R
import yo.lib.android.BaseFragment
import app.lib.host.config.SettingsHolder

class LocationExplanationFragment : BaseFragment() {
    init {
        name = "ExplanationFragment"
    }
    override fun hasActionBar(): Boolean {
        return false
    }

    private fun updateImageVisibility(v: View) {
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // For example, a phone in landscape gets GONE, while a tablet in landscape or any device
        // in portrait gets VISIBLE.
        val hideImage = !isPortrait && DeviceInfo.isPhone
        v.findViewById<ImageView>(R.id.image).visibility = if (hideImage) View.GONE else View.VISIBLE
    }

    /**
     * The click listener always passes this fragment, and the controller is looked up at click
     * time rather than kept in a field.
     */
    private fun onNextClicked(fragment: LocationExplanationFragment, view: View) {
        val activity = fragment.activity as MainActivity
        val controller = activity.getLocationOnboardingController()
        controller.onExplanationNext()
    }

    /**
     * Turns off the lint warning about setting text built by concatenation; the strings are
     * translated one at a time and then joined.
     */
    @SuppressLint("SetTextI18n")
    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.location_permission_explanation_fragment, container, false)

        val button = v.findViewById<Button>(R.id.button)
        button.text = Translator.translate("Next")
        button.setOnClickListener { onNextClicked(this, it) }

        v.findViewById<TextView>(R.id.top_text).text = Translator.translate("Allow YoWindow to access your location")

        v.findViewById<TextView>(R.id.bottom_text).text = Translator.translate("Get accurate weather forecast right for your location.")

        val view = v.findViewById<TextView>(R.id.background_info)
        // From API 30 (R) up the paragraph is hidden, but its text is still assigned below.
        view.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) View.GONE else View.VISIBLE
        var backgroundInfoText = Translator.translate("YoWindow accesses device location in the background to display the weather at your current location inside the widgets and the live wallpaper.")
        if(SettingsHolder.instance.getSettings().isAdsEnabled()){
            // The ads sentence is translated on its own and joined to the main text with one
            // space.
            backgroundInfoText += " ${Translator.translate("This data is also used to support ads.")}"
        }
        view.text = backgroundInfoText

        updateImageVisibility(v)
        return v
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // checkNotNull throws if this runs while the fragment has no view, so a view is taken as
        // present after creation.
        updateImageVisibility(checkNotNull(view))
    }
}
