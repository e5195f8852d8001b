package yo.host.ui.landscape.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.landscape.category.LandscapeItem;
import yo.app.R;

/** The cover at the top of the organizer: one card of the current landscape, or none. */
public final class LandscapeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Gets the card's view and item each time the card is bound. */
    public Function2 listener;
    private LandscapeItem item;

    /** True when the cover changed. */
    public boolean setCoverItem(LandscapeItem item) {
        if (this.item == item) {
            return false;
        }
        boolean had = this.item != null;
        this.item = item;
        if (item == null) {
            notifyItemRemoved(0);
        } else if (had) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(0);
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return item == null ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.landscape_organizer_cover_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (listener != null) {
            ((Function2<View, LandscapeItem, Unit>) listener).invoke(holder.itemView, item);
        }
    }
}
