/*
 * Keeps one static UiController that ties the current MainActivity to the engine and to shared UI
 * parts. attach builds an instance (first releasing any earlier one), attachEngine later binds an
 * engine and creates the mode, copy controller, GPS icons, toast holders and dialog cache, and
 * detach releases it all. The static entry points forward lifecycle events (pause, resume, back,
 * refresh, configuration change) to the current instance and do nothing when there is none. A
 * bar-position or orientation change re-inflates the activity's main frame. The system widget,
 * action bar, workspace and caption are then re-found in the new views. refresh, getSystemType and
 * the dialog getters use engine-bound state and need attachEngine first.
 */
package isak.geodesist.ui.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import isak.geodesist.ui.activities.ActionBar;
import isak.geodesist.ui.activities.MainActivity;
import isak.geodesist.ui.activities.SettingsActivity;
import isak.geodesist.ui.activities.ViewContainer;
import isak.geodesist.ui.calculations.PageController;
import isak.geodesist.ui.calculations.ScreenList;
import isak.geodesist.ui.dialogs.AngleEditDialog;
import isak.geodesist.ui.dialogs.AngleInfoDialog;
import isak.geodesist.ui.dialogs.CoordinateSystemDialog;
import isak.geodesist.ui.dialogs.CoordinateSystemMenu;
import isak.geodesist.ui.dialogs.CoordinatesEditDialog;
import isak.geodesist.ui.dialogs.DateTimeEditDialog;
import isak.geodesist.ui.dialogs.DateTimeInfoDialog;
import isak.geodesist.ui.dialogs.DistanceEditDialog;
import isak.geodesist.ui.dialogs.DistanceInfoDialog;
import isak.geodesist.ui.dialogs.MarkEditDialog;
import isak.geodesist.ui.dialogs.MarkExportDialog;
import isak.geodesist.ui.dialogs.MarkImportDialog;
import isak.geodesist.ui.dialogs.MarkInfoDialog;
import isak.geodesist.ui.dialogs.MarkRenameDialog;
import isak.geodesist.ui.dialogs.MarksChoiceDialog;
import isak.geodesist.ui.hint.AboutDialog;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint.PrivacyDialog;
import isak.geodesist.ui.hint.WelcomeDialog;
import isak.geodesist.ui.widgets.CoordinatesEdit;
import isak.geodesist.ui.widgets.CoordinatesWidget;
import isak.geodesist.ui.widgets.DateTimeWidget;
import isak.geodesist.ui.widgets.SystemWidget;
import isak.geodesist.ads.AdManager;
import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.CoordinateSystemResources;
import isak.geodesist.engine.Engine;
import isak.geodesist.flags.BitUtils;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.prefs.Memorizable;
import isak.geodesist.prefs.Memorizer;
import isak.geodesy.CoordinateConverter;

import isakov.android.isak.geodesist.R;

/**
 * One instance per attached MainActivity. Engine-dependent fields (mode, copyController, dialogs,
 * markDatabase, memory) stay null until bindEngine runs.
 */
public final class UiController {
    /**
     * The current instance; it is null before the first attach and after detach, which is why
     * every static forwarder checks it.
     */
    private static UiController instance;

    private MainActivity activity;
    private Context context;
    private Resources resources;
    private Handler handler;
    private LayoutInflater inflater;
    private InputMethodManager inputMethod;

    private AppPreferences settings;
    private Memorizer engineMemory;
    private Formatter formatter;
    private Engine engine;
    private MarkDatabase markDatabase;
    private GpsStatusIcons gpsStatusIcons;
    private ActionBar actionBar;
    private ActionBarLayout actionBarPlacer;
    private ViewContainer workspace;
    private PageController mode;
    private TextView caption;
    private int captionRes;
    private int orientation;
    private CopyController copyController;
    private FrameLayout systemWidgetFrame;
    private SystemWidget systemWidget;
    private Dialogs dialogs;

    private CoordinatesWidget.Hints coordinatesWidgetHints;
    private CoordinatesEdit.HintToasts coordinatesEditToasts;

    private MarkEditDialog.EditToasts markEditToasts;
    private AngleEditDialog.ToastHolder angleEditToasts;
    private DistanceEditDialog.ToastHolder distanceEditToasts;
    private DateTimeEditDialog.ToastHolder dateTimeEditToasts;
    private DateTimeWidget.CurrentTimeToast currentTimeToast;

    private ControllerMemory memory;

    private boolean active;

    public static UiController getInstance() {
        return instance;
    }

    /**
     * The old instance is released with fromGui true, so its activity is not finished before the
     * new one takes over.
     */
    public static UiController attach(MainActivity activity) {
        if (instance != null) {
            instance.release(true);
        }

        instance = new UiController(activity);
        return instance;
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void onConfigurationChanged(Configuration newConfiguration) {
        if (instance != null) {
            instance.applyConfiguration(newConfiguration);
        }
    }

    public static void attachEngine(Engine eventSource, boolean first) {
        if (instance != null) {
            instance.bindEngine(eventSource, first);
        }
    }

    /**
     * With a null activity, any instance is released and its activity finished, because release
     * gets false. With a given activity, only a matching instance is released, so a late detach
     * from an older activity after a newer attach is ignored.
     */
    public static void detach(MainActivity activity) {
        if (instance != null) {
            if ((activity == null) || (instance.activity == activity)) {
                instance.release(activity != null);
                instance = null;
            }
        }
    }

    public static void pause() {
        if (instance != null) {
            instance.pauseInstance();
        }
    }

    public static void resume() {
        if (instance != null) {
            instance.resumeInstance();
        }
    }

    public static boolean handleBack() {
        // Returns false when nothing is attached, leaving back handling to the caller.
        return (instance == null) ? false : instance.handleBackInstance();
    }

    public static void refresh() {
        if (instance != null) {
            instance.refreshInstance();
        }
    }

    public static void showHint() {
        if (instance == null) {
            return;
        }

        instance.showHintInstance();
    }

    public static void showAboutDialog() {
        if (instance == null) {
            return;
        }

        instance.showAboutDialogInstance();
    }

    /**
     * One cache slot per dialog, filled on first use by the getters below. bindEngine replaces the
     * whole holder, dropping any dialogs built for an earlier engine.
     */
    private static class Dialogs {
        MarkInfoDialog markInfoDialog = null;
        MarksChoiceDialog marksChoice = null;
        MarkEditDialog markEditDialog = null;
        MarkRenameDialog markRenameDialog = null;
        MarkExportDialog markExportDialog = null;
        MarkImportDialog markImportDialog = null;
        CoordinatesEditDialog coordinatesEditDialog = null;
        AngleEditDialog angleEditDialog = null;
        AngleInfoDialog angleInfoDialog = null;
        DistanceEditDialog distanceEditDialog = null;
        DistanceInfoDialog distanceInfoDialog = null;
        DateTimeEditDialog dateTimeEditDialog = null;
        DateTimeInfoDialog dateTimeInfoDialog = null;
        CoordinateSystemMenu coordinateSystemMenu = null;
        CoordinateSystemDialog coordinateSystemDialog = null;
    }

    private static class ControllerMemory implements Memorizable {
        /**
         * Passed to getOrCreate so the memory can be rebuilt from stored preferences when none
         * exists yet.
         */
        static Factory LOADER = new Factory() {
            @Override
            public Memorizable restore(SharedPreferences preferences) {
                return new ControllerMemory(preferences);
            }
        };

        CoordinateConverter.Datum systemType;

        ControllerMemory(SharedPreferences preferences) {
            // The datum is stored by its sort order and read back through datumAt, with 0 when the
            // key is absent. save writes getSortOrder, so the two mappings must stay inverse of
            // each other.
            int tag = preferences.getInt("UiController.ControllerMemory.system", 0);
            this.systemType = CoordinateSystemResources.datumAt(tag);
        }

        @Override
        public void save(SharedPreferences.Editor editor) {
            int tag = CoordinateSystemResources.getSortOrder(systemType);
            editor.putInt("UiController.ControllerMemory.system", tag);
        }
    }

    /**
     * If the box is checked, the flag tested by showPrivacyDialog is cleared, so the dialog is not
     * shown again. If it is unchecked, the flag stays set and the engine is stopped through exit.
     */
    private class PrivacyListener implements HintDialog.DismissListener {
        @Override
        public void onResult(boolean checked) {
            if (settings != null) {
                settings.setPrivacyHintShown(!checked);
            }

            if (!checked) {
                exit();
            }
        }
    }

    /**
     * Checking the box clears the flag that showWelcomeDialog tests, so the welcome dialog is not
     * shown on later first binds.
     */
    private class WelcomeListener implements HintDialog.DismissListener {
        @Override
        public void onResult(boolean checked) {
            if (settings != null) {
                settings.setHelloShown(!checked);
            }
        }
    }

    private class SystemWidgetListener implements SystemWidget.SystemWidgetListener {
        @Override
        public void onSystemChanged(CoordinateConverter.Datum system) {
            // Stored in memory so the choice is saved with the engine preferences and restored to
            // the widget on the next bindEngine.
            memory.systemType = system;

            if (mode != null) {
                mode.setSystem(system);
            }
        }

        @Override
        public void onRepresentationChanged(CoordinateRepresentation representation) {
            if (mode != null) {
                mode.setRepresentation(representation);
            }
        }
    }

    /**
     * Picks one of four action bar layouts from the current orientation and the bar-position
     * preference. Replacing mainFrame's content detaches every view found earlier by id, so
     * callers must look them up again after a re-inflation.
     */
    private class ActionBarLayout {
        private AppPreferences.BarPositions layoutPreferences;

        public ActionBarLayout(AppPreferences.BarPositions preferences) {
            this.layoutPreferences = preferences;
            applyLayout();
        }

        @SuppressLint("InflateParams")
        private void applyLayout() {
            // Reads the outer orientation field, so that field must be updated before any call.
            AppPreferences.BarPosition position = (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                    layoutPreferences.portrait : layoutPreferences.landscape;
            View view;

            switch (position) {
                // default shares the Left branch, so an unexpected position yields the left
                // layout.
                default:
                case Left:
                    view = inflater.inflate(R.layout.activity_main_actionbar_left, null);
                    break;

                case Top:
                    view = inflater.inflate(R.layout.activity_main_actionbar_top, null);
                    break;

                case Right:
                    view = inflater.inflate(R.layout.activity_main_actionbar_right, null);
                    break;

                case Bottom:
                    view = inflater.inflate(R.layout.activity_main_actionbar_bottom, null);
                    break;
            }

            activity.mainFrame.removeAllViews();
            activity.mainFrame.addView(view);
        }

        public boolean toggleLayout() {
            // After an orientation flip, equal portrait and landscape positions mean the current
            // views already fit. Returning false lets callers skip re-lookups.
            if (layoutPreferences.portrait == layoutPreferences.landscape) {
                return false;
            }

            applyLayout();
            return true;
        }

        public boolean onLayoutChanged(long flags) {
            // A re-inflation happens only when the changed bits include the current orientation's
            // bit. For example, in landscape, flags holding only BARPOS_PORTRAIT_BIT return false.
            // Preferences are reloaded either way, so a later rotation uses the new positions.
            boolean changed = BitUtils.hasAllFlags(flags,
                    (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                            AppPreferences.BARPOS_PORTRAIT_BIT : AppPreferences.BARPOS_LANDSCAPE_BIT);

            layoutPreferences = settings.getBarPositions();

            if (changed) {
                applyLayout();
            }

            return changed;
        }
    }

    private UiController(MainActivity activity) {
        this.context = activity.getApplicationContext();
        this.resources = this.context.getResources();
        this.handler = new Handler(this.context.getMainLooper());
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.inputMethod = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.formatter = new Formatter(this.context);
        this.settings = AppPreferences.getInstance(this.context);

        // Must be read before ActionBarLayout is built, because its constructor inflates the
        // layout for this orientation immediately.
        this.orientation = this.context.getResources().getConfiguration().orientation;
        this.actionBarPlacer = new ActionBarLayout(settings.getBarPositions());

        // Null so the first attachSystemWidget has no earlier frame to clear.
        this.systemWidgetFrame = null;
        this.systemWidget = (SystemWidget) this.inflater.inflate(R.layout.widget_system, null);
        this.systemWidget.bind(this, new SystemWidgetListener(), false);
        // The main frame was just filled by ActionBarLayout, so the frame ids looked up from here
        // on resolve in that layout.
        this.attachSystemWidget();

        this.actionBar = new ActionBar(this,
                (LinearLayout) activity.findViewById(R.id.actionbarLayout), systemWidget);
        this.caption = (TextView) activity.findViewById(R.id.captionTextView);
        // -1 means no caption; refreshCaption then shows empty text.
        this.captionRes = -1;
        this.workspace = new ViewContainer((FrameLayout) activity.findViewById(R.id.workspaceFrameLayout));

        // The engine is started here but bound later through attachEngine.
        Engine.start(this.context);
        AdManager.initAds(context, resources);

        this.engineMemory = null;
        this.memory = null;
        this.mode = null;
        this.gpsStatusIcons = null;
        this.markDatabase = null;
        this.copyController = null;
        this.dialogs = null;

        active = true;
    }

    /**
     * Engine, mode, copyController and gpsStatusIcons exist only once bindEngine has run, so an
     * activity closed before that releases the rest. When fromGui is false, the activity is
     * finished as well.
     */
    private void release(boolean fromGui) {
        // The engine goes to the background before the UI parts are torn down.
        if (engine != null) {
            engine.enterBackground();
        }

        // Only release(false), reached from detach(null), finishes the activity.
        if (!fromGui) {
            activity.finish();
        }

        // A non-null mode implies copyController and gpsStatusIcons exist too, since bindEngine
        // assigns all three together.
        if (mode != null) {
            mode.destroy();
            copyController.dispose();
            gpsStatusIcons.release();
        }
        actionBar.destroy();
        formatter.release();

        settings.releaseInstance();
        workspace.clear();
        AdManager.clearAds();

        mode = null;
        copyController = null;
        gpsStatusIcons = null;
        actionBar = null;
        formatter = null;
        settings = null;
        workspace = null;
        systemWidget = null;
        systemWidgetFrame = null;
        handler = null;
        activity = null;
        inflater = null;
        inputMethod = null;
        resources = null;
        context = null;

        // Requests a collection after all references are dropped; the runtime may ignore it.
        System.gc();
    }

    private void pauseInstance() {
        // The active flag makes repeated pause calls no-ops; resumeInstance undoes these steps in
        // reverse order.
        if (active) {
            active = false;

            if (gpsStatusIcons != null) {
                gpsStatusIcons.suspend();
            }

            if (mode != null) {
                mode.deactivate();
            }

            AdManager.pauseAds();
        }
    }

    private void resumeInstance() {
        if (!active) {
            active = true;

            AdManager.resumeAds();

            if (mode != null) {
                mode.activate();
            }

            if (gpsStatusIcons != null) {
                gpsStatusIcons.refreshIcons();
            }
        }
    }

    private boolean handleBackInstance() {
        if (mode != null) {
            // An active mode may keep the back press for itself; otherwise the action bar decides,
            // which requires a non-released instance.
            if (mode.isActiveRetained()) {
                return true;
            }
        }

        return actionBar.handleBack();
    }

    private void refreshInstance() {
        AdManager.showInterstitial();

        // Returns the changed bar-position bits; 0 means nothing changed and the views stay as
        // they are.
        int flags = settings.updateBarPositions();

        if (flags != 0) {
            if (actionBarPlacer.onLayoutChanged(flags)) {
                // Each view reference is re-found in the freshly inflated layout, in the same
                // order as applyConfiguration uses.
                attachSystemWidget();
                actionBar.setLayout((LinearLayout) activity.findViewById(R.id.actionbarLayout));
                workspace.replaceFrame((FrameLayout) activity.findViewById(R.id.workspaceFrameLayout));
                caption = (TextView) activity.findViewById(R.id.captionTextView);
                refreshCaption();
            }
        }

        // Changed format bits are passed on, so the mode and the mark info dialog can update only
        // what changed.
        flags = settings.updateFormats();

        if (flags != 0) {
            FormatSettings formatSettings = settings.getFormats();

            // Needs bindEngine to have run: mode and dialogs are used without null checks.
            mode.setFormats(formatSettings, flags);

            if (dialogs.markInfoDialog != null) {
                dialogs.markInfoDialog.setFormats(formatSettings, flags);
            }
        }
    }

    private void showHintInstance() {
        if (mode != null) {
            mode.showHint();
        }
    }

    private void applyConfiguration(Configuration newConfiguration) {
        // Only orientation changes matter here; other configuration changes return early.
        if (orientation == newConfiguration.orientation) {
            return;
        }

        // Updated before toggleLayout because applyLayout picks the layout from this field.
        orientation = newConfiguration.orientation;

        if (actionBarPlacer.toggleLayout()) {
            attachSystemWidget();
            actionBar.setLayout((LinearLayout) activity.findViewById(R.id.actionbarLayout));
            workspace.replaceFrame((FrameLayout) activity.findViewById(R.id.workspaceFrameLayout));
            caption = (TextView) activity.findViewById(R.id.captionTextView);
            refreshCaption();
        }
    }

    private void bindEngine(Engine eventSource, boolean first) {
        // A rebind replaces the mode, copy controller and icons, so the old ones leave the engine
        // first.
        if (mode != null) {
            mode.destroy();
            copyController.dispose();
            gpsStatusIcons.release();
        }

        this.engine = eventSource;
        // The controller's memory is kept under a fixed key in the engine preferences and created
        // through LOADER if absent.
        this.engineMemory = this.engine.getPreferences();
        this.memory = (ControllerMemory) this.engineMemory.getOrCreate("UiController.ControllerMemory", ControllerMemory.LOADER);

        // Restores the saved datum to the widget before the mode is built.
        this.systemWidget.setSystem(this.memory.systemType);
        // The icons follow the new engine's location tracker.
        this.gpsStatusIcons = new GpsStatusIcons(this, eventSource.getLocationTracker());
        // markDatabase must be set before CopyController is built, because its constructor reads
        // getMarkDatabase and registers on its cache.
        this.markDatabase = this.engine.getStore();
        this.copyController = new CopyController(this);

        // The toast holders are rebuilt for each bound engine; their getters return null before
        // the first bind.
        this.coordinatesWidgetHints = new CoordinatesWidget.Hints(context, inflater);
        this.coordinatesEditToasts = new CoordinatesEdit.HintToasts(context, inflater);
        this.markEditToasts = new MarkEditDialog.EditToasts(context, inflater);
        this.angleEditToasts = new AngleEditDialog.ToastHolder(context, inflater);
        this.distanceEditToasts = new DistanceEditDialog.ToastHolder(context, inflater);
        this.dateTimeEditToasts = new DateTimeEditDialog.ToastHolder(context, inflater);
        this.currentTimeToast = new DateTimeWidget.CurrentTimeToast(context, inflater);

        // A fresh holder makes the dialog getters build new dialogs against the new engine's
        // state.
        this.dialogs = new Dialogs();
        this.mode = new ScreenList(this);
        // The action bar shows the panels of the newly built mode.
        this.actionBar.setWidgets(mode.getPanels());

        // The new mode starts active unless a pause came before the engine was bound.
        if (active) {
            mode.activate();
        }

        // Only on a first bind: the welcome dialog is offered, then the privacy dialog, each only
        // if its flag is set.
        if (first) {
            showWelcomeDialog();
            showPrivacyDialog();
        }

        // The engine enters the foreground only after every UI part listening to it is built.
        engine.enterForeground();
    }

    public static PendingIntent createMainPendingIntent(Context context) {
        // Request code 0 and flags 0; the intent opens MainActivity.
        return PendingIntent.getActivity(context,
                0, new Intent(context, MainActivity.class), 0);
    }

    private void showAboutDialogInstance() {
        new AboutDialog(inflater, resources, activity).show(null);
    }

    private void showWelcomeDialog() {
        if (settings.getHelloShown()) {
            new WelcomeDialog(inflater, resources, activity).show(new WelcomeListener());
        }
    }

    private void showPrivacyDialog() {
        if (settings.getPrivacyHintShown()) {
            new PrivacyDialog(inflater, resources, activity).show(new PrivacyListener());
        }
    }

    private void refreshCaption() {
        // A negative resource id shows empty text instead of being passed to setText.
        if (captionRes < 0) {
            caption.setText("");
        } else {
            caption.setText(captionRes);
        }
    }

    /**
     * Tasks run on the main looper; after release, handler is null.
     */
    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    /**
     * The widget is removed from its previous frame before being added to the new one, since an
     * Android view can have only one parent.
     */
    private void attachSystemWidget() {
        if (systemWidgetFrame != null) {
            systemWidgetFrame.removeAllViews();
        }

        systemWidgetFrame = (FrameLayout) activity.findViewById(R.id.systemWidgetFrameLayout);
        systemWidgetFrame.addView(systemWidget);
    }

    public void setCaptionRes(int titleRes) {
        // Skips the refresh when the caption resource is unchanged.
        if (captionRes != titleRes) {
            captionRes = titleRes;
            refreshCaption();
        }
    }

    public void setVisible(boolean visible) {
        systemWidget.setVisible(visible);
    }

    /**
     * Stops the engine through its static entry; PrivacyListener calls this when the privacy box
     * is left unchecked.
     */
    public void exit() {
        Engine.stop(context);
    }

    public void setRepresentation(CoordinateRepresentation representation,
            CoordinateSystemDialog.CoordinateFilter mode) {
        systemWidget.setRepresentation(representation);
        systemWidget.setRepresentationMode(mode);
    }

    public boolean isActive() {
        return this.active;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public Context getContext() {
        return this.context;
    }

    public Resources getResources() {
        return this.resources;
    }

    public LayoutInflater getInflater() {
        return this.inflater;
    }

    public InputMethodManager getInputMethod() {
        return this.inputMethod;
    }

    public ActionBar getActionBar() {
        return this.actionBar;
    }

    public ViewContainer getWorkspace() {
        return this.workspace;
    }

    public AppPreferences getSettings() {
        return this.settings;
    }

    public Memorizer getEngineMemory() {
        return this.engineMemory;
    }

    public Formatter getFormatter() {
        return this.formatter;
    }

    public MarkDatabase getMarkDatabase() {
        return this.markDatabase;
    }

    public GpsStatusIcons getGpsStatusIcons() {
        return this.gpsStatusIcons;
    }

    public CopyController getCopyController() {
        return this.copyController;
    }

    public MapView getMap() {
        return activity.mapView;
    }

    public TextView getMapErrorView() {
        return activity.errorView;
    }

    public CoordinateConverter.Datum getSystemType() {
        // Reads memory, so it needs bindEngine to have run.
        return memory.systemType;
    }

    /**
     * The dialogs below are created lazily and cached in dialogs. dialogs is null until bindEngine
     * runs, so these getters need an engine to be bound.
     */
    public MarksChoiceDialog getMarksChoiceDialog() {
        if (dialogs.marksChoice == null) {
            dialogs.marksChoice = new MarksChoiceDialog(this, true,
                    "UiController.Dialogs.marksChoice");
        }

        return dialogs.marksChoice;
    }

    public MarkEditDialog getMarkEditDialog() {
        if (dialogs.markEditDialog == null) {
            // Built with the system type current at first use and a geodetic representation.
            dialogs.markEditDialog = new MarkEditDialog(this,
                    getSystemType(), CoordinateRepresentation.Geodetic);
        }

        return dialogs.markEditDialog;
    }

    public MarkRenameDialog getMarkRenameDialog() {
        if (dialogs.markRenameDialog == null) {
            dialogs.markRenameDialog = new MarkRenameDialog(this);
        }

        return dialogs.markRenameDialog;
    }

    public MarkExportDialog getMarkExportDialog() {
        if (dialogs.markExportDialog == null) {
            dialogs.markExportDialog = new MarkExportDialog(this);
        }

        return dialogs.markExportDialog;
    }

    public MarkImportDialog getMarkImportDialog() {
        if (dialogs.markImportDialog == null) {
            dialogs.markImportDialog = new MarkImportDialog(this);
        }

        return dialogs.markImportDialog;
    }

    public CoordinatesEditDialog getCoordinatesEditDialog() {
        if (dialogs.coordinatesEditDialog == null) {
            dialogs.coordinatesEditDialog = new CoordinatesEditDialog(this,
                    getSystemType(), CoordinateRepresentation.Geodetic);
        }

        return dialogs.coordinatesEditDialog;
    }

    public AngleEditDialog getAngleEditDialog() {
        if (dialogs.angleEditDialog == null) {
            dialogs.angleEditDialog = new AngleEditDialog(this);
        }

        return dialogs.angleEditDialog;
    }

    public AngleInfoDialog getAngleInfoDialog() {
        if (dialogs.angleInfoDialog == null) {
            dialogs.angleInfoDialog = new AngleInfoDialog(this);
        }

        return dialogs.angleInfoDialog;
    }

    public DistanceEditDialog getDistanceEditDialog() {
        if (dialogs.distanceEditDialog == null) {
            dialogs.distanceEditDialog = new DistanceEditDialog(this);
        }

        return dialogs.distanceEditDialog;
    }

    public DistanceInfoDialog getDistanceInfoDialog() {
        if (dialogs.distanceInfoDialog == null) {
            dialogs.distanceInfoDialog = new DistanceInfoDialog(this);
        }

        return dialogs.distanceInfoDialog;
    }

    public DateTimeEditDialog getDateTimeEditDialog() {
        if (dialogs.dateTimeEditDialog == null) {
            dialogs.dateTimeEditDialog = new DateTimeEditDialog(this);
        }

        return dialogs.dateTimeEditDialog;
    }

    public DateTimeInfoDialog getDateTimeInfoDialog() {
        if (dialogs.dateTimeInfoDialog == null) {
            dialogs.dateTimeInfoDialog = new DateTimeInfoDialog(this);
        }

        return dialogs.dateTimeInfoDialog;
    }

    public CoordinateSystemMenu getCoordinateSystemMenu() {
        if (dialogs.coordinateSystemMenu == null) {
            // Built from the activity and inflater rather than this controller.
            dialogs.coordinateSystemMenu =
                    new CoordinateSystemMenu(activity, inflater);
        }

        return dialogs.coordinateSystemMenu;
    }

    public CoordinateSystemDialog getCoordinateSystemDialog() {
        if (dialogs.coordinateSystemDialog == null) {
            dialogs.coordinateSystemDialog =
                    new CoordinateSystemDialog(activity, inflater);
        }

        return dialogs.coordinateSystemDialog;
    }

    public MarkInfoDialog getMarkInfoDialog() {
        if (dialogs.markInfoDialog == null) {
            dialogs.markInfoDialog = new MarkInfoDialog(this);
        }

        return dialogs.markInfoDialog;
    }

    public CoordinatesWidget.Hints getCoordinatesWidgetHints() {
        return coordinatesWidgetHints;
    }

    public CoordinatesEdit.HintToasts getCoordinatesEditToasts() {
        return coordinatesEditToasts;
    }

    public MarkEditDialog.EditToasts getMarkEditToasts() {
        return markEditToasts;
    }

    public AngleEditDialog.ToastHolder getAngleEditToasts() {
        return angleEditToasts;
    }

    public DistanceEditDialog.ToastHolder getDistanceEditToasts() {
        return distanceEditToasts;
    }

    public DateTimeEditDialog.ToastHolder getDateTimeEditToasts() {
        return dateTimeEditToasts;
    }
}
