package yo.host.ui.landscape.card;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The header row of the landscape card. */
public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
        super(itemView);
    }

    /** Gets the header's view each time it is bound. */
    public interface Listener {
        void onViewBound(View view);
    }
}
