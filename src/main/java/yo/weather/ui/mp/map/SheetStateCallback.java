/*
 * A bottom-sheet callback that only writes a debug line for each state change and ignores slide
 * offsets.
 */
package yo.weather.ui.mp.map;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import rs.lib.mp.Logger;

/** Logs the station sheet's state changes. */
public class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // newState is the behavior's integer state, logged as a raw number.
        Logger.debug("StationsMapFragment", "sheet state: " + newState);
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
