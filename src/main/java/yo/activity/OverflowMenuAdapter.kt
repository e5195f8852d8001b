/*
 * Adapts the menu rows for an Android list. A type 1 row is drawn from the separator layout and is
 * reported disabled, so it can't be tapped; every other row uses the item layout. A recycled view
 * is reused only when its tag records the same layout.
 */
package yo.activity

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import yo.app.R

/** Shows menu rows: a separator for an inert row, else the row's icon, title and subtitle. */
class OverflowMenuAdapter(private val activity: Activity, private val items: ArrayList<OverflowItem>) : BaseAdapter() {
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): OverflowItem = items[position]

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = if (isSeparator(items[position])) 1 else 0

    override fun isEnabled(position: Int): Boolean = !isSeparator(items[position])

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        val layout = if (isSeparator(item)) R.layout.overflow_menu_separator else R.layout.overflow_menu_item
        // The tag holds the layout the view was inflated from, so a recycled separator is never
        // filled as an item row, nor the reverse; a mismatch inflates a new view.
        val view = convertView?.takeIf { it.tag == layout } ?: activity.layoutInflater.inflate(layout, parent, false)
        view.tag = layout
        if (layout == R.layout.overflow_menu_separator) {
            return view
        }
        val icon = view.findViewById<ImageView>(R.id.icon)
        // Only a positive resource id shows the image; -1, the no-icon value, hides it, as does 0.
        icon.visibility = if (item.iconRes > 0) View.VISIBLE else View.GONE
        if (item.iconRes > 0) {
            icon.setImageResource(item.iconRes)
        }
        bind(view.findViewById(R.id.icon_text), item.iconText)
        val title = view.findViewById<TextView>(R.id.title)
        title.text = item.title
        title.setTypeface(null, if (item.hilite) Typeface.BOLD else Typeface.NORMAL)
        bind(view.findViewById(R.id.subtitle), item.subtitle)
        return view
    }

    private fun bind(view: TextView, text: String?) {
        view.text = text
        // A null or empty text hides its view, so a row with no subtitle or icon text leaves no
        // gap.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun isSeparator(item: OverflowItem) = item.type == 1
}
