// The phone: a stand-in for a device that drives the app under Robolectric for the README's start
// command (mvn -q -B test -Dtest=Phone -Dsteps="..."). Not a test: it starts the launcher activity,
// plays the steps, and prints what the screen shows after each one.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Phone {

    private Application app;
    private String pkg;
    private PackageManager pm;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ActivityController<? extends Activity> resumed;
    private View widget;
    private int widgetIds;
    private Toast toast;
    private Bitmap frame;
    private String drawError;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        pm = app.getPackageManager();
        standIn("browser", Intent.ACTION_VIEW, "http", "https");
        standIn("store", Intent.ACTION_VIEW, "market");
        standIn("mail", Intent.ACTION_SENDTO, "mailto");
        standIn("mail", Intent.ACTION_SEND, "message/rfc822", "text/*");
        standIn("share", Intent.ACTION_SEND, "text/plain", "application/pdf", "image/*");
        standIn("pdf", Intent.ACTION_VIEW, "application/pdf");
        standIn("calendar", Intent.ACTION_EDIT, "vnd.android.cursor.item/event");
        standIn("calendar", Intent.ACTION_INSERT, "vnd.android.cursor.item/event");
        for (String a : new String[] {Intent.ACTION_VIEW, Intent.ACTION_EDIT, Intent.ACTION_INSERT})
            standIn("calendar", a, "content://com.android.calendar");

        play("launch", () -> open(pm.getLaunchIntentForPackage(pkg)));
        for (String step : System.getProperty("steps", "").split(";"))
            if (!step.trim().isEmpty()) {
                String s = step.trim();
                play(s, () -> step(s));
                if (stack.isEmpty()) { System.out.println("(the app has closed; steps end)"); break; }
            }
    }

    interface Step { void run() throws Exception; }

    private void play(String s, Step step) {
        System.out.println("> " + s);
        try {
            step.run();
        } catch (Throwable e) {
            error(e);
        }
        try {
            settle(500);
        } catch (Throwable e) {
            error(e);
        }
        show();
    }

    private void step(String s) throws Exception {
        String[] w = s.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        String[] a = arg.split("\\s+");
        if (!w[0].equals("shot") && !w[0].equals("wait") && !w[0].equals("tap")) widget = null;
        switch (w[0]) {
            case "tap": tap(arg); break;
            case "type": ((EditText) view(a[0])).setText(arg.substring(a[0].length()).trim()); break;
            case "nav": nav(a[0]); break;
            case "menu": menu(a[0]); break;
            case "date": {
                String[] d = a[1].split("-");
                ((DatePicker) view(a[0])).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                break;
            }
            case "dialog": {
                if (dialog() == null) throw new IllegalStateException("no dialog open");
                click(find(dialog().getWindow().getDecorView(), arg));
                break;
            }
            case "drag": drag(id(a[0]) != 0 ? view(a[0]) : after(a[0]), Float.parseFloat(a[1])); break;
            case "back": back(); break;
            case "wait": settle((long) (Double.parseDouble(a[0]) * 1000)); break;
            case "start": start(a); break;
            case "widget": widget(a[0]); break;
            case "shot": shot(a[0]); break;
            case "fix": fix(Double.parseDouble(a[0]), Double.parseDouble(a[1])); break;
            case "rotate": rotate(a[0]); break;
            default: throw new IllegalArgumentException("unknown step " + w[0]);
        }
    }

    // ---- activities

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for ms of phone time, following the activities the app starts and finishes. */
    private void settle(long ms) throws Exception {
        for (long t = 0; ; t += 100) {
            boolean more = true;
            while (more) {
                shadowOf(Looper.getMainLooper()).idle();
                more = false;
                List<Intent> started = new ArrayList<>();
                for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
                for (Intent i : started) {
                    more = true;
                    open(i);
                }
                for (int k = stack.size() - 1; k >= 0; k--) {
                    ActivityController<? extends Activity> c = stack.get(k);
                    if (c.get().isFinishing()) {
                        more = true;
                        stack.remove(k);
                        if (c == resumed) { c.pause().stop(); resumed = null; }
                        c.destroy();
                    }
                }
                if (!stack.isEmpty() && resumed != stack.get(stack.size() - 1)) {
                    more = true;
                    resumed = stack.get(stack.size() - 1);
                    resumed.restart().resume();
                }
            }
            frame();
            if (t >= ms) break;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Draws the screen as the display does each frame: drawer slides and page scrolls move on while drawn. */
    private void frame() {
        for (View v : roots())
            if (v.getWidth() > 0 && v.getHeight() > 0) {
                if (frame == null || frame.getWidth() != v.getWidth() || frame.getHeight() != v.getHeight())
                    frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                try {
                    v.draw(new Canvas(frame));
                } catch (RuntimeException e) {
                    if (!e.toString().equals(drawError)) error(e);
                    drawError = e.toString();
                }
            }
    }

    /** Starts an activity of this app on top of the stack, or prints an intent that leaves the app. */
    private void open(Intent i) throws Exception {
        ComponentName cn = i.getComponent();
        if (cn == null) {
            ResolveInfo r = pm.resolveActivity(i, 0);
            if (r != null && pkg.equals(r.activityInfo.packageName)) cn = new ComponentName(pkg, r.activityInfo.name);
        }
        if (cn == null || !pkg.equals(cn.getPackageName())) {
            Intent target = Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            StringBuilder apps = new StringBuilder();
            if (target != null)
                for (ResolveInfo r : pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY))
                    apps.append(apps.length() > 0 ? ", " : "").append(r.activityInfo.packageName);
            System.out.println("  intent out: " + describe(i) + " -> " + (apps.length() == 0 ? "no app" : apps));
            return;
        }
        int f = i.getFlags();
        for (int k = 0; k < stack.size(); k++) {
            Activity a = stack.get(k).get();
            boolean clearTop = (f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && a.getClass().getName().equals(cn.getClassName());
            // Unlike Android, where FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
            // FLAG_ACTIVITY_NEW_TASK, this phone clears the whole stack on this flag alone.
            if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || clearTop) {
                for (int j = k; j < stack.size(); j++) stack.get(j).get().finish();
                break;
            }
        }
        // Only the intent flag is checked here, whereas Android also treats an activity declared
        // with noHistory in the manifest this way.
        if (!stack.isEmpty() && (top().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) top().finish();
        if (resumed != null) { resumed.pause().stop(); resumed = null; }
        widget = null;
        System.out.println("  opens " + cn.getClassName().substring(cn.getClassName().lastIndexOf('.') + 1));
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i);
        stack.add(c);
        resumed = c;
        c.setup();
    }

    /** Back; ActivityMain calls System.exit on the second press, which ends the app but not this run. */
    private void back() {
        SecurityManager sm = System.getSecurityManager();
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override public void checkPermission(java.security.Permission p) { }
                @Override public void checkExit(int status) { throw new SecurityException("System.exit(" + status + ")"); }
            });
        } catch (UnsupportedOperationException e) {
            // a Java without a security manager: System.exit will end the run
        }
        try {
            if (dialog() != null) dialog().onBackPressed();
            else top().onBackPressed();
        } catch (SecurityException e) {
            System.out.println("  the app called " + e.getMessage());
        } finally {
            try { System.setSecurityManager(sm); } catch (UnsupportedOperationException e) { }
        }
    }

    /** Turns the phone to land or port: the top activity gets the new configuration (or is made again). */
    private void rotate(String to) {
        RuntimeEnvironment.setQualifiers("+" + to);
        // Only the top activity gets the new configuration here; on Android the activities below
        // it are also brought up to date when they return to the front, which this phone does not
        // do.
        stack.get(stack.size() - 1).configurationChange(app.getResources().getConfiguration());
    }

    private void start(String[] a) throws Exception {
        Intent i = new Intent().setComponent(new ComponentName(pkg, component(a[0], pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities)));
        for (int k = 1; k < a.length; k++) {
            String[] kv = a[k].split("=", 2);
            if (kv[1].startsWith("@")) kv[1] = "" + app.getResources().getIdentifier(kv[1].substring(1), null, pkg);
            try {
                i.putExtra(kv[0], Integer.parseInt(kv[1]));
            } catch (NumberFormatException e) {
                i.putExtra(kv[0], kv[1]);
            }
        }
        open(i);
    }

    private String component(String name, ActivityInfo[] infos) {
        for (ActivityInfo ai : infos)
            if (ai.name.equals(name) || ai.name.endsWith("." + name)) return ai.name;
        throw new IllegalArgumentException("not in the manifest: " + name);
    }

    // ---- finding and using views

    private Dialog dialog() {
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int k = l.size() - 1; k >= 0; k--)
            if (l.get(k).isShowing()) return l.get(k);
        return null;
    }

    /** The roots a finger can reach: the widget when one is shown, the open dialog, the activity. */
    private List<View> roots() {
        List<View> r = new ArrayList<>();
        if (widget != null) r.add(widget);
        if (dialog() != null) r.add(dialog().getWindow().getDecorView());
        if (!stack.isEmpty()) r.add(top().getWindow().getDecorView());
        return r;
    }

    /** Visible views in tree order; pages and drawers scrolled out sideways are left out. */
    private static void walk(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        for (int k = 0; k < g.getChildCount(); k++) {
            View c = g.getChildAt(k);
            if (g.getWidth() > 0 && (c.getRight() <= g.getScrollX() || c.getLeft() >= g.getScrollX() + g.getWidth())) continue;
            walk(c, out);
        }
    }

    private static List<View> views(View root) {
        List<View> l = new ArrayList<>();
        walk(root, l);
        return l;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", pkg);
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        return id;
    }

    private View view(String name) {
        int id = id(name);
        for (View root : roots())
            for (View v : views(root))
                if (id != 0 && v.getId() == id) return v;
        throw new IllegalArgumentException("no visible view with id " + name);
    }

    /** A visible view with that shown text: exact first, then one that contains it. */
    private static View find(View root, String text) {
        for (int pass = 0; pass < 2; pass++)
            for (View v : views(root))
                if (v instanceof TextView) {
                    String t = ((TextView) v).getText().toString().trim();
                    if (pass == 0 ? t.equalsIgnoreCase(text) : !t.isEmpty() && t.toLowerCase().contains(text.toLowerCase())) return v;
                }
        return null;
    }

    /** The view after the one shown with that text: a slider that has only a label before it. */
    private View after(String text) {
        for (View root : roots()) {
            View label = find(root, text);
            if (label != null) {
                ViewGroup g = (ViewGroup) label.getParent();
                return g.getChildAt(g.indexOfChild(label) + 1);
            }
        }
        throw new IllegalArgumentException("nothing shown as " + text);
    }

    private void tap(String what) {
        View v = null;
        if (id(what) != 0) {
            try {
                v = view(what);
            } catch (IllegalArgumentException e) {
                // not shown under that id: try it as text
            }
        }
        for (View root : roots())
            if (v == null) v = find(root, what);
        if (v == null) throw new IllegalArgumentException("nothing shown as " + what);
        click(v);
    }

    /** Clicks the view or its nearest clickable parent; a row of a list gets the list's item click. */
    private static void click(View v) {
        if (v == null) throw new IllegalArgumentException("no such view");
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable() || c.hasOnClickListeners()) { c.performClick(); return; }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.getParent() instanceof RecyclerView) { c.performClick(); return; }
        }
        v.performClick();
    }

    private void nav(String name) throws Exception {
        Activity a = top();
        DrawerLayout drawer = null;
        NavigationView nav = null;
        List<View> all = new ArrayList<>();
        collect(a.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof DrawerLayout && drawer == null) drawer = (DrawerLayout) v;
            if (v instanceof NavigationView && nav == null) nav = (NavigationView) v;
        }
        if (drawer == null || nav == null) throw new IllegalStateException("no drawer here");
        drawer.openDrawer(GravityCompat.START);
        for (int k = 0; k < 20 && !drawer.isDrawerOpen(GravityCompat.START); k++) settle(100);
        MenuItem item = nav.getMenu().findItem(id(name));
        if (item == null) throw new IllegalArgumentException("no drawer item " + name);
        if (((NavigationView.OnNavigationItemSelectedListener) a).onNavigationItemSelected(item)) nav.setCheckedItem(item.getItemId());
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    private void menu(String name) {
        Activity a = top();
        Menu m = shadowOf(a).getOptionsMenu();
        if (m == null || m.findItem(id(name)) == null) {
            // no options menu made yet (or an older one): make it as the phone does when the menu opens
            m = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
            a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
        }
        MenuItem item = m.findItem(id(name));
        if (item == null) throw new IllegalArgumentException("no menu item " + name);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f - dx / 2, y = at[1] + v.getHeight() / 2f;
        // from the window down, as a finger's touches go: parents such as a list's swipe helper see them too
        v = v.getRootView();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x + dx * k / 10, y, 0));
            // a frame between moves, as on a device: the app's posted updates and layouts run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** A location fix: grants the location permission and sets the last GPS position. */
    private void fix(double lat, double lng) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
    }

    // ---- widgets

    private void widget(String name) throws Exception {
        ComponentName cn = new ComponentName(pkg, component(name, pm.getPackageInfo(pkg, PackageManager.GET_RECEIVERS).receivers));
        ActivityInfo ri = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = cn;
        XmlResourceParser x = app.getResources().getXml(ri.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (x.next() != XmlResourceParser.START_TAG) { }
        TypedArray t = app.getResources().obtainAttributes(Xml.asAttributeSet(x),
                new int[] {android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout});
        int w = t.getDimensionPixelSize(0, 0), h = t.getDimensionPixelSize(1, 0);
        info.initialLayout = t.getResourceId(2, 0);
        t.recycle();
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        awm.addInstalledProvider(info);
        int id = ++widgetIds;
        awm.bindAppWidgetId(id, cn);
        // the update broadcast, handed to a new instance of that provider as the system does (Robolectric's
        // sendBroadcast would hand an explicit broadcast to every receiver with the same action)
        ((BroadcastReceiver) Class.forName(cn.getClassName()).newInstance()).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(cn).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        settle(0);
        widget = awm.getViewFor(id);
        if (widget == null) throw new IllegalStateException("the widget set no views");
        // at least the widget's minimum size from its appwidget-provider info, as a launcher gives it cells
        widget.measure(View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        widget.measure(View.MeasureSpec.makeMeasureSpec(Math.max(w, widget.getMeasuredWidth()), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(h, widget.getMeasuredHeight()), View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
    }

    // ---- output

    private void show() {
        if (stack.isEmpty()) System.out.println("  activity: none");
        else System.out.println("  activity: " + top().getClass().getSimpleName() + " | title: " + top().getTitle());
        if (widget != null) System.out.println("  widget: " + texts(widget));
        else if (!stack.isEmpty()) System.out.println("  texts: " + texts(top().getWindow().getDecorView()));
        if (dialog() != null) System.out.println("  dialog: " + texts(dialog().getWindow().getDecorView()));
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String texts(View root) {
        StringBuilder b = new StringBuilder();
        for (View v : views(root))
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                if (b.length() > 0) b.append(" | ");
                if (v instanceof CompoundButton) b.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ");
                b.append(((TextView) v).getText().toString().replace('\n', ' '));
            }
        return b.toString();
    }

    private static String describe(Intent i) {
        StringBuilder b = new StringBuilder("action=" + i.getAction() + " data=" + i.getData() + " type=" + i.getType());
        Bundle e = i.getExtras();
        if (e != null)
            for (String k : e.keySet()) {
                Object v = e.get(k);
                b.append(" ").append(k).append("=").append(v instanceof Intent ? "{" + describe((Intent) v) + "}"
                        : v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
            }
        return b.toString();
    }

    private void shot(String name) throws Exception {
        View v = widget != null ? widget : top().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        v.draw(c);
        Dialog d = widget == null ? dialog() : null;
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            c.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        File f = new File("target/phone/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  shot: " + f + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    private static void error(Throwable e) {
        while (e.getCause() != null && e.getCause() != e) e = e.getCause();
        String at = "";
        for (StackTraceElement s : e.getStackTrace())
            if (s.getClassName().startsWith("com.belbenex")) { at = " at " + s; break; }
        System.out.println("  error: " + e + at);
    }

    /** A stand-in app that takes the intents another app would take on a phone. */
    private void standIn(String name, String action, String... data) throws Exception {
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String d : data) {
            if (d.contains("://")) {
                Uri u = Uri.parse(d);
                f.addDataScheme(u.getScheme());
                f.addDataAuthority(u.getAuthority(), null);
            } else if (d.contains("/")) f.addDataType(d);
            else f.addDataScheme(d);
        }
        ComponentName cn = new ComponentName("standin." + name, "standin." + name + ".Main");
        ShadowPackageManager spm = shadowOf(pm);
        spm.addActivityIfNotPresent(cn);
        spm.addIntentFilterForActivity(cn, f);
    }
}
