package yo.lib.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import lib.android.ui.display.DisplayUtil;

/** Keeps room under a list's last row, so a floating button doesn't hide it. */
public final class BottomPaddingDecoration extends RecyclerView.ItemDecoration {
    private final int padding;

    public BottomPaddingDecoration(Context context) {
        padding = DisplayUtil.dpToPx(context, 92);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 ? padding : 0;
    }
}
