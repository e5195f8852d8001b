/*
 * Shows the weather of the station picked on the stations map. The view model is scoped to the
 * activity, so it carries the map's selection. The fragment observes its weather stream from view
 * creation until the view is destroyed, and each new view restarts the load.
 */
package yo.host.ui.station.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.core.data.Resource;
import rs.lib.mp.locale.Translator;
import yo.app.R;
import yo.weather.ui.mp.stations.StationWeather;
import yo.weather.ui.mp.stations.StationsMapViewModel;

/** Shows the current weather of the station selected on the stations map: temperature and icon. */
public class StationDetailsFragment extends Fragment {
    private StationsMapViewModel viewModel;
    /**
     * Kept in a field so the very same instance can be removed in onDestroyView; a new lambda
     * there would not match the one observed.
     */
    private final Function1<Resource<StationWeather>, Unit> weatherObserver = resource -> {
        showWeather(resource);
        return Unit.INSTANCE;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.station_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewModel = ViewModelProviders.of(requireActivity()).get(StationsMapViewModel.class);
        viewModel.getWeatherLiveData().observe(weatherObserver);
        // A load still running for the station shown before is dropped, so only this station's weather shows.
        viewModel.cancelWeatherTask();
        viewModel.requestWeather();
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes, because showWeather calls requireView and would throw once
        // the view is gone.
        viewModel.getWeatherLiveData().removeObserver(weatherObserver);
        super.onDestroyView();
    }

    private void showWeather(Resource<StationWeather> resource) {
        TextView temperature = requireView().findViewById(R.id.temperature);
        ImageView icon = requireView().findViewById(R.id.weather_icon);
        StationWeather weather = resource.getData();
        // An error wins over any data it carries. With no error and no data yet, an ellipsis shows
        // while the load runs.
        if (resource.isError()) {
            temperature.setText(Translator.translate("Error"));
        } else if (weather != null) {
            temperature.setText(weather.getTemperature());
            icon.setImageLevel(weather.getIcon());
        } else {
            temperature.setText("…");
        }
    }
}
