package yo.host.ui.landscape.card;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import yo.app.R;

/** The footer of a list: a progress while loading, a retry button after a failure. */
public final class FooterViewHolder extends RecyclerView.ViewHolder {
    final ProgressBar progress;
    final Button button;

    public FooterViewHolder(View itemView) {
        super(itemView);
        progress = itemView.findViewById(R.id.progress);
        button = itemView.findViewById(R.id.button);
    }

    /** Gets the retry. */
    public interface Listener {
        void onRetryClick();
    }
}
