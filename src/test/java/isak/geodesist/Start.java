/*
 * Runs the whole app inside Robolectric for scripts and tests. start() prepares the simulated
 * device and launches MainActivity. Every user or device action then calls settle(), which idles
 * the loopers and plays the system's part until nothing changes: it starts or stops EngineService
 * and pushes, pauses or pops activities. The activities deque is the back stack and service is the
 * one engine service; the actions, the find and dump helpers and the map accessors all share them.
 * Call start() before any action and stop() after the last one.
 */
package isak.geodesist;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import isak.geodesist.engine.EngineService;
import isak.geodesist.ui.activities.MainActivity;
import isak.geodesist.ui.activities.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: Robolectric is its host. It starts MainActivity as Android does, keeps the app's
 * own requests going (services, activities) as the system would, is the device (storage, location
 * providers, permissions, fixes, satellites) and runs a script of user and device actions, one a
 * line. Run: mvn -q test -Dtest=Start -Dscript=FILE. Tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class Start {
    /**
     * The back stack, top first: push adds on top, and getLast is the MainActivity that launch
     * pushed.
     */
    public final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Null while no service runs; answerRequests creates it on the first start intent and clears
     * it on any stop.
     */
    public ServiceController<EngineService> service;
    /**
     * Actions of started intents that neither known activity handles, in the order they were sent.
     */
    public final List<String> sentIntents = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // With no script property, or an empty one, the run only dumps the screen and writes
        // main.png.
        String script = System.getProperty("script");
        start();
        List<String> lines = (script == null || script.isEmpty())
                ? List.of("dump", "shot main.png") : Files.readAllLines(Paths.get(script));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            print("> " + line);
            exec(line);
        }
        stop();
    }

    // ------------------------------------------------------------------------ the device

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Mounts the storage, enables the providers, grants the install-time permissions, starts the app. */
    public Start start() {
        // The folder comes from the storage property, target/storage by default, and is created if
        // it is missing; nothing here empties it, so files the app writes stay there between runs.
        File storage = new File(System.getProperty("storage", "target/storage")).getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Permissions are granted before launch, so the activity's first checks already see them.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch();
        return this;
    }

    /** Starts the app, accepts the first start's privacy dialog and closes it and the welcome dialog. */
    public Start startAccepted() {
        start();
        // find throws when no view shows this text, so this only works on a start where the
        // privacy dialog is shown.
        tap("I accept the privacy policy");
        // Each outside tap cancels only the top shown dialog, and only if that dialog cancels on
        // an outside touch.
        tap("outside");
        tap("outside");
        return this;
    }

    /** Starts MainActivity as the launcher does. */
    public void launch() {
        // setup() creates, starts, post-creates, resumes and shows the activity before settle runs
        // the work it posted.
        activities.push(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
    }

    /** Runs the loopers and answers the app's requests until nothing more happens. */
    public void settle() {
        // At most 20 rounds, so requests that never stop coming cannot hang the run. Each round
        // idles the live background loopers, then the main looper, then answers the queued
        // requests.
        for (int round = 0; round < 20; round++) {
            // The list is copied because idling can create or end loopers during the loop.
            for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Ends early once a round finds no service request, started activity or finishing
            // activity.
            if (!answerRequests()) break;
        }
        // A device draws its frames, and scroll animations only advance when they are drawn.
        if (!activities.isEmpty()) draw();
    }

    /**
     * Answers the requests the app queued since the last call and returns true if any of them
     * changed the service or the back stack. Service starts come first, then service stops, then
     * started activities, and finishing activities are popped last.
     */
    private boolean answerRequests() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Only one EngineService instance ever exists; every later start intent goes to it,
            // always with flags 0 and start id 1.
            if (service == null) service = Robolectric.buildService(EngineService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
            changed = true;
        }
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            // A stop request destroys the service whatever intent it names; with no service
            // running it only clears the field.
            if (service != null) service.destroy();
            service = null;
            changed = true;
        }
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            // An intent without a component gets an empty target and so falls to the sent-intents
            // branch.
            String target = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            ActivityController<? extends Activity> top = activities.peek();
            // The current top is paused and stopped first, as when a new activity covers it.
            if (top != null) top.pause().stop();
            if (target.equals(SettingsActivity.class.getName())) {
                activities.push(Robolectric.buildActivity(SettingsActivity.class, intent).setup());
            } else if (target.equals(MainActivity.class.getName())) {
                activities.push(Robolectric.buildActivity(MainActivity.class, intent).setup());
            } else {
                sentIntents.add(intent.getAction());
                print("intent sent: " + intent.getAction());
                // No activity here handles the intent, so the covered activity starts and resumes
                // again.
                if (top != null) top.start().resume();
            }
            changed = true;
        }
        ActivityController<? extends Activity> top;
        // Repeats while the new top is also finishing, so a chain of finished activities unwinds
        // in one call.
        while ((top = activities.peek()) != null && top.get().isFinishing()) {
            // As Android does: the one beneath resumes before the finishing one stops and is destroyed.
            activities.pop();
            top.pause();
            if (activities.peek() != null) activities.peek().restart().start().resume();
            top.stop().destroy();
            changed = true;
        }
        return changed;
    }

    /**
     * Sends one fix through the shadow location manager, stamped with the current wall-clock time
     * and elapsed-realtime clock so listeners see it as fresh; provider names its source, such as
     * gps or network.
     */
    public void fix(double lat, double lon, double alt, float accuracy, float speed, float bearing, String provider) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        settle();
    }

    /** Each satellite: prn, snr, elevation, azimuth, used (0/1). */
    public void satellites(double[]... satellites) {
        // Each row needs at least five values, in the order prn, snr, elevation, azimuth; snr is
        // passed as the carrier-to-noise density, and a non-zero fifth value marks the satellite
        // as used in the fix.
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (double[] s : satellites) {
            boolean used = s[4] != 0;
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, (int) s[0], (float) s[1], (float) s[2],
                    (float) s[3], used, true, used, false, 0, false, 0);
        }
        ((ShadowGpsLocationManager) Shadow.extract(locationManager())).deliverSatellites(builder.build());
        settle();
    }

    public void provider(String provider, boolean enabled) {
        shadowOf(locationManager()).setProviderEnabled(provider, enabled);
        settle();
    }

    /** Lets the device's clock run on. */
    public void waitSeconds(double seconds) {
        // Advances the main looper's clock and runs whatever falls due. For example, 0.5 becomes
        // 500 ms; anything below a millisecond is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        settle();
    }

    // ------------------------------------------------------------------------ the user

    public Activity activity() {
        return activities.peek().get();
    }

    /** The top activity's shown dialog; a destroyed activity's windows are gone with it. */
    public Dialog dialog() {
        // Searches from the newest shown dialog back. Each dialog's context is unwrapped to its
        // activity, and dialogs no longer showing or owned by a destroyed activity are skipped,
        // such as those left behind by restart or rotation.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) return shown.get(i);
        }
        return null;
    }

    /** The top window's root: a shown dialog, else the activity. */
    public View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    /** A shown view by its id name, the text it shows, the name of the image it shows, or its class's simple name. */
    public View find(String target) {
        // The visible tree is searched first, and lists are scrolled only when nothing matches, so
        // a row already on screen is found without moving its list.
        View view = find(root(), target);
        if (view == null) view = scrollTo(root(), target);
        if (view == null) throw new IllegalArgumentException("no view shows " + target);
        return view;
    }

    private View find(View view, String target) {
        if (!view.isShown()) return null;
        // Tries the id name, then the image resource name, then the class's simple name, then the
        // text ignoring case and outer spaces. The first match in depth-first order wins, so a
        // parent that matches by class hides its children.
        if (target.equals(idName(view)) || target.equals(imageName(view)) || target.equals(view.getClass().getSimpleName())
                || (view instanceof TextView && target.equalsIgnoreCase(((TextView) view).getText().toString().trim()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Scrolls each shown list row by row until a row shows the target, as the user's finger would. */
    private View scrollTo(View view, String target) {
        if (!view.isShown()) return null;
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Selecting each position and laying the list out again at its current size brings
                // that row among the list's child views, so find can reach it.
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                View found = find(list, target);
                if (found != null) return found;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollTo(((ViewGroup) view).getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** "outside" taps beside a shown dialog. */
    public void tap(String target) {
        Dialog dialog = dialog();
        // With no dialog shown, "outside" is looked up as an ordinary view and fails unless some
        // view shows that text; a dialog that does not cancel on an outside touch stays open.
        if (target.equals("outside") && dialog != null) {
            if (shadowOf(dialog).isCancelableOnTouchOutside()) dialog.cancel();
        } else {
            click(find(target), false);
        }
        settle();
    }

    public void longPress(String target) {
        click(find(target), true);
        settle();
    }

    /** A list row gets its list's item click; any other view, or its nearest clickable parent, a click. */
    private void click(View view, boolean longPress) {
        // Walks up from the found view, because the matched text is often a label inside a
        // clickable row or button.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A row of an AdapterView is clicked through its list, so the item listeners get the
            // row's position and id; a long press with no item long-click listener does nothing
            // but still counts as done.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                long id = list.getItemIdAtPosition(position);
                if (!longPress) {
                    list.performItemClick(v, position, id);
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, id);
                }
                return;
            }
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (longPress) v.performLongClick(); else v.performClick();
                return;
            }
        }
        // Reached only when nothing up the tree is clickable or a list row; the message gives the
        // found view's id name, or null if it has none.
        throw new IllegalArgumentException("nothing to " + (longPress ? "long-press" : "tap") + " at " + idName(view));
    }

    public void type(String target, String text) {
        ((EditText) find(target)).setText(text);
        settle();
    }

    /** Spins a DatePicker to YYYY-MM-DD or a TimePicker to HH:MM, as a user's turning of its wheels does. */
    public void pick(String target, String value) {
        View view = find(target);
        // Splits on both - and :. A date's month is passed one lower because DatePicker months
        // start at zero, and any target that is not a DatePicker is cast to TimePicker.
        String[] parts = value.split("[-:]");
        if (view instanceof DatePicker) {
            ((DatePicker) view).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        } else {
            ((TimePicker) view).setHour(Integer.parseInt(parts[0]));
            ((TimePicker) view).setMinute(Integer.parseInt(parts[1]));
        }
        settle();
    }

    public void back() {
        if (activities.isEmpty()) return; // the launcher ignores back
        Dialog dialog = dialog();
        // A shown dialog takes the back key before the activity does, as on a device.
        if (dialog != null) dialog.onBackPressed(); else activity().onBackPressed();
        // The time a user takes before the next key, long enough for a scroll animation to end.
        waitSeconds(0.5);
    }

    public void menu() {
        // The key goes straight to the activity's onKeyDown, so a dialog shown above it never sees
        // it.
        activity().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle();
    }

    /** Turns the device to the other orientation. */
    public void rotate() {
        // Reads the current orientation, switches to the other one by adding a qualifier, and then
        // passes the new configuration to every activity in the stack, not only the top one.
        boolean portrait = app().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_PORTRAIT;
        RuntimeEnvironment.setQualifiers(portrait ? "+land" : "+port");
        for (ActivityController<? extends Activity> controller : activities) {
            controller.configurationChange(app().getResources().getConfiguration());
        }
        settle();
    }

    /** The user leaves the app and starts it again from the launcher. */
    public void restart() {
        while (!activities.isEmpty()) activities.pop().pause().stop().destroy();
        settle();
        launch();
    }

    /** Closes the activities and stops the engine service, so the next start begins anew. */
    public void stop() {
        while (!activities.isEmpty()) activities.pop().pause().stop().destroy();
        // Settling here lets the activities' destroy callbacks send their requests before the
        // service is destroyed; the second settle runs the work that the destruction posts.
        settle();
        if (service != null) service.destroy();
        service = null;
        settle();
    }

    /** Taps the service's notification. */
    public void tapNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted through NotificationManager and otherwise the
        // service's foreground one, which needs a running service. Sending its content intent
        // queues an activity start that settle then opens.
        Notification notification = shadowOf(manager).getAllNotifications().isEmpty()
                ? shadowOf(service.get()).getLastForegroundNotification()
                : shadowOf(manager).getAllNotifications().get(0);
        notification.contentIntent.send();
        settle();
    }

    public void shutdown() {
        app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        settle();
    }

    // ------------------------------------------------------------------------ the map stand-in

    public GoogleMap map() {
        // Uses the bottom of the stack, the MainActivity that launch pushed, so the map stays
        // reachable while another activity covers it.
        return ((MainActivity) activities.getLast().get()).mapView.getMap();
    }

    public void tapMap(double lat, double lon) {
        map().clickMap(new LatLng(lat, lon));
        settle();
    }

    public void tapMarker(String title) {
        for (Marker marker : map().getMarkers()) {
            if (title.equals(marker.getTitle())) {
                map().clickMarker(marker);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no marker " + title);
    }

    // ------------------------------------------------------------------------ what is shown

    /** The top window's visible texts, each with its view's id name, and the last toast. */
    public String dump() {
        StringBuilder text = new StringBuilder();
        if (activities.isEmpty()) return "[closed]\n";
        Dialog dialog = dialog();
        text.append("[").append(dialog != null ? "dialog" : activity().getClass().getSimpleName()).append("]\n");
        dump(root(), text);
        String toast = lastToast();
        if (toast != null) text.append("toast: ").append(toast).append('\n');
        // The map block comes from the launched MainActivity and appears only while its map view
        // is on screen. Colours print as eight hex digits with alpha first, for example fill
        // 80ff0000.
        MapView mapView = ((MainActivity) activities.getLast().get()).mapView;
        if (mapView != null && mapView.isShown()) {
            GoogleMap map = mapView.getMap();
            text.append("map: type ").append(map.getMapType()).append(", my location ").append(map.isMyLocationEnabled())
                    .append(", camera ").append(map.getCameraPosition()).append('\n');
            for (Marker marker : map.getMarkers()) text.append("  ").append(marker).append('\n');
            for (com.google.android.gms.maps.model.Circle circle : map.getCircles()) {
                text.append("  ").append(circle).append(String.format(" fill %08x stroke %08x%n",
                        circle.getFillColor(), circle.getStrokeColor()));
            }
        }
        return text.toString();
    }

    private void dump(View view, StringBuilder text) {
        if (!view.isShown()) return;
        String label = null;
        // Line breaks in a text become spaces, and checkable texts such as check boxes get [x] or
        // [ ] in front. Images show their resource name in angle brackets. A view with nothing to
        // show prints no line, but its children are still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            label = ((TextView) view).getText().toString().replace('\n', ' ');
            if (view instanceof Checkable) label = (((Checkable) view).isChecked() ? "[x] " : "[ ] ") + label;
        } else if (imageName(view) != null) {
            label = "<" + imageName(view) + ">";
        } else if (view instanceof Checkable) {
            label = ((Checkable) view).isChecked() ? "[x]" : "[ ]";
        }
        if (label != null) {
            String id = idName(view);
            text.append(id == null ? "" : id + ": ").append(label).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), text);
        }
    }

    /** The status bar: each notification's text, the service's foreground one marked so. */
    public String notifications() {
        StringBuilder text = new StringBuilder();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // A notification counts as foreground only if it is the very object the service last
            // passed to startForeground and foreground has not been stopped since.
            boolean foreground = service != null && notification == shadowOf(service.get()).getLastForegroundNotification()
                    && !shadowOf(service.get()).isForegroundStopped();
            text.append(foreground ? "notification (foreground): " : "notification: ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return text.toString();
    }

    public String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View view = toast.getView();
        // A toast whose view is a TextView gives that view's text; any other toast gives the text
        // Robolectric recorded for the latest toast.
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String imageName(View view) {
        if (!(view instanceof ImageView)) return null;
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable == null) return null;
        int id = shadowOf(drawable).getCreatedFromResId();
        return id == 0 || id == -1 ? null : view.getResources().getResourceEntryName(id);
    }

    /** Draws the activity with a shown dialog over it. */
    private Bitmap draw() {
        View screen = activity().getWindow().getDecorView();
        // At least 1×1 pixels, because a view that has not been laid out yet has zero size and a
        // bitmap needs positive sides.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog's window on the screen; for example, a 300-pixel-wide dialog on a
            // 360-pixel screen is moved 30 pixels right.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return bitmap;
    }

    /** Writes a PNG of the activity with a shown dialog drawn over it. */
    public void shot(String file) throws Exception {
        Bitmap bitmap = draw();
        File target = new File(file);
        // Parent folders are created first; a bare name such as main.png lands in the working
        // directory.
        if (target.getAbsoluteFile().getParentFile() != null) target.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("shot: " + target.getPath());
    }

    // ------------------------------------------------------------------------ the script

    private void print(String line) {
        System.out.println(line);
    }

    public void exec(String line) throws Exception {
        // words splits on any whitespace, while rest is everything after the first space, trimmed,
        // so a target that is a text keeps its inner spaces.
        String[] words = line.split("\\s+");
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "tap": tap(rest); break;
            case "longpress": longPress(rest); break;
            // The first word is the target and the rest of the line is the text; for example,
            // "type nameEditText North pole" types North pole.
            case "type": type(words[1], rest.substring(words[1].length()).trim()); break;
            case "pick": pick(words[1], words[2]); break;
            case "back": back(); break;
            case "menu": menu(); break;
            case "rotate": rotate(); break;
            case "restart": restart(); break;
            case "wait": waitSeconds(Double.parseDouble(words[1])); break;
            case "fix":
                fix(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Float.parseFloat(words[4]), Float.parseFloat(words[5]), Float.parseFloat(words[6]),
                        words.length > 7 ? words[7] : LocationManager.GPS_PROVIDER);
                break;
            case "satellites": {
                double[][] list = new double[words.length - 1][];
                for (int i = 1; i < words.length; i++) {
                    // Each word is one satellite as comma-separated numbers; for example,
                    // 12,35,60,120,1 means prn 12, snr 35, elevation 60, azimuth 120, used.
                    String[] values = words[i].split(",");
                    list[i - 1] = new double[values.length];
                    for (int j = 0; j < values.length; j++) list[i - 1][j] = Double.parseDouble(values[j]);
                }
                satellites(list);
                break;
            }
            case "provider": provider(words[1], words[2].equals("on")); break;
            case "notification": tapNotification(); break;
            case "shutdown": shutdown(); break;
            case "statusbar": print(notifications()); break;
            case "maptap": tapMap(Double.parseDouble(words[1]), Double.parseDouble(words[2])); break;
            case "marker": tapMarker(rest); break;
            case "dump": print(dump()); break;
            case "shot": shot(rest); break;
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
    }
}
