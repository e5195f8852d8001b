package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts a screen of the app in Robolectric, as Android would, and
 * writes target/start/&lt;screen&gt;.png and a dump of its view tree. It drives the host only.
 * System properties: start.screen (an activity class name, simple name or blank for the launcher),
 * start.extras (key=value pairs split by ';', a value prefixed i: l: b: f: d: for int, long, boolean,
 * float, double), start.qualifiers (Robolectric qualifiers), start.type (id:text pairs split by ',', text
 * typed into the text field of that view id), start.clicks (view id names clicked in order),
 * start.idleMs (how long the main looper runs after each step), start.grant (permissions split by ',' that
 * the user granted the app before the start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static String prop(String name, String fallback) {
        String v = System.getProperty(name);
        return v == null || v.isEmpty() || v.startsWith("${") ? fallback : v.trim();
    }

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(prop("start.qualifiers", "w360dp-h640dp-xhdpi"));
        long idleMs = Long.parseLong(prop("start.idleMs", "2000"));
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        List<String> screens = new ArrayList<>();
        if (info.activities != null) {
            for (ActivityInfo a : info.activities) screens.add(a.name);
        }
        // The device's document picker, which every Android device has.
        ComponentName documents = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        IntentFilter open = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT, "*/*");
        open.addCategory(Intent.CATEGORY_OPENABLE);
        open.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addActivityIfNotPresent(documents);
        shadowOf(pm).addIntentFilterForActivity(documents, open);
        String screen = prop("start.screen", "");
        String target = null;
        if (screen.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            for (ResolveInfo r : pm.queryIntentActivities(main, 0)) target = r.activityInfo.name;
        } else {
            for (String s : screens) {
                if (s.equals(screen) || s.endsWith("." + screen)) target = s;
            }
        }
        System.out.println("Screens this build can start: " + (screens.isEmpty() ? "none yet" : String.join(", ", screens)));
        if (target == null) {
            throw new AssertionError("This build holds no screen '" + (screen.isEmpty() ? "launcher" : screen) + "'");
        }
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), target));
        if (screen.isEmpty()) intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pair : prop("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
            if (value.startsWith("i:")) intent.putExtra(key, Integer.parseInt(value.substring(2)));
            else if (value.startsWith("l:")) intent.putExtra(key, Long.parseLong(value.substring(2)));
            else if (value.startsWith("b:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            else if (value.startsWith("f:")) intent.putExtra(key, Float.parseFloat(value.substring(2)));
            else if (value.startsWith("d:")) intent.putExtra(key, Double.parseDouble(value.substring(2)));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target);
        for (String permission : prop("start.grant", "").split(",")) {
            if (!permission.isBlank()) shadowOf(app).grantPermissions(permission.trim());
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        run(idleMs);
        for (String typed : prop("start.type", "").split(",")) {
            int colon = typed.indexOf(':');
            if (colon < 0) continue;
            View v = find(app.getResources().getIdentifier(typed.substring(0, colon).trim(), "id", app.getPackageName()));
            if (!(v instanceof TextView)) throw new AssertionError("No text field with id " + typed.substring(0, colon));
            ((TextView) v).setText(typed.substring(colon + 1));
            run(idleMs);
        }
        for (String click : prop("start.clicks", "").split(",")) {
            if (click.isBlank()) continue;
            int id = app.getResources().getIdentifier(click.trim(), "id", app.getPackageName());
            View v = find(id);
            if (v == null) throw new AssertionError("No view with id " + click + " to click");
            v.performClick();
            run(idleMs);
        }
        String name = target.substring(target.lastIndexOf('.') + 1);
        File dir = new File("target/start");
        dir.mkdirs();
        StringBuilder dump = new StringBuilder("screen " + target + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots(decor)) {
            int[] at = position(root, decor);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
            dump.append("window ").append(root.getClass().getSimpleName()).append(" at ").append(at[0]).append(',').append(at[1]).append('\n');
            dumpView(root, "  ", dump);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
            out.write(dump.toString().getBytes("UTF-8"));
        }
        System.out.println(dump);
    }

    /** Lets the main looper run for the time given, in steps of real time, so answers from other threads (the network) arrive. */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The window root views, the activity's first, then popups and dialogs in the order they opened. */
    private static List<View> roots(View decor) {
        List<View> out = new ArrayList<>();
        out.add(decor);
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object v : (List<?>) views.get(instance)) {
                if (v != decor && ((View) v).getVisibility() == View.VISIBLE) out.add((View) v);
            }
        } catch (ReflectiveOperationException e) {
            System.out.println("other windows not drawn: " + e);
        }
        return out;
    }

    private static int[] position(View root, View decor) {
        if (root == decor || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return new int[]{0, 0};
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        int g = lp.gravity, x = lp.x, y = lp.y;
        if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) x += (decor.getWidth() - root.getWidth()) / 2;
        else if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT || (g & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END) x = decor.getWidth() - root.getWidth() - x;
        if ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) y += (decor.getHeight() - root.getHeight()) / 2;
        else if ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) y = decor.getHeight() - root.getHeight() - y;
        return new int[]{x, y};
    }

    private static View find(int id) {
        for (View root : roots(null)) {
            View v = root == null ? null : root.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    private static void dumpView(View v, String indent, StringBuilder out) {
        out.append(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(v.getId());
            }
        }
        out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) out.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" \"").append(((TextView) v).getText()).append('"');
        out.append('\n');
        try {
            Method tree = v.getClass().getMethod("dumpDisplayTree");
            out.append(indent).append("  display tree:\n").append(tree.invoke(v));
        } catch (ReflectiveOperationException ignored) {
            // not a landscape surface
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dumpView(g.getChildAt(i), indent + "  ", out);
        }
    }
}
