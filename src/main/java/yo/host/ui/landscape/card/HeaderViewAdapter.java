/*
 * Keeps exactly one header row whose content comes entirely from the listener given at
 * construction, which runs on every bind. rebind asks RecyclerView to bind that row again, so the
 * listener runs once more.
 */
package yo.host.ui.landscape.card;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import yo.app.R;

/** The card's header row; its listener fills it on each bind. */
public final class HeaderViewAdapter extends RecyclerView.Adapter<HeaderViewHolder> {
    private final HeaderViewHolder.Listener listener;

    public HeaderViewAdapter(HeaderViewHolder.Listener listener) {
        this.listener = listener;
    }

    /** Binds the header again (for a new orientation). */
    public void rebind() {
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The header's fixed id is the top of the long range, above the footer's Long.MAX_VALUE -
        // 1 and the placeholders' lower ids.
        return Long.MAX_VALUE;
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.landscape_card_header, parent, false));
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        listener.onViewBound(holder.itemView);
    }
}
