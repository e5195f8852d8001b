package yo.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/** The app's home-screen widgets: {@link #update} asks them to redraw. */
public class WidgetManager {
    private final Context context;

    public WidgetManager(Context context) {
        this.context = context;
    }

    public void update() {
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()));
    }
}
