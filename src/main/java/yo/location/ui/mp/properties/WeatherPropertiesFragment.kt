/*
 * Shows a two-row list for one location, a current-weather row and a forecast row, each summarised
 * by its provider, and opens the matching provider screen when a row is tapped. setupViews builds
 * the rows in a fixed order, with current at index 0 and forecast at index 1. The refresh methods
 * write summaries into those indexes and notify the adapter. When a provider screen returns,
 * onActivityResult maps its request code back to the row to refresh. The location id comes from
 * the arguments and is resolved through ModelHolder.locationManager on every read rather than
 * cached.
 */
package yo.location.ui.mp.properties

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import yo.lib.android.BaseFragment
import core.app.weather.model.ModelHolder
import core.app.weather.model.provider.ProviderNames
import core.app.weather.ui.WeatherIntents
import core.app.weather.ui.format.StationFormatter
import core.lib.weather.res.R
import lib.app.android.utils.BundleHelper
import lib.android.ui.view.util.ViewUtil
import rs.lib.mp.locale.Translator
import rs.lib.text.StringUtil
import rs.lib.ui.PropertyListItem
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.StationInfo

/**
 * Shows the current weather and forecast providers of a location.
 */
class WeatherPropertiesFragment : BaseFragment() {
    /**
     * Backing list shared with the adapter; the refresh methods change its items in place, and the
     * adapter shows them after notifyDataSetChanged.
     */
    private val items = ArrayList<PropertyListItem>()
    private var adapter: PropertyListAdapter? = null
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        onItemClick(parent, view, position, id)
    }

    init {
        setLogTag("WeatherPropertiesFragment")
    }

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.weather_properties_fragment, container, false)
    }

    /**
     * Only the request code is used, so a canceled return still re-reads the provider for that
     * row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        handleResult(requestCode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews(view as ViewGroup)
    }

    private fun setupViews(root: ViewGroup) {
        val activity = requireActivity()
        val nameView = root.findViewById<TextView>(R.id.location_name)
        nameView.text = location.getName()
        // Bundle.getBoolean yields false when the argument is absent, which hides the name.
        ViewUtil.setVisible(nameView, shouldShowLocationName)
        val items = items
        // A view made again for the kept instance starts from an empty list, not the old rows.
        items.clear()
        items.add(PropertyListItem("current", Translator.get("Current weather")))
        // Each refresh runs right after its add because it writes through a fixed index, items[0]
        // here and items[1] below; if this.adapter is still null the safe call skips the notify,
        // and the new adapter reads the filled summaries anyway.
        refreshCurrentItem()
        items.add(PropertyListItem("forecast", Translator.get("Weather forecast")))
        refreshForecastItem()
        val adapter = PropertyListAdapter(activity, R.layout.weather_property_item, items)
        this.adapter = adapter
        val listView = listView
        listView.adapter = adapter
        listView.onItemClickListener = itemClickListener
    }

    private fun refreshCurrentWeather() {
        refreshCurrentItem()
    }

    private val listView: ListView
        get() = requireView().findViewById<View>(R.id.list) as ListView

    /**
     * Property item was clicked.
     */
    private fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Each row view must carry its PropertyListItem as tag; ids other than current and
        // forecast do nothing.
        val item = view.tag as PropertyListItem
        val name = item.id
        val current = StringUtil.isEqual(name, "current")
        val forecast = StringUtil.isEqual(name, "forecast")
        if (current) {
            // The request code is how handleResult later knows which row to refresh.
            startActivityForResult(WeatherIntents.createCurrentIntent(argLocationId), REQUEST_CODE_WEATHER_FEATURES)
        } else if (forecast) {
            startActivityForResult(WeatherIntents.createForecastIntent(argLocationId), REQUEST_CODE_FORECAST_FEATURES)
        }
    }

    private fun handleResult(requestCode: Int) {
        if (requestCode == REQUEST_CODE_WEATHER_FEATURES) {
            refreshCurrentWeather()
        } else if (requestCode == REQUEST_CODE_FORECAST_FEATURES) {
            refreshForecast()
        }
    }

    private val argLocationId: String
        /**
         * Location id passed in the arguments.
         */
        get() = BundleHelper.getString(requireArguments(), EXTRA_LOCATION_ID)

    private fun getRepository(): LocationManager {
        return ModelHolder.locationManager
    }

    private val locationKey: String
        /**
         * Throws IllegalStateException when the id cannot be resolved, unlike stationInfo, which
         * returns null instead.
         */
        private get() = checkNotNull(getRepository().resolveId(argLocationId))
    private val location: LocationInfo
        get() = LocationInfoCollection.get(locationKey)
    private val shouldShowLocationName: Boolean
        private get() = requireArguments().getBoolean(ARG_SHOW_LOCATION_NAME)
    private val stationInfo: StationInfo?
        private get() {
            // An id that cannot be resolved yields null, which makes refreshCurrentItem fall back
            // to the provider name.
            val infoId = getRepository().resolveId(argLocationId) ?: return null
            return LocationInfoCollection.get(infoId).stationInfo
        }

    private fun refreshForecast() {
        refreshForecastItem()
    }

    private fun refreshCurrentItem() {
        val item = items[0]
        val stationInfo = stationInfo
        // With a station the summary is the formatted station; without one it is the display name
        // of the provider id stored for "current".
        if (stationInfo != null) {
            // override sub title
            item.summary = StationFormatter.format(stationInfo)
        } else {
            item.summary = ProviderNames.getName(getRepository().getProviderId(argLocationId, "current"))
        }
        // adapter is null during the first setupViews pass, so the notify is skipped there.
        adapter?.notifyDataSetChanged()
    }

    private fun refreshForecastItem() {
        // override sub title
        val item = items[1]
        // The summary is always the provider name for the "forecast" kind; station data is not
        // used for this row.
        item.summary = ProviderNames.getName(getRepository().getProviderId(argLocationId, "forecast"))
        adapter?.notifyDataSetChanged()
    }

    companion object {
        private const val REQUEST_CODE_WEATHER_FEATURES = 1
        private const val REQUEST_CODE_FORECAST_FEATURES = 2
        private const val EXTRA_LOCATION_ID = "extra_location_id"
        private const val ARG_SHOW_LOCATION_NAME = "arg_show_location_name"

        /**
         * Stores locationId under EXTRA_LOCATION_ID, which argLocationId reads back on every
         * access.
         */
        fun newInstance(locationId: String?): WeatherPropertiesFragment {
            val fragment = WeatherPropertiesFragment()
            val args = Bundle()
            args.putString(EXTRA_LOCATION_ID, locationId)
            fragment.arguments = args
            return fragment
        }
    }
}
