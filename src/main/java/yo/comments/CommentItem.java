package yo.comments;

import androidx.recyclerview.widget.RecyclerView;

import yo.comments.model.CommentData;

/** A comment in the list, with the row that shows it while it is on screen. */
public final class CommentItem {
    public final CommentData data;
    RecyclerView.ViewHolder viewHolder;

    public CommentItem(CommentData data) {
        this.data = data;
    }

    public String getId() {
        return data.id;
    }

    public RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }
}
