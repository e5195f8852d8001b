/*
 * Starts one LocationSearchFragment, chosen by the intent's extras, and relays the activity's
 * callbacks to that fragment's SearchViewModel. Results of started activities and permission
 * answers reach the model only while a current fragment exists. Activity results are passed on
 * only when they come with RESULT_OK and data.
 */
package yo.location.ui.mp.search;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

import yo.app.R;
import yo.host.AppHost;
import yo.lib.android.FragmentHostActivity;
import yo.location.ui.mp.search.viewmodel.SearchViewModel;

/**
 * Hosts the location search once the app's model has loaded: the picker (extra is_picker_mode) or
 * the search (extras initial_home_search, gdpr_enabled). Hands the properties screen's answer,
 * voice input and permission answers to the search's view model; back goes to the search.
 */
public class LocationSearchActivity extends FragmentHostActivity<LocationSearchFragment> {
    public LocationSearchActivity() {
        // The base class gets the app's model provider and the id of the container that holds the
        // fragment.
        super(AppHost.getInstance().modelProvider, R.id.fragment_placeholder);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_host_activity);
    }

    @Override
    protected LocationSearchFragment createFragment(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Picker mode wins: the other two extras are read only when it is off, and any missing
        // extra counts as false.
        if (intent.getBooleanExtra("is_picker_mode", false)) {
            return LocationSearchFragment.Companion.createPickerMode();
        }
        return LocationSearchFragment.Companion.createHomeSearch(intent.getBooleanExtra("initial_home_search", false),
                intent.getBooleanExtra("gdpr_enabled", false));
    }

    private SearchViewModel viewModel() {
        LocationSearchFragment fragment = (LocationSearchFragment) getCurrentFragment();
        // Null until a fragment is current, so callbacks that come before that are dropped.
        return fragment == null ? null : fragment.getViewModel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SearchViewModel model = viewModel();
        if (model == null || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The properties screen's answer comes under REQUEST_EDIT; its extras become a
        // LocationResult, and an answer without extras is ignored.
        if (requestCode == SearchViewModel.REQUEST_EDIT && data.getExtras() != null) {
            model.onLocationEdited(LocationSearchFragment.createLocationResult(data.getExtras()));
        } else if (requestCode == SearchViewModel.REQUEST_VOICE) {
            ArrayList<String> heard = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first match is used; a missing or empty list is ignored.
            if (heard != null && !heard.isEmpty()) {
                model.onVoiceInput(heard.get(0));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SearchViewModel model = viewModel();
        if (model != null) {
            // Every request code is passed on; the model itself ignores any code other than its
            // location request.
            model.onRequestPermissionsResult(requestCode, grantResults);
        }
    }
}
