/*
 * Binds the items to rows inflated from one layout, which must hold title and summary text views.
 * A row's position doubles as its id.
 */
package yo.location.ui.mp.properties

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import rs.lib.ui.PropertyListItem
import yo.app.R

/** Rows of property items (title and summary); each row's tag is its item. */
class PropertyListAdapter(private val activity: Activity, private val layoutId: Int, private val items: ArrayList<PropertyListItem>) : BaseAdapter() {
    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is. Only its tag and its two texts are set again.
        val view = convertView ?: activity.layoutInflater.inflate(layoutId, parent, false)
        val item = items[position]
        // With the item as the tag, code that gets only the row view can find its item.
        view.tag = item
        view.findViewById<TextView>(R.id.title).text = item.title
        view.findViewById<TextView>(R.id.summary).text = item.summary
        return view
    }
}
