/*
 * Hosts the landscape organizer fragment and turns the result published by the organizer view
 * model into the activity result before finishing. The fragment receives the launching intent's
 * extras as its arguments. The view model is fetched with the fragment as its owner, so it is the
 * fragment's instance that this activity observes. Observation starts either when a newly created
 * fragment signals it is ready, or in doCreate when a fragment already sits in the placeholder.
 */
package yo.host.ui.landscape;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import yo.lib.android.FragmentHostActivity;

import app.landscape.LandscapeResult;

import yo.host.AppHost;
import yo.host.ui.landscape.organizer.LandscapeOrganizerViewModel;

public class LandscapeOrganizerActivity extends FragmentHostActivity<LandscapeOrganizerFragment> {

    private LandscapeOrganizerViewModel viewModel;


    public LandscapeOrganizerActivity() {
        // The base class gets the app-wide model provider and the placeholder id that doCreate
        // also searches.
        super(AppHost.getInstance().modelProvider, yo.app.R.id.fragment_placeholder);
    }

    // Codes 10 and 11 stand for RESULT_OK and RESULT_CANCELED, any other code is passed through.
    private int toResultCode(LandscapeResult result) {
        int code = result.resultCode;
        if (code == 10) {
            return RESULT_OK;
        } else if (code == 11) {
            return RESULT_CANCELED;
        } else {
            return code;
        }
    }

    private void onFragmentReady(Fragment fragment) {
        observeViewModel(fragment);
    }

    private void onResultReceived(LandscapeResult result) {
        finishWithResult(result);
    }

    private void observeViewModel(Fragment contextFragment) {
        viewModel = ViewModelProviders.of(contextFragment).get(LandscapeOrganizerViewModel.class);
        // Each result the view model emits fills a fresh intent and finishes the activity; the
        // observer is bound to the fragment's lifecycle.
        viewModel.getResult().observe(contextFragment, result -> onResultReceived(result));
    }

    private void finishWithResult(LandscapeResult result) {
        Intent intent = new Intent();
        result.fillIntent(intent);
        setResultAndFinish(toResultCode(result), intent);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(yo.app.R.layout.landscape_organizer_activity);
        Fragment contextFragment = getSupportFragmentManager().findFragmentById(yo.app.R.id.fragment_placeholder);
        // When no fragment is found here, observation waits for the onReady listener that
        // createFragment registers.
        if (contextFragment != null) {
            observeViewModel(contextFragment);
        }
    }



    @Override
    protected LandscapeOrganizerFragment createFragment(Bundle savedInstanceState) {
        LandscapeOrganizerFragment fragment = new LandscapeOrganizerFragment();
        fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        fragment.onReady.addListener(fragment1 -> onFragmentReady(fragment1));
        return fragment;
    }

    protected void setResultAndFinish(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
