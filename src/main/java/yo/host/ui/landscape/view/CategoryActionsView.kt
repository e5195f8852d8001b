/*
 * Shows the restore and add buttons under a landscape category and sends their clicks to
 * LandscapeOrganizerViewModel. bind must run first: it stores the item and view model, sets icons,
 * labels and click listeners, and on the first bind registers a listener on categoryEvents that
 * reapplies the visibility rules to the stored item. detach, which also runs when the view leaves
 * the window, clears onDismiss and unregisters that listener. onOrientationChanged re-inflates the
 * layout, and the new buttons get no icons or listeners until bind runs again.
 */
package yo.host.ui.landscape.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import app.landscape.category.CategoryViewItem

import rs.lib.mp.Logger
import lib.android.ui.util.DrawableUtils
import lib.android.ui.view.util.ViewUtil

import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventListeners.create as createEventListener
import rs.lib.mp.locale.Translator as Translation

import yo.app.R
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel

class CategoryActionsView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Two-argument form used when the view is inflated from XML; it forwards a zero default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Set by bind and read by updateButtons, so any button update before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: CategoryViewItem

    var onDismiss : (() -> Unit)? = null
    /**
     * Non-null only while registered on the view model's categoryEvents; created once and kept
     * across later binds.
     */
    private var observer: EventListener<CategoryViewItem>? = null

    // Position passed to bind(); -1 while the view has not been bound.
    private var index : Int = -1

    /**
     * Set by bind; detach reads it only after the index check shows bind has run.
     */
    private lateinit var viewModel: LandscapeOrganizerViewModel

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaches the inflated buttons directly to this FrameLayout (attachToRoot is true).
        inflater.inflate(R.layout.landscape_category_bottom_buttons_section, this, true)
    }

    /**
     * Each button getter calls findViewById on every access, so after re-inflation it returns the
     * new view rather than a stale one.
     */
    val edit: Button
        get() = findViewById(R.id.edit_button)

    private val find: Button
        get() = findViewById(R.id.find_button)

    private val add: Button
        get() = findViewById(R.id.add_button)

    /**
     * Nullable because the layout may lack a divider; every write goes through ?. so a missing
     * divider is skipped.
     */
    private val categoryButtonsDivider: View?
        get() = findViewById(R.id.category_buttons_divider)

    /**
     * Example: canAdd true and canRestore false gives find INVISIBLE, add visible and the divider
     * gone; with both false, find and add are both GONE.
     */
    private fun updateButtons() {
        // While the add button is shown, a hidden find button keeps its space.
        val hiddenFindVisibility = if (item.canAdd) View.INVISIBLE else View.GONE
        find.visibility = if (item.canRestore) View.VISIBLE else hiddenFindVisibility

        ViewUtil.setVisible(add, item.canAdd)
        categoryButtonsDivider?.visibility = if (item.canAdd && item.canRestore) View.VISIBLE else View.GONE
    }

    fun bind(index: Int, categoryItem: CategoryViewItem, viewModel: LandscapeOrganizerViewModel) {
        this.index = index
        this.item  = categoryItem
        this.viewModel = viewModel

        categoryButtonsDivider?.setVisibility(View.GONE)

        updateButtons()

        // Search icon tinted with the brand text colour and placed at the start of the restore
        // button.
        val icon = DrawableUtils.createTintedFromResource(context, R.drawable.ic_search_grey_24dp, R.color.yobrand_text_color)
        find.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)

        find.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.half_content_margin)
        find.setOnClickListener { view: View -> onRestoreClick(viewModel, view) }
        find.text = Translation.get("Restore") + "..."

        val addIcon = DrawableUtils.createTintedFromResource(context, R.drawable.ic_add_grey_24dp_v, R.color.yobrand_text_color)
        add.setCompoundDrawablesWithIntrinsicBounds(addIcon, null, null, null)
        add.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.half_content_margin)
        add.setOnClickListener { view: View -> onAddClick(viewModel, view) }
        add.text = Translation.get("Add") + "..."

        // Applies the same divider rule as updateButtons: shown only when both add and restore are
        // allowed.
        if (categoryItem.canAdd && categoryItem.canRestore) {
            categoryButtonsDivider?.setVisibility(View.VISIBLE)
        }

        // Later binds only replace item, and refreshButtons reads item when the event fires, so
        // the single listener follows the latest bound category.
        if (observer == null) {
            observer = createEventListener<CategoryViewItem> { refreshButtons() }
            // Add the listener on first bind only.
            viewModel.categoryEvents.add(observer!!)
        }
    }

    /**
     * Ignores the event's payload and re-evaluates the stored item.
     */
    private fun refreshButtons() {
        updateButtons()
    }

    /**
     * Restore requests go to onRestoreUserItemsClick; the add button goes to onFabClick below.
     */
    private fun onRestoreClick(viewModel: LandscapeOrganizerViewModel, view: View) {
        viewModel.onRestoreUserItemsClick()
    }

    private fun onAddClick(viewModel: LandscapeOrganizerViewModel, view: View) {
        viewModel.onFabClick()
    }

    fun onOrientationChanged() {
        Logger.log("CategoryActionsView", "onOrientationChanged")
        removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.landscape_category_bottom_buttons_section, this, true)
    }

    fun detach() {
        onDismiss = null
        // An index of -1 means bind never ran and viewModel is still uninitialised, so returning
        // here avoids reading it.
        if (index == -1) return
        observer?.let {
            viewModel.categoryEvents.remove(it)
            observer = null
        }
    }

    /**
     * Unregisters the categoryEvents listener before the framework detach runs.
     */
    override fun onDetachedFromWindow() {
        detach()
        super.onDetachedFromWindow()
    }
}
