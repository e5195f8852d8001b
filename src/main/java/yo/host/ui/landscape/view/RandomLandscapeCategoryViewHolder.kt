/*
 * Binds the organizer's "Random landscape" card. It sets the translated title and summary, a new
 * badge, and selection state taken from the category's first landscape item. The thumbnail is
 * square: it starts at 64dp and, above KitKat, takes the card's measured height instead. A cached
 * placeholder cropped from a bundled image appears first, then a bitmap from loadScaledBitmap,
 * loaded on IO, replaces it. thumbnailJob keeps the latest load so that the next bind can cancel
 * it. Card clicks go to the view model with the holder's current layout position.
 */
package yo.host.ui.landscape.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.landscape.category.CategoryViewItem
import app.landscape.category.LandscapeItem

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import lib.android.ui.view.util.ViewUtil
import lib.core.coroutines.AppCoroutines

import rs.lib.mp.locale.Translator as Translation

import yo.app.R
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel

class RandomLandscapeCategoryViewHolder(itemView: View, private val myViewModel: LandscapeOrganizerViewModel) : LandscapeViewHolder(itemView) {

    override fun viewType(): Int {
        return 5
    }

    private val myContext: Context = itemView.context
    private val propertiesView: View = itemView.findViewById(R.id.properties)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val summaryView: TextView = itemView.findViewById(R.id.summary)
    private val newBadgeView: View = itemView.findViewById(R.id.iv_new)

    private val iconView: ImageView = itemView.findViewById(R.id.icon)
    private val contextResources: Resources
        get() {
            return myContext.resources
        }

    @SuppressLint("ObsoleteSdkInt")
    override fun bind(index: Int, categoryViewItem: CategoryViewItem) {
        // Needs at least one landscape item; an empty items list throws IndexOutOfBoundsException
        // here.
        val landscapeItem = categoryViewItem.items[0]
        val cardView = itemView.findViewById<View>(R.id.photo_landscape_card)
        // The selected flag drives the properties panel's visibility and the selected state of
        // both side patches.
        ViewUtil.setVisible(propertiesView, landscapeItem.selected)
        val leftPatch = itemView.findViewById<View>(R.id.left_patch)
        leftPatch.isSelected = landscapeItem.selected
        val rightSelectorView = itemView.findViewById<View>(R.id.right_selector)
        rightSelectorView.isSelected = landscapeItem.selected
        itemView.setOnClickListener { view: View -> onCardClick(landscapeItem, view) }
        titleView.text = Translation.get("Random landscape")
        summaryView.text = Translation.get("New landscape every day")
        newBadgeView.visibility = if (categoryViewItem.isNew) View.VISIBLE else View.GONE
        // Converts 64dp to pixels, e.g. 128 px at a display density of 2.0.
        var thumbnailSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64F, contextResources.displayMetrics).toInt()

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // With UNSPECIFIED specs the card reports its own preferred height, which then becomes
            // the thumbnail's side.
            cardView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val measuredHeight = cardView.measuredHeight
            thumbnailSize = measuredHeight
        }

        // The icon and the left patch both get the same square size so they line up.
        val lp = iconView.layoutParams
        lp.width = thumbnailSize
        lp.height = thumbnailSize
        iconView.layoutParams = lp

        leftPatch.layoutParams = FrameLayout.LayoutParams(thumbnailSize, thumbnailSize)

        val placeholder = createThumbnail(thumbnailSize)
        val rCornerRadius = contextResources.getDimensionPixelSize(R.dimen.organizer_thumbnail_radius)

        // The placeholder is set at once on the main thread. The bitmap is loaded on IO and
        // applied back on Main. A null result leaves the placeholder in place. The load of an
        // earlier bind is cancelled, so its bitmap can't replace this one's.
        thumbnailJob?.cancel()
        // A new scope is built on every bind, and only its Job is kept; Dispatchers.Main overrides
        // any dispatcher in the base context.
        thumbnailJob = CoroutineScope(AppCoroutines.baseContext + Dispatchers.Main).launch {
            iconView.setImageDrawable(placeholder)

            val scaledBitmap = withContext(Dispatchers.IO) {
                loadScaledBitmap(landscapeItem, rCornerRadius, thumbnailSize)
            }

            scaledBitmap?.let { bitmap ->
                // Update the iconView's drawable on the main thread
                iconView.setImageBitmap(bitmap)
            }
        }
    }

    private fun onCardClick(landscapeItem: LandscapeItem, view: View) {
        // Uses layoutPosition at click time rather than the index passed to bind, so the position
        // reflects the current layout.
        myViewModel.onItemClick(layoutPosition, landscapeItem)
    }

    /**
     * Holds the placeholder built on the first createThumbnail call; later calls return it without
     * rebuilding, whatever size they pass.
     */
    private var cachedDrawable: Drawable? = null

    /**
     * The latest thumbnail load, cancelled at the start of the next bind.
     */
    private var thumbnailJob: Job? = null

    // Creates and caches a square placeholder thumbnail of the given size.
    private fun createThumbnail(size: Int): Drawable {
        if (cachedDrawable == null) {
            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.new_york_no_ads)
            // The cast requires the resource to be a bitmap drawable; any other drawable type
            // throws ClassCastException.
            val bitmap = (drawable as BitmapDrawable).bitmap

            // Scales to the target height, keeping the aspect ratio: a 400x300 image with size 128
            // gives scale 0.4267 and width round(170.67) = 171, then the crop starts at x = (171 -
            // 128) / 2 = 21 and yields 128x128.
            val scale = size / bitmap.height.toFloat()
            val adjustedWidth = (bitmap.width * scale).roundToInt()
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, adjustedWidth, size, true)
            val croppedBitmap = if (bitmap.width > size) {
                // Crop horizontally (on horizontal centre)
                Bitmap.createBitmap(scaledBitmap, (scaledBitmap.width - size) / 2, 0, size, size)
            }
            else {
                // Crop vertically (on vertical centre)
                Bitmap.createBitmap(scaledBitmap, 0, (scaledBitmap.height - size) / 2, size, size)
            }
            scaledBitmap.recycle()

            cachedDrawable = BitmapDrawable(contextResources, croppedBitmap)
        }
        // cachedDrawable is a mutable property, so the elvis with error() turns it into a non-null
        // return value.
        return cachedDrawable ?: error("Required value was null.")
    }

}
