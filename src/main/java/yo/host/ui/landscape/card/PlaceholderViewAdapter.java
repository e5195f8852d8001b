/*
 * Supplies a count of blank views, each of a fixed dimension-resource height. setPlaceholderCount
 * changes the count and redraws every row.
 */
package yo.host.ui.landscape.card;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import yo.app.R;

/** Empty rows, each a comment's height, that make the list tall enough before comments arrive. */
public final class PlaceholderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int count;

    public void setPlaceholderCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids count down from Long.MAX_VALUE - 2: position 0 gives MAX - 2 and position 3 gives
        // MAX - 5, always below the header's and footer's ids.
        return Long.MAX_VALUE - 2 - position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.comments_placeholder_height)));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * There is nothing to bind, because the rows carry no data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
