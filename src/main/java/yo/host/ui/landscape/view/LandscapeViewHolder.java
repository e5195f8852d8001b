package yo.host.ui.landscape.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.landscape.category.CategoryViewItem;
import app.landscape.category.LandscapeItem;
import yo.host.ui.landscape.helper.ThumbnailLoader;

/** A row of the organizer's category list; its type says which kind of row it is (0: none to bind). */
public abstract class LandscapeViewHolder extends RecyclerView.ViewHolder {
    public LandscapeViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position, CategoryViewItem category);

    public int getType() {
        return viewType();
    }

    public int viewType() {
        return 0;
    }

    /** The item's thumbnail as a square of the size with rounded corners; null when it can't be had. */
    protected Bitmap loadScaledBitmap(LandscapeItem item, int radius, int size) {
        Bitmap source = item.thumbnailUrl == null ? null : ThumbnailLoader.load(item.thumbnailUrl);
        if (source == null || size <= 0) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, size, size, true);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(0, 0, size, size, radius, radius, paint);
        return out;
    }
}
