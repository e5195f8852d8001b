/*
 * Lists the forecast providers by display name. A tap stores the chosen one for the location under
 * the "forecast" kind, sets RESULT_OK and closes the screen. Leaving without a tap keeps Android's
 * default canceled result.
 */
package yo.location.ui.mp.properties;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import core.app.weather.model.ModelHolder;
import core.app.weather.model.provider.ProviderNames;

/** The choice of a location's forecast provider (extra extra_location_id): a tap keeps it and returns. */
public class ProviderChoiceActivity extends AppCompatActivity {
    /**
     * A tapped row's position indexes this array, so the array's order must match the list of
     * names built from it.
     */
    static final String[] FORECAST_PROVIDERS = {"yrno", "foreca", "nws", "owm"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String locationId = getIntent().getStringExtra("extra_location_id");
        String[] names = new String[FORECAST_PROVIDERS.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = ProviderNames.INSTANCE.getName(FORECAST_PROVIDERS[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The choice only enters the manager's map here. It is written to the options when
            // LocationManager.apply() next runs.
            ModelHolder.INSTANCE.getLocationManager().setProviderId(locationId, "forecast", FORECAST_PROVIDERS[position]);
            setResult(RESULT_OK);
            finish();
        });
        setContentView(list);
    }
}
