/*
 * A one-row adapter whose look follows a single FooterState. setState stores the state and rebinds
 * row 0, and binding shows the progress only for PROGRESS and the button only for ERROR. A retry
 * click runs the optional runnable first and then the optional listener. setStatus maps any
 * non-null value to ERROR and null to DEFAULT.
 */
package yo.host.ui.landscape.card;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import lib.android.ui.view.util.ViewUtil;
import rs.lib.mp.locale.Translator;
import yo.app.R;
import yo.weather.ui.mp.stations.FooterState;
import yo.weather.ui.mp.stations.StationWeather;

/** The footer row: a progress while the list loads, a retry button when loading failed, else empty. */
public final class FooterViewAdapter extends RecyclerView.Adapter<FooterViewHolder> {
    private FooterState state = FooterState.DEFAULT;
    private Runnable onCreateClickListener;
    private FooterViewHolder.Listener listener;

    public void setOnCreateClickListener(Runnable listener) {
        onCreateClickListener = listener;
    }

    public void setListener(FooterViewHolder.Listener listener) {
        this.listener = listener;
    }

    public void setState(FooterState state) {
        this.state = state;
        // The adapter has exactly one row, so position 0 is the footer.
        notifyItemChanged(0);
    }

    /** A status (of the comments) stands for a failure until it is cleared. */
    public void setStatus(StationWeather status) {
        setState(status == null ? FooterState.DEFAULT : FooterState.ERROR);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // This fixed id sits between the header's Long.MAX_VALUE and the placeholders' ids, which
        // count down from Long.MAX_VALUE - 2, so the ids never collide.
        return Long.MAX_VALUE - 1;
    }

    @Override
    public FooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.landscape_footer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FooterViewHolder holder, int position) {
        ViewUtil.setVisible(holder.progress, state == FooterState.PROGRESS);
        ViewUtil.setVisible(holder.button, state == FooterState.ERROR);
        holder.button.setText(Translator.translate("Retry"));
        // The listener is set again on every bind and reads both fields when clicked, so listeners
        // set after binding still get the click.
        holder.button.setOnClickListener(v -> {
            if (onCreateClickListener != null) {
                onCreateClickListener.run();
            }
            if (listener != null) {
                listener.onRetryClick();
            }
        });
    }
}
