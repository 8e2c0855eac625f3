/*
 * Runs the app's background work as a single process-wide instance tied to the engine service. The
 * service's onStartCommand calls init and its onDestroy calls shutdown. The constructor builds the
 * preferences, location tracker, engine thread, mark store and shutdown receiver. The tracker
 * starts from the engine thread once its looper is ready. Other code reaches these objects through
 * the getters.
 */
package isak.geodesist.engine;

import android.content.Context;
import android.content.Intent;

import isak.geodesist.data.LocationTracker;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.prefs.Memorizer;
import isak.geodesist.ui.app.UiController;

public final class Engine {

    /**
     * Set only by the first init and cleared by shutdown, so between those calls every init reuses
     * the same engine.
     */
    private static Engine instance = null;

    private Context context;
    private MarkDatabase store;
    private LocationTracker locationTracker;
    private EngineService service;
    private ShutdownReceiver receiver;

    private EngineThread thread;

    private Memorizer preferences;

    /**
     * The tracker is created before the thread starts because onLooperPrepared on the new thread
     * calls onThreadReady, which starts the tracker.
     */
    private Engine(Context context, EngineService service) {
        this.context = context;
        this.service = service;
        preferences = new Memorizer(context);
        locationTracker = new LocationTracker(this);
        thread = new EngineThread(this);
        thread.start();
        store = new MarkDatabase(context);
        receiver = new ShutdownReceiver(context);
    }

    /**
     * The thread is quit and joined before the tracker is disposed and the store is closed. Fields
     * are then nulled, so getters return null afterwards.
     */
    private void release() {

        receiver.unregister(context);
        thread.destroy();
        locationTracker.dispose();
        store.close();
        preferences.commit();

        store = null;
        receiver = null;
        locationTracker = null;
        thread = null;
        preferences = null;
        service = null;
        context = null;
    }

    /**
     * Requires a prior init, since instance is used without a null check. The location tracker is
     * stopped before release.
     */
    public static void shutdown() {
        instance.onThreadStopping();
        // The UI is detached before the engine's objects are released and the instance is cleared.
        UiController.detach(null);
        instance.release();
        instance = null;
    }

    /**
     * Starting the service leads to onStartCommand, which calls init.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, EngineService.class));
    }

    /**
     * Runs on every service start command. Only the first call creates the engine, so later
     * service references are ignored. firstInit tells the UI whether the engine is new.
     */
    public static void init(Context context, EngineService service) {
        boolean firstInit = false;
        if (instance == null) {
            instance = new Engine(context, service);
            firstInit = true;
        }
        UiController.attachEngine(instance, firstInit);
    }

    /**
     * Stopping the service leads to its onDestroy, which calls shutdown.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, EngineService.class));
    }

    public Context getContext() {
        return context;
    }

    public Memorizer getPreferences() {
        return preferences;
    }

    public EngineThread getThread() {
        return thread;
    }

    public MarkDatabase getStore() {
        return store;
    }

    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    /**
     * Has the service switch to its foreground notification.
     */
    public void enterForeground() {
        service.setMode(EngineService.ServiceMode.Foreground);
    }

    public void enterBackground() {
        service.setMode(EngineService.ServiceMode.Background);
    }

    /**
     * Called on the engine thread from onLooperPrepared.
     */
    void onThreadReady() {
        locationTracker.start();
    }

    void onThreadStopping() {
        locationTracker.stop();
    }
}
