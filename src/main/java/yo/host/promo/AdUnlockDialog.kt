package yo.host.promo

import android.app.AlertDialog
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.host.core.ui.unlock.UnlockLauncher
import rs.lib.mp.locale.Translator
import yo.app.view.ads.InterstitialOwner
import yo.app.view.ads.RewardedVideoOwner

/**
 * Offers a locked feature: its title, text, preview and free days left, and two ways on: "Get
 * Full Version" (the store's purchase, under the feature's unlock request code) or "Unlock", at
 * once while no ad owners are set, else after an ad of theirs; with no ad to show it says so and
 * asks for one. Back and outside taps close it only when it is closeable.
 */
class AdUnlockDialog(
    private val activity: FragmentActivity?,
    private val title: String,
    private val text: String,
    private val requestCode: Int
) {
    var isCloseable = true
    private var previewImage = 0
    /** The preview on the web (given with its language); this build shows the local preview. */
    private var previewUrl: String? = null
    private var daysLeft = 0
    private var rewardedVideoOwner: RewardedVideoOwner? = null
    private var interstitialOwner: InterstitialOwner? = null
    private var onUnlock: (() -> Unit)? = null

    fun setPreviewImage(resId: Int) {
        previewImage = resId
    }

    fun setPreviewUrl(url: String, language: String) {
        previewUrl = url
    }

    fun setDaysLeft(days: Int) {
        daysLeft = days
    }

    fun setAdOwners(rewardedVideoOwner: RewardedVideoOwner, interstitialOwner: InterstitialOwner) {
        this.rewardedVideoOwner = rewardedVideoOwner
        this.interstitialOwner = interstitialOwner
    }

    fun setOnUnlock(onUnlock: () -> Unit) {
        this.onUnlock = onUnlock
    }

    fun show(): AlertDialog {
        val activity = checkNotNull(activity)
        val image = ImageView(activity)
        image.setImageResource(previewImage)
        var message = text
        if (daysLeft > 0) {
            message += "\n" + Translator.format("Free days left: {0}", daysLeft)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setView(image)
            .setCancelable(isCloseable)
            .setPositiveButton(Translator.get("Unlock")) { _, _ -> unlock(activity) }
            .setNegativeButton(Translator.get("Get Full Version")) { _, _ -> UnlockLauncher.launch(activity, requestCode) }
            .create()
        dialog.show()
        return dialog
    }

    private fun unlock(activity: FragmentActivity) {
        val rewarded = rewardedVideoOwner
        val interstitial = interstitialOwner
        when {
            rewarded == null || interstitial == null -> onUnlock?.invoke()
            rewarded.isLoaded -> rewarded.show { onUnlock?.invoke() }
            interstitial.isLoaded -> interstitial.show { onUnlock?.invoke() }
            else -> {
                rewarded.load()
                Toast.makeText(activity, Translator.get("Error"), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
