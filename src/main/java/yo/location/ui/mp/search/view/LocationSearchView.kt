/*
 * Builds its whole layout in code in initialize and then works as a two-way surface. User input
 * leaves through Signals: the query text after each edit, the bar's buttons, and the rows through
 * ItemCallback. The owner pushes state in through setItems and the notify methods, setState, the
 * message methods and the ad methods. initialize must run before any other method, because each
 * child view is a lateinit field set there. dispose removes the text watcher and every listener.
 */
package yo.location.ui.mp.search.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import rs.lib.mp.event.Event
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.event.Signal
import rs.lib.mp.locale.Translator
import yo.app.R
import yo.location.ui.mp.search.viewmodel.SearchViewModel.SearchState

/**
 * The location search: a query bar (back, text, clear, voice), the current-location button, a
 * message line, a progress bar, the list of saved locations or search results, and an ad box that
 * the user may close.
 */
class LocationSearchView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** What the rows report: select (tap), edit, menu, and action (add a search result to the saved list). */
    class ItemCallback {
        val onSelect = Signal<ItemSelectionEvent?>()
        val onEdit = Signal<LocationListItem?>()
        val onMenu = Signal<LocationListItem?>()
        val onAction = Signal<SearchViewItem?>()
    }

    val onFocus = Signal<Event>()
    val onBack = Signal<Any?>()
    val onQueryChange = Signal<String?>()
    val onClear = Signal<Any?>()
    val onVoice = Signal<Any?>()
    val onGeoLocation = Signal<Any?>()
    val adsVisible = ObservableValue<Boolean>(false)
    /**
     * Turns true only at the end of initialize.
     */
    var isInitialized = false
        private set

    private val itemCallback = ItemCallback()
    /**
     * The adapter reads this list directly. setItems replaces it, while the notify methods only
     * redraw and rely on the list already holding the change.
     */
    private var items: List<SearchViewItem> = emptyList()
    private lateinit var query: EditText
    private lateinit var voiceButton: TextView
    private lateinit var geoButton: TextView
    private lateinit var messageView: TextView
    private lateinit var progress: ProgressBar
    private lateinit var list: RecyclerView
    private lateinit var adBox: TextView
    private var personalizedAds = false
    /**
     * Reports the text after each edit, including the edits that setText makes.
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = onQueryChange.dispatch(s?.toString())
    }

    fun getSearchViewItemCallback() = itemCallback

    val itemCount: Int
        get() = list.adapter?.itemCount ?: 0

    fun initialize() {
        orientation = VERTICAL
        val bar = LinearLayout(context)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.addView(button(Translator.translate("Back")) { onBack.dispatch(null) })
        query = EditText(context)
        query.id = R.id.search_query
        query.hint = Translator.translate("Search")
        query.isSingleLine = true
        query.addTextChangedListener(watcher)
        // Only gaining focus is reported, not losing it.
        query.setOnFocusChangeListener { _, focused -> if (focused) onFocus.dispatch(Event("focus")) }
        // A width of 0 with weight 1 lets the query take all the room that the bar's buttons
        // leave.
        bar.addView(query, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(button(Translator.translate("Clear")) { onClear.dispatch(null) })
        voiceButton = button(Translator.translate("Voice")) { onVoice.dispatch(null) }
        bar.addView(voiceButton)
        addView(bar)
        geoButton = button(Translator.translate("Use current location")) { onGeoLocation.dispatch(null) }
        addView(geoButton)
        messageView = TextView(context)
        messageView.setPadding(pad(), pad(), pad(), pad())
        messageView.visibility = GONE
        addView(messageView)
        progress = ProgressBar(context)
        progress.visibility = GONE
        addView(progress)
        list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        // The adapter is an inner class and reads items from this view.
        list.adapter = Adapter()
        addView(list, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        adBox = TextView(context)
        adBox.gravity = Gravity.CENTER
        adBox.setBackgroundColor(Color.rgb(224, 224, 224))
        adBox.minHeight = pad() * 6
        // Tapping the ad box closes it with the fade-out.
        adBox.setOnClickListener { hideAds(true) }
        adBox.visibility = GONE
        addView(adBox, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        isInitialized = true
    }

    /**
     * Eight density-independent pixels in screen pixels: at density 2.0 this is 16, so the ad
     * box's minimum height of six steps is 96 pixels.
     */
    private fun pad() = (8 * resources.displayMetrics.density).toInt()

    private fun button(text: String, onClick: () -> Unit): TextView {
        val b = TextView(context)
        b.text = text
        b.setTextColor(Color.rgb(30, 136, 229))
        b.setPadding(pad(), pad() * 2, pad(), pad() * 2)
        b.setOnClickListener { onClick() }
        return b
    }

    fun setItems(items: List<SearchViewItem>) {
        this.items = items
        // Redraws every row; the adapter exists only after initialize.
        list.adapter!!.notifyDataSetChanged()
    }

    fun notifyItemChanged(i: Int) = list.adapter!!.notifyItemChanged(i)

    fun notifyItemInserted(i: Int) = list.adapter!!.notifyItemInserted(i)

    fun notifyItemRemoved(i: Int) = list.adapter!!.notifyItemRemoved(i)

    fun notifyItemMoved(from: Int, to: Int) = list.adapter!!.notifyItemMoved(from, to)

    fun notifyItemRangeChanged(start: Int, count: Int) = list.adapter!!.notifyItemRangeChanged(start, count)

    fun setState(state: SearchState) {
        progress.visibility = if (state == SearchState.STATE_PROGRESS) VISIBLE else GONE
        // Only the initial home search with geolocation writes a message and highlights the
        // current-location button; other states remove the highlight but leave the message line as
        // it is.
        val initial = state == SearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION
        if (initial) showInfo(Translator.translate("Find your home location automatically, or search for it"))
        geoButton.setBackgroundColor(if (initial) Color.rgb(187, 222, 251) else Color.TRANSPARENT)
    }

    fun showMessage(text: String) = show(text, Color.DKGRAY)

    fun showError(text: String?) = show(text, Color.rgb(198, 40, 40))

    fun showInfo(text: String?) = show(text, Color.rgb(21, 101, 192))

    /**
     * A null text hides the line; any other text, even an empty one, shows it in the given color.
     */
    private fun show(text: String?, color: Int) {
        messageView.text = text
        messageView.setTextColor(color)
        messageView.visibility = if (text == null) GONE else VISIBLE
    }

    fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
    }

    fun setText(text: String) {
        // Equal text is not set again, because setText would fire the watcher and send the same
        // query through onQueryChange once more.
        if (query.text.toString() != text) query.setText(text)
    }

    fun setActive(active: Boolean) {
        isEnabled = active
        // Focus follows the state, and gaining it is what fires onFocus.
        if (active) query.requestFocus() else query.clearFocus()
    }

    fun setVoiceEnabled(enabled: Boolean) {
        voiceButton.visibility = if (enabled) VISIBLE else GONE
    }

    fun setPersonalizedAdsEnabled(enabled: Boolean) {
        personalizedAds = enabled
    }

    fun showAds() {
        // Cancelling drops a fade started by hideAds together with its end action, so that fade
        // cannot hide the box shown here. The alpha is reset because the fade may have stopped
        // partway.
        adBox.animate().cancel()
        adBox.alpha = 1f
        // The label uses the flag from setPersonalizedAdsEnabled as it stands when this runs.
        adBox.text = Translator.translate(if (personalizedAds) "Personalized ad" else "Ad") + "  " + Translator.translate("Close")
        adBox.visibility = VISIBLE
        adsVisible.value = true
    }

    fun hideAds(animate: Boolean) {
        // The observable turns false at once, before the fade starts.
        adsVisible.value = false
        if (!animate) {
            adBox.visibility = GONE
            return
        }
        // The box stays in the layout while it fades for 150 ms and is removed only when the
        // animation ends.
        adBox.animate().alpha(0f).setDuration(150).withEndAction { adBox.visibility = GONE }.start()
    }

    fun attachItemTouchHelper(helper: ItemTouchHelper) = helper.attachToRecyclerView(list)

    fun dispose() {
        query.removeTextChangedListener(watcher)
        for (s in listOf(onFocus, onBack, onQueryChange, onClear, onVoice, onGeoLocation, adsVisible, itemCallback.onSelect,
                itemCallback.onEdit, itemCallback.onMenu, itemCallback.onAction)) s.removeAll()
    }

    /**
     * A row built in code: a weighted title and three buttons. Each button reads the item from the
     * row's tag at click time, so a reused row reports the item it was bound to last.
     */
    private inner class Holder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val title = TextView(context)
        val edit = button(Translator.translate("Edit")) { itemCallback.onEdit.dispatch(row.tag as LocationListItem) }
        val menu = button(Translator.translate("More")) { itemCallback.onMenu.dispatch(row.tag as LocationListItem) }
        val action = button(Translator.translate("Add")) { itemCallback.onAction.dispatch(row.tag as SearchViewItem) }

        init {
            row.gravity = Gravity.CENTER_VERTICAL
            title.setPadding(pad() * 2, pad(), pad(), pad())
            title.setTextColor(Color.rgb(33, 33, 33))
            row.addView(title, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(edit)
            row.addView(menu)
            row.addView(action)
            // A tap anywhere else on the row sends only the item's id.
            row.setOnClickListener { itemCallback.onSelect.dispatch(ItemSelectionEvent((row.tag as SearchViewItem).id)) }
        }
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val row = LinearLayout(parent.context)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return Holder(row)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Every item must be a LocationListItem; the cast fails for any other SearchViewItem.
            val item = items[position] as LocationListItem
            // The tag ties the row to its item, both for the buttons here and for
            // ItemTouchCallback.
            holder.row.tag = item
            val home = if (item.isHome) Translator.translate("Home") + ": " else ""
            // A saved home named Oslo with no description reads "Home: Oslo"; a result named Oslo
            // with the description Norway shows Norway on a second line.
            holder.title.text = home + item.name + if (item.description != null) "\n" + item.description else ""
            // Saved rows get Edit and More; search results get only Add.
            holder.edit.visibility = if (item.isSaved) View.VISIBLE else View.GONE
            holder.menu.visibility = if (item.isSaved) View.VISIBLE else View.GONE
            holder.action.visibility = if (item.isSaved) View.GONE else View.VISIBLE
        }
    }
}
