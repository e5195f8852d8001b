package yo.comments;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import yo.comments.model.CommentData;

/** The comments rows: the author and the text of each; a tap on one asks to reply to it. */
public final class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<CommentItem> items = new ArrayList<>();
    IntConsumer onReply;

    public CommentsAdapter() {
        setHasStableIds(true);
    }

    public void setComments(List<CommentData> comments) {
        items.clear();
        for (CommentData comment : comments) {
            items.add(new CommentItem(comment));
        }
        notifyDataSetChanged();
    }

    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId().hashCode() & 0xFFFFFFFFL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentItem item = items.get(position);
        item.viewHolder = holder;
        ((TextView) holder.itemView).setText(item.data.getAuthor().name + ": " + item.data.text);
        holder.itemView.setOnClickListener(v -> onReply.accept(holder.getBindingAdapterPosition()));
    }
}
