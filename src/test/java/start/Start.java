/*
 * Drives an app screen in Robolectric from system properties. It picks the activity to start,
 * fills the intent's extras, grants permissions and sets a location fix, then plays typing and
 * click steps in order. After each step, run() lets the main looper work and follow() keeps a
 * stack of screens as the platform would: it opens this app's screens on top, answers other apps'
 * intents, and hands results back when a screen finishes. The static stack and log are cleared at
 * the start of the run, and skip is set by each click step and read by every view search. At the
 * end, the screen on top and its popups are drawn into a PNG and its view tree is dumped to text
 * under target/start.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts a screen of the app in Robolectric, as Android would, follows
 * the steps into the screens of the app that they start and back, and writes target/start/&lt;screen&gt;.png
 * and a dump of the view tree of the screen on top at the end. It drives the host only.
 * System properties: start.screen (an activity class name, simple name or blank for the launcher),
 * start.extras (key=value pairs split by ';', a value prefixed i: l: b: f: d: for int, long, boolean,
 * float, double), start.qualifiers (Robolectric qualifiers), start.type (id:text pairs split by ',', text
 * typed into the text field of that view id), start.clicks (steps in order: a view id or text:&lt;text&gt;
 * clicked, row:&lt;text&gt;:&lt;text&gt; the second text clicked in the row of the first, long:&lt;either&gt; long-clicked,
 * back, type:&lt;id or hint&gt;:&lt;text&gt; typed into that text field),
 * start.idleMs (how long the main looper runs after each step), start.grant (permissions split by ',' that
 * the user granted the app before the start), start.position (latitude,longitude: the fix that the device's
 * location service has).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Returns the trimmed property, or the fallback when the property is unset, empty or starts
     * with ${. A value of only spaces comes back as an empty string, which the callers treat like
     * no value.
     */
    private static String prop(String name, String fallback) {
        String v = System.getProperty(name);
        return v == null || v.isEmpty() || v.startsWith("${") ? fallback : v.trim();
    }

    @Test
    public void start() throws Exception {
        // Set first, before any screen is built, so the screen and its resources use these
        // qualifiers.
        RuntimeEnvironment.setQualifiers(prop("start.qualifiers", "w360dp-h640dp-xhdpi"));
        long idleMs = Long.parseLong(prop("start.idleMs", "2000"));
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Every activity the manifest declares; used both to match start.screen and to print what
        // can be started.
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
        // Registering the picker with a filter for openable documents of any type lets an
        // ACTION_OPEN_DOCUMENT intent resolve; follow() then sees that it belongs to another
        // package and answers it.
        shadowOf(pm).addActivityIfNotPresent(documents);
        shadowOf(pm).addIntentFilterForActivity(documents, open);
        String screen = prop("start.screen", "");
        String target = null;
        if (screen.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // If several activities answer the launcher intent, the last one listed wins.
            for (ResolveInfo r : pm.queryIntentActivities(main, 0)) target = r.activityInfo.name;
        } else {
            for (String s : screens) {
                // A full class name matches, and so does the part after a dot. With several
                // matches the last one in manifest order wins, so a simple name found in two
                // packages picks the later one.
                if (s.equals(screen) || s.endsWith("." + screen)) target = s;
            }
        }
        System.out.println("Screens this build can start: " + (screens.isEmpty() ? "none yet" : String.join(", ", screens)));
        if (target == null) {
            throw new AssertionError("This build holds no screen '" + (screen.isEmpty() ? "launcher" : screen) + "'");
        }
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), target));
        // Only a launcher start gets the MAIN action and the LAUNCHER category, as a start from
        // the home screen has.
        if (screen.isEmpty()) intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Example: count=i:3;title=Hi puts the int 3 under count and the String Hi under title. A
        // pair without '=' is skipped, and a value with any other prefix, such as x:5, stays a
        // String with its prefix.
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
            // Blank entries, as an empty property or a trailing comma gives, are skipped.
            if (!permission.isBlank()) shadowOf(app).grantPermissions(permission.trim());
        }
        String[] position = prop("start.position", "").split(",");
        // Only a pair of parts is used: 10.5,-20.25 gives latitude 10.5 and longitude -20.25. Any
        // other number of parts leaves the location service without a simulated fix.
        if (position.length == 2) {
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(position[0].trim()));
            fix.setLongitude(Double.parseDouble(position[1].trim()));
            fix.setTime(System.currentTimeMillis());
            shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        // The stack and log are static, so they are emptied before the first screen is pushed. The
        // bottom screen gets request code -1 because nothing started it for a result.
        stack.clear();
        log.setLength(0);
        stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, -1));
        // Each step is followed by run(), so that pending work and network answers land, and then
        // by follow(), so that any screens it started or finished are stacked or unstacked.
        run(idleMs);
        follow(idleMs);
        // Example: search:rain sets the text rain in the view whose id is named search. Only the
        // first colon splits the pair, so the text may hold colons but no commas, and a pair
        // without a colon is skipped.
        for (String typed : prop("start.type", "").split(",")) {
            int colon = typed.indexOf(':');
            if (colon < 0) continue;
            // The id name is looked up in the app's resources, and the first shown view with that
            // id is taken, top window first.
            View v = find(app.getResources().getIdentifier(typed.substring(0, colon).trim(), "id", app.getPackageName()));
            if (!(v instanceof TextView)) throw new AssertionError("No text field with id " + typed.substring(0, colon));
            ((TextView) v).setText(typed.substring(colon + 1));
            run(idleMs);
            follow(idleMs);
        }
        for (String step : prop("start.clicks", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            // A long: prefix makes the step a long click and is cut off before the rest is parsed.
            boolean hold = step.startsWith("long:");
            // A step that ends in #<n> takes the n-th view that it finds instead of the first.
            String[] nth = (hold ? step.substring(5) : step).split("#(?=[0-9]+$)");
            String what = nth[0];
            // skip holds how many earlier matches to pass over, so #2 gives 1 and the second match
            // is taken. A type: step keeps 0, because its trailing digits belong to the text it
            // types, which is read from step and not from what.
            skip = nth.length > 1 && !step.startsWith("type:") ? Integer.parseInt(nth[1]) - 1 : 0;
            if (step.equals("back")) {
                // The key events go to the root of the top window, so an open dialog or popup gets
                // the back press before the screen itself.
                View root = windows(top()).get(0);
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (what.startsWith("text:")) {
                // Compares only the first line of a view's text, trimmed and ignoring case, so a
                // two-line row matches by its first line.
                View v = showing(x -> x instanceof TextView && ((TextView) x).getText().toString().trim().split("\n", 2)[0].trim().equalsIgnoreCase(what.substring(5)));
                if (v == null) throw new AssertionError("Step " + step + ": no view on the screen on top (" + top().getClass().getSimpleName() + ") shows the text \"" + what.substring(5) + "\"");
                click(v, hold);
            } else if (what.startsWith("row:") && what.indexOf(':', 4) > 0) {
                // Example: row:Sound:Off gives the row label Sound and the text Off; the text is
                // everything after the second colon.
                String row = what.substring(4, what.indexOf(':', 4)), text = what.substring(what.indexOf(':', 4) + 1);
                View found = null;
                // Starts at the first view whose whole text is the row label and climbs one parent
                // at a time, searching each ancestor's subtree for the text, so the nearest
                // ancestor that holds both wins. The label search uses up skip first, so #n picks
                // the n-th label, and every match after it is taken at once.
                for (View p = showing(x -> x instanceof TextView && ((TextView) x).getText().toString().trim().equalsIgnoreCase(row)); found == null && p != null && p.getParent() instanceof View; ) {
                    p = (View) p.getParent();
                    found = showing(p, x -> x instanceof TextView && ((TextView) x).getText().toString().trim().equalsIgnoreCase(text));
                }
                if (found == null) throw new AssertionError("Step " + step + ": no view shows \"" + text + "\" in the row of \"" + row + "\"");
                click(found, hold);
            } else if (step.startsWith("type:") && step.indexOf(':', 5) > 0) {
                // The field name ends at the second colon; the typed text is the rest of the step,
                // colons and # included.
                String field = step.substring(5, step.indexOf(':', 5));
                int id = app.getResources().getIdentifier(field, "id", app.getPackageName());
                // A shown TextView matches by resource id or by its hint, trimmed and ignoring
                // case.
                View v = showing(x -> x instanceof TextView && (x.getId() == id || String.valueOf(((TextView) x).getHint()).trim().equalsIgnoreCase(field)));
                if (!(v instanceof TextView)) throw new AssertionError("Step " + step + ": no text field with the id or hint " + field + " on the screen on top (" + top().getClass().getSimpleName() + ")");
                ((TextView) v).setText(step.substring(step.indexOf(':', 5) + 1));
            } else {
                // Any other step is an id name. Unlike text and row steps, it clicks the found
                // view itself rather than a clickable ancestor.
                View v = find(app.getResources().getIdentifier(what, "id", app.getPackageName()));
                if (v == null) throw new AssertionError("Step " + step + ": no view with id " + what + " on the screen on top (" + top().getClass().getSimpleName() + ")");
                if (hold) v.performLongClick();
                else v.performClick();
            }
            run(idleMs);
            follow(idleMs);
        }
        // The screen on top at the end names the output files, after the last dot of its class
        // name, so a nested class keeps its $ part.
        Activity activity = top();
        target = activity.getClass().getName();
        String name = target.substring(target.lastIndexOf('.') + 1);
        File dir = new File("target/start");
        dir.mkdirs();
        // The dump begins with the log of screens, intents and results, then names the final
        // screen and marks it if it is finishing.
        StringBuilder dump = new StringBuilder(log).append("screen " + target + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        View decor = activity.getWindow().getDecorView();
        // At least 1x1, since Bitmap.createBitmap rejects a zero width or height, which a decor
        // view without a layout has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = windows(activity);
        // Walks the windows from last to first, so the screen's own window is drawn first and the
        // newest popup last, on top; the dump follows the same order.
        for (int w = windows.size() - 1; w >= 0; w--) {
            View root = windows.get(w);
            // Each window is drawn at the offset that position() derives from its layout params
            // and the decor's size.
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
        // Example: 2000 ms gives 100 rounds, each of 20 ms of looper time plus 20 ms of real
        // sleep. A value that is not a multiple of 20 rounds up, so 30 ms gives two rounds.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** A screen opened by the run: its controller, the intent that started it and its request code (-1: none). */
    private record Screen(ActivityController<? extends Activity> controller, Intent intent, int request) {
    }

    /** The screens opened, the first at the bottom. */
    private static final List<Screen> stack = new ArrayList<>();
    /** The screens opened, the intents started and the results given back, in order. */
    private static final StringBuilder log = new StringBuilder();

    /**
     * The activity of the screen pushed last. After the first push the stack stays non-empty,
     * since follow() pops only while more than one screen remains.
     */
    private static Activity top() {
        return stack.get(stack.size() - 1).controller().get();
    }

    /**
     * Prints the line and keeps it in the log, which heads the final dump.
     */
    private static void note(String line) {
        System.out.println(line);
        log.append(line).append('\n');
    }

    /**
     * Renders the intent followed by its data URI and its extras when they are present; a null
     * intent reads (no data).
     */
    private static String describe(Intent intent) {
        return intent == null ? "(no data)" : intent + (intent.getData() == null ? "" : " " + intent.getData()) + (intent.getExtras() == null ? "" : " " + intent.getExtras());
    }

    /**
     * Does what Android does after a step: opens each screen of this app that was started, on top,
     * answers an intent for another app with RESULT_CANCELED, and when the screen on top finishes,
     * gives its result back to the screen below that started it for a result.
     */
    @SuppressWarnings("unchecked")
    private static void follow(long idleMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Repeats until a pass neither handles a started intent nor closes a screen, so a screen
        // started by a screen opened in this pass is followed too.
        for (boolean moved = true; moved; ) {
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            // Drains every intent the top screen started; each is put at the front of the list, so
            // the list holds them in the reverse of the order they are handed out.
            for (ShadowActivity.IntentForResult s; (s = shadowOf(top()).getNextStartedActivityForResult()) != null; ) started.add(0, s);
            moved = !started.isEmpty();
            // Fixed before any new screen is pushed, so results for other apps' intents go to the
            // screen that started them, not to a screen opened in this pass.
            Activity starter = top();
            for (ShadowActivity.IntentForResult s : started) {
                ResolveInfo r = app.getPackageManager().resolveActivity(s.intent, 0);
                String request = s.requestCode < 0 ? "" : " for request " + s.requestCode;
                // An intent that resolves to an activity of this package opens a new screen.
                // Anything else, including an intent that resolves to nothing, is treated as
                // another app's.
                if (r != null && r.activityInfo.packageName.equals(app.getPackageName())) {
                    note("opened " + r.activityInfo.name + " by " + describe(s.intent) + request);
                    // The old top is paused before the new screen is set up and stopped after it,
                    // the order the platform uses when one screen opens over another.
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller().pause();
                    stack.add(new Screen(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(r.activityInfo.name), s.intent).setup(), s.intent, s.requestCode));
                    below.stop();
                    run(idleMs);
                } else {
                    note("started " + describe(s.intent) + request);
                    // Another app's intent started without a request code gets no answer.
                    if (s.requestCode < 0) continue;
                    // With the property start.pick, a content pick (the document picker, the gallery) picks that file.
                    String pick = prop("start.pick", "");
                    // Only open-document, get-content and pick actions get the file; the
                    // start.pick path is made absolute and passed back as a file URI with
                    // RESULT_OK.
                    if (!pick.isEmpty() && List.of(Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK).contains(s.intent.getAction())) {
                        Intent picked = new Intent().setData(android.net.Uri.fromFile(new File(pick).getAbsoluteFile()));
                        shadowOf(starter).receiveResult(s.intent, Activity.RESULT_OK, picked);
                        note("result RESULT_OK " + describe(picked) + " given back to " + starter.getClass().getName() + request);
                    } else {
                        // Any other request to another app comes back as RESULT_CANCELED with no
                        // data.
                        shadowOf(starter).receiveResult(s.intent, Activity.RESULT_CANCELED, null);
                        note("result RESULT_CANCELED given back to " + starter.getClass().getName() + request);
                    }
                    run(idleMs);
                }
            }
            // At most one finishing screen is popped per pass, and never the bottom one; setting
            // moved makes the loop check again.
            if (stack.size() > 1 && top().isFinishing()) {
                Screen done = stack.remove(stack.size() - 1);
                // The finished screen is paused, and its shadow then gives the result code and
                // data it set.
                ShadowActivity finished = shadowOf(done.controller().pause().get());
                // The screen below is restarted, then gets the result, then resumes, so its
                // onActivityResult runs before its onResume, in the platform's order.
                stack.get(stack.size() - 1).controller().restart();
                if (done.request() >= 0) {
                    shadowOf(top()).receiveResult(done.intent(), finished.getResultCode(), finished.getResultIntent());
                    // Result codes other than OK and CANCELED are written as their number.
                    note("result " + (finished.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : finished.getResultCode() == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : finished.getResultCode())
                            + " " + describe(finished.getResultIntent()) + " given back to " + top().getClass().getName() + " for request " + done.request());
                } else {
                    note("closed " + done.controller().get().getClass().getName());
                }
                stack.get(stack.size() - 1).controller().resume();
                // The finished screen is stopped and destroyed only after the screen below has
                // resumed.
                done.controller().stop().destroy();
                run(idleMs);
                moved = true;
            }
        }
    }

    /**
     * The window root views of a screen, the top window first: the popups and dialogs opened since
     * its window, the last first, then its own window.
     */
    private static List<View> windows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        List<View> out = new ArrayList<>();
        try {
            // Reads the private list of window root views from WindowManagerGlobal by reflection.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<?> all = (List<?>) views.get(instance);
            // Only roots after this screen's decor in that list are taken; if the decor is not in
            // the list, indexOf gives -1 and every root is looked at.
            for (Object v : all.subList(all.indexOf(decor) + 1, all.size())) {
                Context owner = ((View) v).getContext();
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
                // A visible root is kept if its context unwraps to this screen or to no activity,
                // so windows of other screens are dropped. Each kept root goes to the front, so
                // the newest comes first.
                if ((owner == activity || !(owner instanceof Activity)) && ((View) v).getVisibility() == View.VISIBLE) out.add(0, (View) v);
            }
        } catch (ReflectiveOperationException e) {
            // On a reflection failure only the screen's own window is returned.
            System.out.println("other windows not drawn: " + e);
        }
        out.add(decor);
        return out;
    }

    private static int[] position(View root, View decor) {
        // The decor, and any root without window layout params, is drawn at the origin.
        if (root == decor || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) return new int[]{0, 0};
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        int g = lp.gravity, x = lp.x, y = lp.y;
        // Example: with a decor 720 wide and a popup 400 wide, centred gravity and x 10 give 10 +
        // 160 = 170, while RIGHT or END gravity and x 10 give 720 - 400 - 10 = 310, x then
        // counting from the right edge.
        if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) x += (decor.getWidth() - root.getWidth()) / 2;
        else if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT || (g & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END) x = decor.getWidth() - root.getWidth() - x;
        // Vertical placement works the same way, with y counting up from the bottom edge under
        // BOTTOM gravity.
        if ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) y += (decor.getHeight() - root.getHeight()) / 2;
        else if ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) y = decor.getHeight() - root.getHeight() - y;
        return new int[]{x, y};
    }

    /** The first shown view with this id on the screen on top, its top window first. */
    private static View find(int id) {
        return showing(v -> v.getId() == id);
    }

    /** The first shown view on the screen on top, its top window first, that matches. */
    private static View showing(Predicate<View> match) {
        // Searches each window root in turn, top window first, and stops at the first hit; skip
        // keeps counting from one root to the next.
        for (View root : windows(top())) {
            View v = showing(root, match);
            if (v != null) return v;
        }
        return null;
    }

    /** How many matching views the step passes over. */
    private static int skip;

    private static View showing(View v, Predicate<View> match) {
        // A view that is not shown, which includes a view under a hidden ancestor, ends the search
        // in that branch.
        if (!v.isShown()) return null;
        // skip is decremented on every match, including the one taken. After a hit it is negative,
        // so any further search in the same step takes its first match.
        if (match.test(v) && skip-- <= 0) return v;
        // Depth first, each parent before its children, the children in index order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = showing(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks (or long-clicks) v's nearest clickable ancestor, or the item of a list that holds it, else v. */
    private static void click(View v, boolean hold) {
        // Walks from v up through its parents. At each level a clickable view, or a long-clickable
        // one for a hold, is clicked, and a view whose parent is an AdapterView is clicked as that
        // list's item.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (hold ? c.isLongClickable() : c.isClickable()) {
                if (hold) c.performLongClick();
                else c.performClick();
                return;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                // The position comes from the list for this child view, and the item id from that
                // position.
                int at = list.getPositionForView(c);
                // For a hold, the list's long-click listener is called directly when it has one;
                // otherwise nothing happens and the method returns.
                if (!hold) list.performItemClick(c, at, list.getItemIdAtPosition(at));
                else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, c, at, list.getItemIdAtPosition(at));
                return;
            }
        }
        // With no clickable ancestor and no list on the way up, v itself gets the click.
        if (hold) v.performLongClick();
        else v.performClick();
    }

    /**
     * Writes one line per view: class, id name, bounds relative to the parent as left,top
     * widthxheight, a visibility mark when the view is not visible, then its text and drawable
     * class; children follow, indented two more spaces.
     */
    private static void dumpView(View v, String indent, StringBuilder out) {
        out.append(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                // An id that the resources cannot name is written as its number.
                out.append(" #").append(v.getId());
            }
        }
        out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) out.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) out.append(" image ").append(((ImageView) v).getDrawable().getClass().getSimpleName());
        out.append('\n');
        try {
            // A view class with a public no-argument dumpDisplayTree gets its output appended; for
            // any other class the lookup throws and the view is passed over.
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
